package com.weltaria.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.weltaria.common.UserAppEnv;
import com.weltaria.common.utils.AppRuntimeCancelException;
import com.weltaria.common.utils.AppRuntimeException;
import com.weltaria.common.utils.EncryptUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * HTTP with the app server: GET, or POST when there are parameters; the server session cookie is
 * kept and sent back with the login cookies. Answers other than 200 reach the caller as an
 * AppRuntimeException carrying the server's text.
 */
public class NetUtil {
	/** getUrlJsonDataEx modes: answer from a fresh cached copy; fetch and keep the answer. */
	public static final int CACHE_READ = 1;
	/**
	 * The modes are bits and combine, as getUrlJsonData does with CACHE_READ | CACHE_WRITE.
	 */
	public static final int CACHE_WRITE = 4;
	static final String URL_CACHE_TABLENAME = "ctsys_url";

	/**
	 * Keyed by URL text, so a second running request to the same URL replaces the first one's
	 * entry.
	 */
	static final Map<String, HttpURLConnection> runningConns = new ConcurrentHashMap<String, HttpURLConnection>();
	/**
	 * Set by stopNetUrl and taken by the failing request, which then reports a cancel.
	 */
	static final Set<String> stoppedUrls = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	/**
	 * Grows by one line per answered request until resetNetLogs clears it.
	 */
	public static final List<String> netLogs = Collections.synchronizedList(new ArrayList<String>());

	public static String getUrlData(String urlText, Map<String, Object> paraValues, NetUserApp app) {
		HttpURLConnection conn = null;
		// Clears a stop mark left over for this URL, so this request is not taken as cancelled.
		stoppedUrls.remove(urlText);
		try {
			conn = (HttpURLConnection) new URL(urlText).openConnection();
			conn.setConnectTimeout(NetUserApp.timeoutConnection);
			conn.setReadTimeout(NetUserApp.timeoutSocket);
			// The login cookies are URL-encoded so that a ; or a space in them cannot split the
			// header.
			conn.setRequestProperty("Cookie", "JSESSIONID=" + app.sessionId + "; ETCOOKIE=" + urlEncode(app.getLoginETCookie())
					+ "; MXCOOKIE=" + urlEncode(app.loginMXCookie));
			// Registered before the body is written, so stopNetUrl can also break an upload.
			runningConns.put(urlText, conn);
			// Any parameter turns the request into a POST; with none it stays a GET.
			if (paraValues != null && paraValues.size() > 0) {
				StringBuilder body = new StringBuilder();
				for (Map.Entry<String, Object> e : paraValues.entrySet()) {
					if (body.length() > 0)
						body.append('&');
					// A null value is sent empty: a=&b=2.
					body.append(urlEncode(e.getKey())).append('=').append(urlEncode(e.getValue() == null ? null : e.getValue().toString()));
				}
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream os = conn.getOutputStream();
				// UTF-8 bytes, matching the charset given in Content-Type.
				os.write(body.toString().getBytes("UTF-8"));
				os.close();
			}
			int code = conn.getResponseCode();
			// For codes of 400 and up the body is in the error stream, and getInputStream would
			// throw.
			String text = readAll(code >= 400 ? conn.getErrorStream() : conn.getInputStream());
			// Logged only when an answer arrived; failed connections leave no line.
			netLogs.add(code + " " + urlText);
			String setCookie = conn.getHeaderField("Set-Cookie");
			// Only a Set-Cookie header that starts with JSESSIONID is read: "JSESSIONID=ab12;
			// Path=/" gives ab12.
			if (setCookie != null && setCookie.startsWith("JSESSIONID=")) {
				String sid = setCookie.substring("JSESSIONID=".length()).split(";")[0];
				if (!sid.equals(app.sessionId))
					app.setLoginSessionId(sid);
			}
			// Any code but 200 is an error, 204 included, and the session id above has already
			// been kept.
			if (code != HttpURLConnection.HTTP_OK)
				throw new AppRuntimeException(text.length() > 0 ? text : "HTTP " + code);
			return text;
		} catch (AppRuntimeException e) {
			// Passed on unchanged so that the server's text is not wrapped in the network message.
			throw e;
		} catch (Exception e) {
			// remove both tests and clears the stop mark, so the cancel is reported once.
			if (stoppedUrls.remove(urlText))
				throw new AppRuntimeCancelException("操作中止");
			throw new AppRuntimeException("网络连接出错：" + e.getMessage());
		} finally {
			// Always removed, so a finished request can no longer be stopped.
			runningConns.remove(urlText);
			if (conn != null)
				conn.disconnect();
		}
	}

	public static JSONObject getUrlJsonData(String urlText, Map<String, Object> paraValues, NetUserApp app, long cacheExpiredMs) {
		return getUrlJsonDataEx(URL_CACHE_TABLENAME, null, urlText, paraValues, app, cacheExpiredMs, CACHE_READ | CACHE_WRITE);
	}

	/**
	 * mode CACHE_READ alone answers only from the cache (null on a miss); with CACHE_WRITE a
	 * fetched answer is kept for cacheExpiredMs (nothing is kept when that is 0); 0 is a plain
	 * request.
	 */
	public static JSONObject getUrlJsonDataEx(String cacheTable, String cacheType, String urlText, Map<String, Object> paraValues,
											  NetUserApp app, long cacheExpiredMs, int mode) {
		try {
			// The cache is read only with a positive lifetime; 0 skips it.
			if ((mode & CACHE_READ) != 0 && cacheExpiredMs > 0) {
				Object cached = app.getFromCache(cacheTable, urlText);
				if (cached != null)
					return new JSONObject(cached.toString());
			}
			// Only the bare CACHE_READ mode ends here; CACHE_READ | CACHE_WRITE goes on to fetch.
			if (mode == CACHE_READ)
				return null;
			String text = getUrlData(urlText, paraValues, app);
			// Parsed before it is stored, so text that is not JSON never enters the cache.
			JSONObject json = new JSONObject(text);
			if ((mode & CACHE_WRITE) != 0 && cacheExpiredMs > 0)
				app.putToCache(cacheTable, cacheType, urlText, text, cacheExpiredMs);
			return json;
		} catch (AppRuntimeException e) {
			throw e;
		} catch (Exception e) {
			// Bad JSON, from the server or from the cache, reaches the caller as an
			// AppRuntimeException.
			throw new AppRuntimeException("数据格式出错：" + e.getMessage());
		}
	}

	/**
	 * Breaks the connection of a running request; that request then ends as cancelled.
	 */
	public static void stopNetUrl(String urlText) {
		// Removed first, so a second stop for the same URL does nothing.
		HttpURLConnection conn = runningConns.remove(urlText);
		if (conn != null) {
			// Marked before the disconnect so the failing request already finds the mark.
			stoppedUrls.add(urlText);
			conn.disconnect();
		}
	}

	public static void releaseNetObjs() {
		// The key set of a ConcurrentHashMap allows removal while it is being iterated.
		for (String url : runningConns.keySet())
			stopNetUrl(url);
	}

	public static void resetNetLogs() {
		netLogs.clear();
	}

	/**
	 * Sends one report line to ip:port, or to the host that the app setting report_host names;
	 * the domain is the report server's name, kept for the server's records, not connected to.
	 */
	public static boolean sendDataByDbtClient(String data, String domain, String ip, int port) {
		// Falls back to ip when report_host is not set.
		String host = NetUserApp.curApp().getSharePrefParamValue("report_host", ip);
		// The newline ends the report line.
		return connectAndSend(host, port, NetUserApp.timeoutConnection, data + "\n");
	}

	/**
	 * Connects to host:port within timeoutMs and writes data when there is any; false when the
	 * host does not answer.
	 */
	static boolean connectAndSend(String host, int port, int timeoutMs, String data) {
		Socket socket = new Socket();
		try {
			// Waits at most timeoutMs; a timeout of 0 would wait without limit.
			socket.connect(new InetSocketAddress(host, port), timeoutMs);
			// With null data this only tests that the port accepts a connection, as
			// isPingConnecting uses it.
			if (data != null) {
				OutputStream os = socket.getOutputStream();
				os.write(data.getBytes("UTF-8"));
				os.flush();
			}
			return true;
		} catch (Exception e) {
			// Any failure, a failed write included, gives false.
			return false;
		} finally {
			try {
				socket.close();
			} catch (Exception e) {
				// closed
			}
		}
	}

	public static String urlEncode(String text) {
		if (text == null)
			return "";
		try {
			// Form encoding: a space becomes +, as the form body expects.
			return URLEncoder.encode(text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}

	public static String urlDecode(String text) {
		if (text == null)
			return "";
		try {
			// A + decodes to a space.
			return URLDecoder.decode(text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}

	/**
	 * The verify code of a URL: the MD5 of the whole URL before it, which the server computes
	 * again.
	 */
	public static String getEncryptKey(String urlText) {
		return EncryptUtil.getMD5String(urlText);
	}

	public static String checkNetworkType(Context ctx) {
		NetworkInfo info = activeNetwork(ctx);
		// "" means no connected network.
		if (info == null || !info.isConnected())
			return "";
		if (info.getType() == ConnectivityManager.TYPE_WIFI)
			return "wifi";
		// For mobile data the extra info is usually the APN name; it is lower-cased.
		String name = info.getExtraInfo() != null ? info.getExtraInfo() : info.getTypeName();
		return name != null ? name.toLowerCase() : info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "";
	}

	public static boolean isConnect(Context ctx) {
		NetworkInfo info = activeNetwork(ctx);
		return info != null && info.isConnected();
	}

	public static boolean isConnectingNet(Context ctx) {
		NetworkInfo info = activeNetwork(ctx);
		// Also true while a network is still connecting, unlike isConnect.
		return info != null && info.isConnectedOrConnecting();
	}

	/**
	 * Whether host ("host:port") answers a connection within 3 s; null means the app server.
	 */
	public static boolean isPingConnecting(String host) {
		if (host == null)
			host = NetUserApp.getServerAddr();
		// Split at the last colon: "srv:8080" is srv on port 8080, and "srv" uses port 80. A port
		// that is not a number throws NumberFormatException.
		int p = host.lastIndexOf(':');
		return connectAndSend(p > 0 ? host.substring(0, p) : host, p > 0 ? Integer.parseInt(host.substring(p + 1)) : 80, 3000, null);
	}

	private static NetworkInfo activeNetwork(Context ctx) {
		if (ctx == null)
			ctx = UserAppEnv.getAppMain();
		return ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	static String readAll(InputStream is) throws java.io.IOException {
		if (is == null)
			return "";
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = is.read(buf)) > 0)
			bos.write(buf, 0, n);
		is.close();
		// Decoded once at the end, so a multi-byte character split across two reads stays whole.
		return bos.toString("UTF-8");
	}
}
