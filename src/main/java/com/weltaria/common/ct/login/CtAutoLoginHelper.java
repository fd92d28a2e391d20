/*
 * Runs an automatic login from the saved credentials, with at most one helper registered at a time
 * in a static field. A static entry point cancels any running helper and builds a new one. Its
 * init reads the saved user name, password and cache-update id, then doCallAutoLogin rejects
 * emulators when checking is on and starts loading. The override doGetCvNetJsonData posts the
 * login either to the current server with retries or through the backup server list. parseJsonData
 * then stores the returned user properties and session id.
 */
package com.weltaria.common.ct.login;

import android.content.Context;
import android.content.pm.PackageManager;

import com.weltaria.common.UserApp;
import com.weltaria.common.ct.CvHelper;
import com.weltaria.common.ct.OnCvDataEvent;
import com.weltaria.common.net.NetUserApp;
import com.weltaria.common.net.NetUtil;
import com.weltaria.common.utils.AppRuntimeException;
import com.weltaria.common.utils.TypeCasts;
import com.weltaria.common.utils.TypeUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CtAutoLoginHelper extends CvHelper {
	protected int lastCacheUpId = 0;
	private int useLoginCvId = 999;
	
	protected String curChannelName;
	//登录请求过程中出现的第一个错误
	protected Throwable lastError = null;
	
	/**
	 * Non-null while a login is running. callAutoLogin sets it, and doCvResultProcess clears it.
	 */
	protected static CtAutoLoginHelper curAutoLoginHelper;
	
	public static boolean isAutoLoginInProgress() {
		return curAutoLoginHelper != null;
	}
	
	public static void stopAutoLogin() {
		CtAutoLoginHelper h = curAutoLoginHelper;
		if (h != null) h.cancelDataLoading();
	}
	
	public static void callAutoLogin(OnCvDataEvent evt) {
		// The previous helper is cancelled before the field is overwritten. That old helper then
		// no longer matches the field, so its own result handling leaves the new helper
		// registered.
		stopAutoLogin();
		CtAutoLoginHelper hlp = curAutoLoginHelper = new CtAutoLoginHelper();
		hlp.init(null);
		hlp.doCallAutoLogin(evt);
	}
	
	public static void callAutoLogin(OnCvDataEvent evt, Context ctx, String msg) {
		stopAutoLogin();
		CtAutoLoginHelper hlp = curAutoLoginHelper = new CtAutoLoginHelper();
		hlp.init(ctx);
		hlp.showProgress = true;
		hlp.loadingMessage = msg;
		hlp.doCallAutoLogin(evt);
	}
	
	public void doCallAutoLogin(OnCvDataEvent evt) {
		setCvtDataEvt(evt);
		//模拟器检测
		if(UserApp.curApp().checkEmulator && UserApp.curApp().isEmulator(UserApp.curApp())) {
			doCvResultProcess(new AppRuntimeException("不支持的设备，无法登录"));
			return ;
		}
		
		//设置登陆参数
		NetUserApp.curApp().getUserProps().put("LOGGEDIN", "2"); //清除LOGGEDIN 标识
		loadData(itemId);
	}
	
	public String userName;
	protected String password;
	private String token = "";
	
	public void init(Context ctx) {
		if(ctx == null)
			ctx = NetUserApp.curApp();
		super.init(ctx, useLoginCvId);
		
		userName = NetUserApp.curApp().getSharePrefParamValue("lastUserName", "");
		password = NetUserApp.curApp().getSharePrefParamValue("lastPassword", "");
		// The client-login marker stored as the password is also sent as the token. Otherwise the
		// token stays empty.
		if(CtLoginHelper.LOGIN_BY_CLIENT.equals(password)) {
			token = CtLoginHelper.LOGIN_BY_CLIENT;
		}
		// A missing preference defaults to "0", so a first login sends lastupid=0.
		lastCacheUpId = TypeUtil.ObjectToInt(NetUserApp.curApp().getSharePrefParamValue("lastCacheUpId", "0"));
		itemId = 1;
		
		cacheExpireTm = 0; //表示忽略缓存
		showProgress = false;
		
		try {
			// metaData is null when the manifest has no meta-data, hence the NullPointerException
			// catch. In both failure cases curChannelName stays null.
			curChannelName = theCtx.getPackageManager().getApplicationInfo(theCtx.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			NetUserApp.LogD("Failed to load meta-data, NameNotFound: " + e.getMessage());
		} catch (NullPointerException e) {
			NetUserApp.LogD("Failed to load meta-data, NullPointer: " + e.getMessage());
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void parseJsonData(JSONObject rs) throws JSONException {
		
		super.parseJsonData(rs);

		// A missing USERINFO or an empty USERNAME throws before anything is written to the app's
		// user state.
		Map<String, Object> userInfo = TypeCasts.CastToMap_SO(dataMap.get("USERINFO"));
		String usessionId = TypeUtil.ObjectToString(dataMap.get("USESSIONID"));
		if (userInfo == null) {
				throw new AppRuntimeException("获取用户信息失败");
		}
		
		//获取服务器返回的用户名
		userName = (String)userInfo.get("USERNAME");
		
		//用户名为空则登陆失败
		if (userName == null || userName.length() == 0) {
			throw new AppRuntimeException("获取用户信息失败.");
		}
		
		//保存服务器返回的用户属性
		NetUserApp.curApp().getUserProps().putAll(userInfo);
		NetUserApp.curApp().usessionId = usessionId;
		NetUserApp.curApp().setIsLoggedIn(true);
		NetUserApp.curApp().saveUserInfo();
		
		CtLoginHelper.checkCacheUpdate(TypeCasts.CastToList_SO(dataMap.get("CACHEUPREC")));
	}
	
	@Override
	public void doCvResultProcess(Object cvResult) {
		super.doCvResultProcess(cvResult);
		// Only the registered helper clears the field. A stale helper finishing after a newer
		// callAutoLogin leaves the newer one in place.
		if(curAutoLoginHelper == this)
			curAutoLoginHelper = null;
	}
	
	@Override
	public JSONObject doGetCvNetJsonData() {
		if(NetUserApp.isAutoSetServer()) {
			return doPostLoginReqTry();
		} else {
			return doPostLoginReq();
		}
	}
	
	private JSONObject doPostLoginReq() {
		//网络连通时出错则重试
		for(int retry = -1; retry <= 3 && ! NetUserApp.isAppExited(); retry++) {
			try {
				queryingUrl = getLoginDataUrl(NetUserApp.getServerAddr());
				return NetUtil.getUrlJsonDataEx(CV_CACHE_TABLENAME, getCvCacheType(cvId), queryingUrl, postParams, NetUserApp.curApp(), 0L, NetUtil.CACHE_WRITE);
				
			} catch (Throwable e) {
				// Only the first error is kept. After the loop it is rethrown as is if it is a
				// RuntimeException, and wrapped otherwise.
				if (lastError == null) lastError = e;
				if(NetUtil.isConnect(theCtx)) {
					continue;
				}
				break;
			}
		}
		if (lastError == null) {
			throw new RuntimeException("自动登录出错：未知错误");
		} else if (lastError instanceof RuntimeException) {
			throw (RuntimeException)lastError;
		} else {
			throw new RuntimeException(lastError);
		}
	}
	
	private JSONObject doPostLoginReqTry() {
		//先尝试当前服务，出错后依次尝试备用服务列表
		for(int retry = -1; retry <= 10; retry++) {
			try {
				String sv = getLoginSv(retry);
				if(sv == null) break;
				if(retry >= 0) {
					if(NetUserApp.isAppExited()) break;
					if(sv.equals(NetUserApp.getServerAddr())) continue;
					NetUserApp.LogD("原服务连接出错，尝试备用服务" + sv);
				}
				
				queryingUrl = getLoginDataUrl(sv);
				JSONObject jo = NetUtil.getUrlJsonDataEx(CV_CACHE_TABLENAME, getCvCacheType(cvId), queryingUrl, postParams, NetUserApp.curApp(), 0L, NetUtil.CACHE_WRITE);
				
				// The stored server changes only when a different backup answered. For example, if
				// the current server fails and list entry 0 succeeds, entry 0 becomes the server
				// address.
				if(jo != null && retry >= 0 && ! sv.equals(NetUserApp.getServerAddr())) {
					NetUserApp.setServerAddr(sv);
					NetUserApp.LogD("原服务连接出错，已切换到备用服务" + sv);
				}
				return jo;
			} catch (Throwable e) {
				if (lastError == null) lastError = e;
				if(NetUtil.isConnect(theCtx)) {
					continue;
				}
				break;
			}
		}
		if (lastError == null) {
			throw new RuntimeException("自动登录出错：未知错误");
		} else if (lastError instanceof RuntimeException) {
			throw (RuntimeException)lastError;
		} else {
			throw new RuntimeException(lastError);
		}
	}
	
	public String getLoginSv(int retry) {
		String ret;
		if(retry == -1) {
			ret = NetUserApp.getServerAddr();
		} else {
			// For example, "a\nb" yields a for retry 0, b for retry 1 and null for retry 2.
			String[] list = NetUserApp.serverAddrList.split("\n");
			if(retry < list.length) ret = list[retry];
			else ret = null;
		}
		if(ret != null && ret.length() == 0)
			ret = null;
		return ret;
	}

	/**
	 * Besides returning the URL, this replaces postParams, so it must run before each request
	 * reads postParams.
	 */
	String getLoginDataUrl(String ctAddr) {
				String url = "https://" + ctAddr + "/" + NetUserApp.curApp().getCtSignOnUrl()
					+ "&cvId=" + Integer.toString(cvId)
					+ "&itemId=" + 1
					+ "&rememberMe=1"
					+ "&m=2"
					+ "&lastupid=" + Integer.toString(lastCacheUpId)
					;
		// The credentials and the token go in the request body, not in the URL.
		postParams = new HashMap<String, Object>();
		postParams.put("username", userName);
		postParams.put("password", password);
		postParams.put("token", token);
		// The current time in milliseconds makes each request URL distinct.
		return url + "&tk=" + Long.toString(System.currentTimeMillis());
	}
}
