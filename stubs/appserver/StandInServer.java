// Stand-in for the app's server, which can not be had here: a small HTTPS server that does the
// server's part of each call the app makes, from the data files in stubs/appserver/data, with
// sessions. Its key and certificate for 127.0.0.1 are the ones the build makes in target/appserver.p12,
// which the tests trust. It also listens on a report port for the ad reports. It keeps what it receives so a
// run can see it. Start it with: java appserver.StandInServer [port] [dataDir] [reportPort]
package appserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
	/** What the server received: the path and the parameters of each call. */
	public static class Call {
		public final String path;
		public final Map<String, String> params;

		Call(String path, Map<String, String> params) {
			this.path = path;
			this.params = params;
		}
	}

	private final File dataDir;
	private HttpServer http;
	private ServerSocket reportSocket;
	/** session id to the signed-on user name; "" while nobody is signed on. */
	public final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	public final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
	public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
	/** The online parameters it serves; starts from online_config.json. */
	public final Map<String, String> onlineConfig = new ConcurrentHashMap<String, String>();
	/** The latest app version and its download address; start from update.json. */
	public volatile String latestVersion;
	public volatile String downloadUrl;
	private int nextSession = 1;
	/** Prints each call as it comes: set when started on its own. */
	boolean printCalls;

	public StandInServer(File dataDir) throws Exception {
		this.dataDir = dataDir;
		JsonObject update = readJson("update.json").getAsJsonObject();
		latestVersion = update.get("version").getAsString();
		downloadUrl = update.get("url").getAsString();
		for (Map.Entry<String, JsonElement> e : readJson("online_config.json").getAsJsonObject().entrySet())
			onlineConfig.put(e.getKey(), e.getValue().getAsString());
	}

	/** Starts on 127.0.0.1: port 0 takes a free port. */
	public StandInServer start(int port, int reportPort) throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("target/appserver.p12")) {
			keys.load(in, "appserver".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "appserver".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		http = https;
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		reportSocket = new ServerSocket(reportPort, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::acceptReports, "report-port");
		t.setDaemon(true);
		t.start();
		return this;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public int getReportPort() {
		return reportSocket.getLocalPort();
	}

	public String getAddr() {
		return "127.0.0.1:" + getPort();
	}

	public void stop() throws Exception {
		http.stop(0);
		reportSocket.close();
	}

	/** The calls received on one path, in order. */
	public List<Call> callsTo(String path) {
		List<Call> list = new ArrayList<Call>();
		synchronized (calls) {
			for (Call c : calls) {
				if (c.path.equals(path))
					list.add(c);
			}
		}
		return list;
	}

	void acceptReports() {
		while (!reportSocket.isClosed()) {
			try (Socket s = reportSocket.accept()) {
				BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
				String line;
				while ((line = r.readLine()) != null)
					reports.add(line);
			} catch (Exception e) {
				// closed, or a broken report
			}
		}
	}

	JsonElement readJson(String name) throws Exception {
		File f = new File(dataDir, name);
		if (!f.exists())
			return null;
		return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
	}

	static Map<String, String> parseParams(String query, Map<String, String> into) throws Exception {
		if (query == null || query.isEmpty())
			return into;
		for (String part : query.split("&")) {
			int p = part.indexOf('=');
			if (p > 0)
				into.put(URLDecoder.decode(part.substring(0, p), "UTF-8"), URLDecoder.decode(part.substring(p + 1), "UTF-8"));
		}
		return into;
	}

	static String md5(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	void handle(HttpExchange ex) {
		try {
			Map<String, String> params = parseParams(ex.getRequestURI().getRawQuery(), new LinkedHashMap<String, String>());
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0)
				body.write(buf, 0, n);
			parseParams(body.toString("UTF-8"), params);
			String path = ex.getRequestURI().getPath().substring(1);
			calls.add(new Call(path, params));
			if (printCalls)
				System.out.println("received " + path + " " + params);
			String sid = sessionOf(ex);
			Object answer;
			switch (path) {
				case "cvData.do":
					answer = cvData(params, sid, ex.getRequestURI().toString());
					break;
				case "cvtData.do":
					answer = readOrError("cvt/" + params.get("cvtid") + ".json", "列表不存在");
					break;
				case "signon.do":
					answer = signOn(params, sid);
					break;
				case "signoff.do":
					sessions.remove(sid);
					answer = Collections.singletonMap("resultCode", "0");
					break;
				case "update.do":
					Map<String, String> update = new HashMap<String, String>();
					update.put("version", latestVersion);
					update.put("url", downloadUrl);
					answer = update;
					break;
				case "onlineConfig.do":
					answer = new HashMap<String, String>(onlineConfig);
					break;
				case "statistics.do":
				case "feedback.do":
				case "installInfo.do":
					answer = Collections.singletonMap("resultCode", "0");
					break;
				default:
					answer = new Error404("没有这个服务：" + path);
			}
			if (answer instanceof ServerError)
				send(ex, ((ServerError) answer).status, ((ServerError) answer).getMessage());
			else
				send(ex, 200, answer instanceof JsonElement ? answer.toString() : new Gson().toJson(answer));
		} catch (Exception e) {
			try {
				send(ex, 500, "服务器出错：" + e);
			} catch (Exception e2) {
				// the client went away
			}
		}
	}

	/** The caller's session: the JSESSIONID it sends, or a new one set on the answer. */
	String sessionOf(HttpExchange ex) {
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie != null) {
			for (String part : cookie.split(";\\s*")) {
				if (part.startsWith("JSESSIONID=") && sessions.containsKey(part.substring(11)))
					return part.substring(11);
			}
		}
		String sid;
		synchronized (this) {
			sid = "S" + (nextSession++);
		}
		sessions.put(sid, "");
		ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
		return sid;
	}

	static class ServerError extends Exception {
		final int status;

		ServerError(int status, String msg) {
			super(msg);
			this.status = status;
		}
	}

	static class Error404 extends ServerError {
		Error404(String msg) {
			super(404, msg);
		}
	}

	Object readOrError(String name, String missing) throws Exception {
		JsonElement json = readJson(name);
		return json == null ? new Error404(missing) : json;
	}

	/**
	 * A view by cvId: its file's "ERROR" answers as a server error, and "NEEDLOGIN" needs a
	 * signed-on session; a URL with a verify code must carry the MD5 of the URL before it.
	 */
	Object cvData(Map<String, String> params, String sid, String rawUrl) throws Exception {
		int p = rawUrl.indexOf("&verifyCode=");
		if (p >= 0 && !rawUrl.substring(p + 12).startsWith(md5("https://127.0.0.1:" + getPort() + rawUrl.substring(0, p))))
			return new ServerError(500, "校验失败");
		Object view = readOrError("cv/" + params.get("cvId") + ".json", "视图不存在：" + params.get("cvId"));
		if (!(view instanceof JsonObject))
			return view;
		JsonObject json = (JsonObject) view;
		if (json.has("ERROR"))
			return new ServerError(500, json.get("ERROR").getAsString());
		if (json.has("NEEDLOGIN") && "".equals(sessions.get(sid)))
			return new ServerError(500, "[NEEDLOGIN]请先登录");
		json.remove("NEEDLOGIN");
		return json;
	}

	/**
	 * Signs a user of users.json on: the password comes as its MD5, or as LOGIN_BY_CLIENT with
	 * that token. The answer carries the user, a user session id and the cache updates past
	 * lastupid.
	 */
	Object signOn(Map<String, String> params, String sid) throws Exception {
		JsonObject data = readJson("users.json").getAsJsonObject();
		String name = params.get("username");
		String pass = params.get("password");
		for (JsonElement u : data.getAsJsonArray("users")) {
			JsonObject user = u.getAsJsonObject();
			if (!user.get("USERNAME").getAsString().equals(name))
				continue;
			boolean byClient = "LOGIN_BY_CLIENT".equals(params.get("token")) && "LOGIN_BY_CLIENT".equals(pass);
			if (!byClient && !md5(user.get("PASSWORD").getAsString()).equals(pass))
				break;
			sessions.put(sid, name);
			JsonObject info = user.deepCopy();
			info.remove("PASSWORD");
			JsonObject answer = new JsonObject();
			answer.add("USERINFO", info);
			answer.addProperty("USESSIONID", sid.substring(1));
			com.google.gson.JsonArray ups = new com.google.gson.JsonArray();
			int lastUpId = Integer.parseInt(params.getOrDefault("lastupid", "0"));
			for (JsonElement rec : data.getAsJsonArray("cacheUpdates")) {
				if (rec.getAsJsonObject().get("ID").getAsInt() > lastUpId)
					ups.add(rec);
			}
			answer.add("CACHEUPREC", ups);
			return answer;
		}
		return new ServerError(500, "用户名或密码错误");
	}

	static void send(HttpExchange ex, int status, String text) throws Exception {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", status == 200 ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File data = new File(args.length > 1 ? args[1] : "stubs/appserver/data");
		int reportPort = args.length > 2 ? Integer.parseInt(args[2]) : 7001;
		StandInServer server = new StandInServer(data).start(port, reportPort);
		server.printCalls = true;
		System.out.println("stand-in app server on " + server.getAddr() + ", reports on port " + server.getReportPort());
	}
}
