/*
 * Application subclass that holds process-wide state: it records itself in a static during
 * onCreate so that curApp() and the static helpers can reach it, then runs the SDK start-up chain.
 * It also offers preference storage, two in-memory maps of user and global params saved to and
 * restored from their own preference files, start and exit flags, version and channel lookups,
 * device identifiers and toast helpers. Most static helpers read theApp, so they need onCreate or
 * curApp(Context) to have set it first. Single values go to the APP_SETTINGS file, while USER_INFO
 * and APP_INFO hold the saved maps.
 */
package com.weltaria.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.weltaria.common.helpers.UrlParseres;
import com.weltaria.common.utils.AppRuntimeCancelException;
import com.weltaria.common.utils.TypeUtil;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The app object: preferences, user and global params, app start and exit, versions, channel and
 * device ids. Every screen and helper reaches it through curApp().
 */
public class UserApp extends Application {
	public final static String TAG = "DBT-UserApp";
	static final String PREF_NAME = "APP_SETTINGS";
	static final String USER_INFO = "USER_INFO";
	static final String APP_INFO = "APP_INFO";

	/**
	 * Set in onCreate, or lazily by curApp(Context); the static helpers that use it need it set
	 * first.
	 */
	private static UserApp theApp = null;
	/**
	 * Static, so isAppExited can be asked without an instance; doAppExit sets it and onAppStart
	 * and onResume clear it.
	 */
	private static boolean appExited = false;
	private static boolean allowShowInter = true;

	public boolean checkEmulator = false;
	public Map<String, Object> userProps = new HashMap<String, Object>();
	protected Map<String, Object> gParamMap = new HashMap<String, Object>();
	private Activity mainAct = null;
	/**
	 * Created on the first getThreadPool call; null means no pool exists yet.
	 */
	private ExecutorService threadPool = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before every other step, so any init call below that uses curApp() gets this
		// instance.
		theApp = this;
		UserAppEnv.initStaticLibrary(this);
		initApp();
		UserAppHelperTemplate.getInstance().init(this);
		BaseActivityHelper.initBuglyStatic(this);
		// This getThreadPool call creates the shared pool, if needed, and hands it to the
		// statistics init.
		BaseActivityHelper.initStatistics(this, getThreadPool());
		BaseActivityHelper.updateOnlineConfig(this);
		BaseActivityHelper.uploadDownAndOpenInThread();
		new UrlParseres().init();
	}

	public void initApp() {
		UserAppEnv.appContext = this;
	}

	public static UserApp curApp() {
		return theApp;
	}

	public static UserApp curApp(Context ctx) {
		// Only fills theApp when it is unset; the application object must be a UserApp, or the
		// cast throws ClassCastException.
		if (theApp == null && ctx != null)
			theApp = (UserApp) ctx.getApplicationContext();
		return theApp;
	}

	public static void LogD(String msg) {
		LogD(TAG, msg);
	}

	public static void LogD(String tag, String msg) {
		// Debug messages print only in debuggable builds; LogE below always prints.
		if (isShowLog())
			Log.d(tag, msg);
	}

	public static void LogE(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static boolean isDebugVersion() {
		// Reads FLAG_DEBUGGABLE from the application info; returns false before theApp is set.
		return theApp != null && (theApp.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static boolean isShowLog() {
		return isDebugVersion();
	}

	// ---- share preferences ----

	public static String getSharePrefParamValue(Context ctx, String key, String defValue) {
		// Mode 0 is MODE_PRIVATE, and every single-value helper shares the APP_SETTINGS file.
		return ctx.getSharedPreferences(PREF_NAME, 0).getString(key, defValue);
	}

	public static void setSharePrefParamValue(Context ctx, String key, String value) {
		// commit writes synchronously on the calling thread, so the value is stored when this
		// returns.
		ctx.getSharedPreferences(PREF_NAME, 0).edit().putString(key, value).commit();
	}

	public String getSharePrefParamValue(String key, String defValue) {
		return getSharePrefParamValue(this, key, defValue);
	}

	public void setSharePrefParamValue(String key, String value) {
		setSharePrefParamValue(this, key, value);
	}

	public boolean getSharePrefParamBooleanValue(String key, boolean defValue) {
		return getSharedPreferences(PREF_NAME, 0).getBoolean(key, defValue);
	}

	public void setSharePrefParamBooleanValue(String key, boolean value) {
		getSharedPreferences(PREF_NAME, 0).edit().putBoolean(key, value).commit();
	}

	public int getSharePrefParamIntValue(String key, int defValue) {
		return getSharedPreferences(PREF_NAME, 0).getInt(key, defValue);
	}

	public void setSharePrefParamIntValue(String key, int value) {
		getSharedPreferences(PREF_NAME, 0).edit().putInt(key, value).commit();
	}

	// ---- user and app state ----

	public Map<String, Object> getUserProps() {
		return userProps;
	}

	public void saveUserInfo() {
		// Values are stored as strings via TypeUtil, so a restore gives back strings rather than
		// the original types; keys already in the file but absent from userProps are kept.
		SharedPreferences.Editor editor = getSharedPreferences(USER_INFO, 0).edit();
		for (Map.Entry<String, Object> e : userProps.entrySet())
			editor.putString(e.getKey(), TypeUtil.ObjectToString(e.getValue()));
		editor.commit();
	}

	public void restoreUserInfo() {
		// Merges into userProps, overwriting same-named entries and keeping the others already
		// present.
		userProps.putAll(getSharedPreferences(USER_INFO, 0).getAll());
	}

	public void saveAppInfo() {
		// Clearing first makes the file mirror gParamMap exactly, unlike saveUserInfo, which only
		// overwrites keys.
		SharedPreferences.Editor editor = getSharedPreferences(APP_INFO, 0).edit().clear();
		for (Map.Entry<String, Object> e : gParamMap.entrySet())
			editor.putString(e.getKey(), TypeUtil.ObjectToString(e.getValue()));
		editor.commit();
		// The user map is saved along with the app params, just as restoreAppInfo restores both.
		saveUserInfo();
	}

	public void restoreAppInfo() {
		gParamMap.putAll(getSharedPreferences(APP_INFO, 0).getAll());
		restoreUserInfo();
	}

	public void clearSaveAppInfo() {
		// Only the app params are wiped; USER_INFO keeps its saved user props.
		getSharedPreferences(APP_INFO, 0).edit().clear().commit();
	}

	public Map<String, Object> getGParamMap() {
		return gParamMap;
	}

	public String getGParamValue(String key) {
		return TypeUtil.ObjectToString(gParamMap.get(key));
	}

	public void removeGParam(String key) {
		gParamMap.remove(key);
	}

	// ---- app start and exit ----

	public void onAppStart() {
		// Starting or resuming clears the exit flag that doAppExit sets.
		appExited = false;
		UserAppHelperTemplate.getInstance().onActivate();
	}

	public void onResume(Activity act) {
		appExited = false;
	}

	public void doAppExit() {
		appExited = true;
		// Drops the activity reference so it is not kept after exit; isGameApp then returns false.
		mainAct = null;
	}

	public static boolean isAppExited() {
		return appExited;
	}

	public void setMainAct(Activity act) {
		mainAct = act;
	}

	public Activity getMainAct() {
		return mainAct;
	}

	public boolean isGameApp() {
		// instanceof is false for null, so with no main activity this is not a game app.
		return mainAct instanceof Cocos2dxActivity;
	}

	public static void setAllowShowInter(boolean allow) {
		allowShowInter = allow;
	}

	public synchronized ExecutorService getThreadPool() {
		// Cached pool: threads are created on demand and reused; synchronized, so two first
		// callers share one pool.
		if (threadPool == null)
			threadPool = Executors.newCachedThreadPool();
		return threadPool;
	}

	public boolean checkAllTaskComplate() {
		// Executors.newCachedThreadPool returns a ThreadPoolExecutor, which the cast relies on; a
		// cached pool hands each task straight to a thread, so zero active threads means nothing
		// is running.
		return threadPool == null || ((ThreadPoolExecutor) threadPool).getActiveCount() == 0;
	}

	public static boolean isTaskCancelMessage(Object result) {
		return result instanceof AppRuntimeCancelException;
	}

	// ---- versions and channel ----

	public static String getVersionName(Context ctx) {
		// A null context falls back to the application.
		if (ctx == null)
			ctx = theApp;
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// An unknown package or a null context both end here with an empty name.
			return "";
		}
	}

	public int getDataVersion() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	public String getAppType() {
		return "android";
	}

	public static boolean isFirstStartVer(Context ctx) {
		// True until setLastVer stores the current name. With 2.1 installed and 2.0 stored it
		// returns true; after setLastVer it returns false.
		return !getVersionName(ctx).equals(getSharePrefParamValue(ctx, "last_ver", ""));
	}

	public static void setLastVer(Context ctx) {
		setSharePrefParamValue(ctx, "last_ver", getVersionName(ctx));
	}

	public static String getAppChannelStatic() {
		try {
			// A missing meta-data bundle throws a NullPointerException that is caught below, so
			// the result is "" just as for a missing key.
			String channel = theApp.getPackageManager().getApplicationInfo(theApp.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL");
			return channel == null ? "" : channel;
		} catch (Exception e) {
			return "";
		}
	}

	public String getAppChannel() {
		return getAppChannelStatic();
	}

	public String getUmengChannel() {
		return getAppChannelStatic();
	}

	public static String getAppPkgName(Context ctx) {
		// A null context uses the application's package name, which is the same for any of the
		// app's contexts.
		return (ctx == null ? theApp : ctx).getPackageName();
	}

	public static String getAppLanguage(Context ctx) {
		return ctx.getResources().getConfiguration().locale.getLanguage();
	}

	public static boolean checkInstallPkg(Context ctx, String pkgName) {
		try {
			(ctx == null ? theApp : ctx).getPackageManager().getPackageInfo(pkgName, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean doOpenApp(String pkgName) {
		// Null when the package is missing or has no launcher activity.
		Intent intent = getPackageManager().getLaunchIntentForPackage(pkgName);
		if (intent == null)
			return false;
		// Needed because the activity is started from the application context, which has no task
		// of its own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		return true;
	}

	// ---- device ----

	public static String getDeviceId(boolean useImei) {
		// Falls back from the IMEI (tried only when useImei is set) to ANDROID_ID, then to a
		// random UUID kept in preferences. With no IMEI and no ANDROID_ID, the first call creates
		// and saves the UUID and later calls read it back, so the id stays stable.
		String id = useImei ? getIMEI() : "";
		if (id.length() == 0)
			id = getAndroidId();
		if (id.length() == 0) {
			id = getSharePrefParamValue(theApp, "device_uuid", "");
			if (id.length() == 0) {
				id = UUID.randomUUID().toString();
				setSharePrefParamValue(theApp, "device_uuid", id);
			}
		}
		return id;
	}

	public static String getIMEI() {
		try {
			// Without the phone-state permission this call throws SecurityException, which is
			// caught below and gives an empty id.
			String s = ((TelephonyManager) theApp.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return s == null ? "" : s;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getIMSI() {
		try {
			String s = ((TelephonyManager) theApp.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
			return s == null ? "" : s;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getAndroidId() {
		// Null when the setting is absent; it is turned into "" so getDeviceId can test its
		// length.
		String s = Settings.Secure.getString(theApp.getContentResolver(), Settings.Secure.ANDROID_ID);
		return s == null ? "" : s;
	}

	public static String getMode() {
		return Build.MODEL;
	}

	public String getCpuId() {
		return Build.HARDWARE;
	}

	public String getLocalMacAddress() {
		return getLocalMacAddress(this);
	}

	public static String getLocalMacAddress(Context ctx) {
		try {
			// The Wi-Fi service is taken from the application context; a missing service or
			// connection info throws and gives "".
			String s = ((WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
			return s == null ? "" : s;
		} catch (Exception e) {
			return "";
		}
	}

	public String getPhoneInfo() {
		return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
	}

	public static boolean isRootSystem() {
		// Looks for an su binary in four usual directories; any one present counts as rooted.
		for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/su/bin/"}) {
			if (new File(dir + "su").exists())
				return true;
		}
		return false;
	}

	public boolean isEmulator(Context ctx) {
		// Checks build properties typical of emulator images.
		return Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for") || Build.PRODUCT.contains("sdk");
	}

	public static String getAppsflyerId() {
		return getAppsflyerValue("getAppsflyerId");
	}

	public static String getAppsflyerMedia() {
		return getAppsflyerValue("getAppsflyerMedia");
	}

	public static String getAppsflyerCamp() {
		return getAppsflyerValue("getAppsflyerCamp");
	}

	public static String getAppsflyerSetid() {
		return getAppsflyerValue("getAppsflyerSetid");
	}

	// AppsFlyer is an optional module, reached by reflection like the other third-party managers.
	private static String getAppsflyerValue(String name) {
		// Calls a public static no-arg method by name on the optional manager class; a missing
		// class or method, or an error the call throws, gives "".
		try {
			Method method = Class.forName("com.weltaria.third.manager.AppsFlyerManager").getMethod(name);
			return (String) method.invoke(null);
		} catch (Exception e) {
			return "";
		}
	}

	// ---- toasts and messages ----

	public static void showToast(String msg) {
		showToast(theApp, msg);
	}

	public static void showToast(Context ctx, String msg) {
		// Toast.makeText needs a thread with a Looper, so call these from the main thread or use
		// showToastInThread.
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToastLong(String msg) {
		showToastLong(theApp, msg);
	}

	public static void showToastLong(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
	}

	public static void showToastInThread(final Context ctx, final String msg, final boolean isLong) {
		// Posting to the main looper lets worker threads show a toast.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ctx, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showMessage(Context ctx, String title, String msg) {
		// The yes button has no listener, so it only dismisses; ctx must be an Activity for the
		// dialog window to show.
		new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg).setPositiveButton(R.string.yes, null).show();
	}
}
