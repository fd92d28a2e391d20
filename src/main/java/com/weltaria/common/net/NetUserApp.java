/*
 * Configures an Android app's network side: it picks and saves the server host, builds request
 * URLs that carry device details, and keeps the login user's properties and session ids in step
 * with saved storage. initApp fixes the startup order: server address first, then default user
 * properties, then any saved login laid over them. Session and cookie setters write to userProps
 * and save at once, and saveUserInfo copies the session fields back into userProps before saving.
 * Cache calls all go through one CacheUtil, created on first use and closed on app exit. Data
 * requests go to NetUtil with this app as context.
 */
package com.weltaria.common.net;

import android.content.SharedPreferences;

import com.weltaria.common.R;
import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppEnv;
import com.weltaria.common.utils.TypeUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NetUserApp extends UserApp {

    /**
     * Cache lifetimes in milliseconds, from 0 up to ten years of 365 days; WEEK is 604,800,000,
     * which still fits in an int.
     */
    public static final long CAHCE_EXPIRE_TIME_IMMEDIA = 0 * 60 * 1000;
    public static final long CAHCE_EXPIRE_TIME_MINUTE = 1 * 60 * 1000;
    public static final long CAHCE_EXPIRE_TIME_SHORT = 5 * 60 * 1000;
    public static final long CAHCE_EXPIRE_TIME_HALFHOUR = 30 * 60 * 1000;
    public static final long CAHCE_EXPIRE_TIME_HOUR = 60 * 60 * 1000;
    public static final long CAHCE_EXPIRE_TIME_TWOHOURS = 120 * 60 * 1000;
    public static final long CAHCE_EXPIRE_TIME_HALFDAY = 720 * 60 * 1000;
    public static final long CAHCE_EXPIRE_TIME_DAY = 60 * 1440 * 1000;
    public static final long CAHCE_EXPIRE_TIME_WEEK = 60 * 10080 * 1000;
    /**
     * The 60L is needed here: 60 * 43200 * 1000 is 2,592,000,000, which is past Integer.MAX_VALUE
     * and would overflow in int arithmetic before being widened. YEAR and DECADE need it too.
     */
    public static final long CAHCE_EXPIRE_TIME_MONTH = 60L * 43200 * 1000;
    public static final long CAHCE_EXPIRE_TIME_YEAR = 60L * 525600 * 1000;
    public static final long CAHCE_EXPIRE_TIME_DECADE = 60L * 525600 * 10 * 1000;

    /**
     * Index-matched with cacheExpNames; getCacheExpireTm finds a name's position and returns the
     * lifetime at the same index, so both arrays must keep the same order and length.
     */
    public static final long[] cacheExpTms = {
            CAHCE_EXPIRE_TIME_IMMEDIA,
            CAHCE_EXPIRE_TIME_MINUTE,
            CAHCE_EXPIRE_TIME_SHORT,
            CAHCE_EXPIRE_TIME_HALFHOUR,
            CAHCE_EXPIRE_TIME_HOUR,
            CAHCE_EXPIRE_TIME_TWOHOURS,
            CAHCE_EXPIRE_TIME_HALFDAY,
            CAHCE_EXPIRE_TIME_DAY,
            CAHCE_EXPIRE_TIME_WEEK,
            CAHCE_EXPIRE_TIME_MONTH,
            CAHCE_EXPIRE_TIME_YEAR,
            CAHCE_EXPIRE_TIME_DECADE
    };
    public static final String[] cacheExpNames = {
            "IMMEDIA", "MINUTE", "SHORT", "HALFHOUR",
            "HOUR", "TWOHOURS", "HALFDAY", "DAY",
            "WEEK", "MONTH", "YEAR", "DECADE"};
    /**
     * Default value, replaced by checkNetworkType, which stores "" if detection throws.
     */
    public static String networkType = "cmnet";
    public static int timeoutConnection = 20000;
    public static int timeoutSocket = 90000;
    /**
     * Shared by all instances and static callers; set by initServerAddr and setServerAddr and read
     * by getServerUrl.
     */
    protected static String serverAddr = "";
    /**
     * The servers_list resource entries joined with "\n"; initServerAddr copies it into
     * serverSwitchList and takes the first entry as the default host.
     */
    public static String serverAddrList = "";
    public static String serverSwitchList = "";
    private static boolean autoSetServer = false;
    public String sessionId = "";
    protected String loginETCookie = null;
    public String loginMXCookie = "";
    public String clientInfo = null;
    public String usessionId = "";
    /**
     * Created on first getCacheUtil call; doAppExit closes it and sets it back to null.
     */
    CacheUtil cacheUtil = null;

    public static NetUserApp curApp() {
        // The cast throws ClassCastException if the current app is not a NetUserApp.
        return (NetUserApp) curApp(null);
    }

    public static boolean isAutoSetServer() {
        return autoSetServer;
    }

    public static void setAutoSetServer(boolean autoSetServer) {
        NetUserApp.autoSetServer = autoSetServer;
    }

    @Override
    public void initApp() {
        LogD("app init...");
        // Set first so environment calls made later in startup can reach this context.
        UserAppEnv.appContext = this;
        UserAppEnv.getAppEnv().jniCall("2", "1");
        initServerAddr();
        // Must run before loadUserInfo, which only reads saved values for keys already in
        // userProps.
        initDefUserProps();
        loadUserInfo();
        this.LogD("app init End...");
    }

    public void resetNetLogs() {
        NetUtil.resetNetLogs();
    }

    public void initServerAddr() {

        // Two entries A and B give serverAddrList "A\nB" and a default serverAddr of A. With no
        // entries the list is "", split gives [""], and serverAddr becomes "".
        String[] serverAddrLists = getResources().getStringArray(R.array.servers_list);
        serverAddrList = "";
        for (String s : serverAddrLists) {
            if (serverAddrList.length() > 0)
                serverAddrList = serverAddrList + "\n" + s;
            else
                serverAddrList = s;
        }
        serverSwitchList = serverAddrList;

        String[] serverAddrs = serverSwitchList.split("\n");
        if (serverAddrs.length > 0)
            serverAddr = serverAddrs[0];

        // Debug builds keep a previously chosen server address
        if (!this.isDebugVersion())
            setServerAddr(serverAddr);
        else {
            String savedServerAddr = NetUserApp.curApp().getSharePrefParamValue("serverAddr", "");
            if (savedServerAddr != null && savedServerAddr.length() > 0)
                serverAddr = savedServerAddr;
        }

    }

    public static String getServerAddr() {
        return serverAddr;
    }

    public static void setServerAddr(String serverAddr) {
        // The field is updated before the preference is written, so getServerUrl sees the new host
        // even if saving fails; the key "serverAddr" is the one initServerAddr reads in debug
        // builds.
        NetUserApp.serverAddr = serverAddr;
        NetUserApp app = NetUserApp.curApp();
        app.setSharePrefParamValue("serverAddr", NetUserApp.serverAddr);
    }

    public String getServerUrl() {
        return "https://" + serverAddr + "/";
    }

    public String getCtServerUrl() {
        return getServerUrl();
    }

    public String getCtServerUrl_ne() {
        String url = getCtServerUrl();
        url = url.substring(0, url.length() - 1);
        return url;
    }

    public String getCtServerCvUrl() {
        // Values are joined in as they are, with no URL encoding; the same parameter block repeats
        // in the other endpoint URL builders.
        return getCtServerUrl()
                + "cvData.do?isWM=1"
                + "&" + "dataver" + "=" + getDataVersion()
                + "&" + "clientver" + "=" + getVersionName(null)
                + "&" + "clientid" + "=" + getDeviceId(true)
                + "&" + "clienttype" + "=" + getAppType()
                + "&" + "clientmac" + "=" + getLocalMacAddress()
                + "&" + "clientcpu" + "=" + getCpuId()
                + "&" + "clientimei" + "=" + getIMEI()
                + "&" + "clientimsi" + "=" + getIMSI();
    }

    public String getCtServerCvtUrl() {
        return getCtServerUrl()
                + "cvtData.do?isWM=1"
                + "&" + "dataver" + "=" + getDataVersion()
                + "&" + "clientver" + "=" + getVersionName(null)
                + "&" + "clientid" + "=" + getDeviceId(true)
                + "&" + "clienttype" + "=" + getAppType()
                + "&" + "clientmac" + "=" + getLocalMacAddress()
                + "&" + "clientcpu" + "=" + getCpuId()
                + "&" + "clientimei" + "=" + getIMEI()
                + "&" + "clientimsi" + "=" + getIMSI();
    }

    public String getCtSignOnUrl() {
        // Unlike the other builders, this returns only the path and query with no server prefix,
        // and it alone adds clientinfo, URL-encoded through NetUtil.urlEncode.
        return "signon.do?isWM=1"
                + "&" + "dataver" + "=" + getDataVersion()
                + "&" + "clientver" + "=" + getVersionName(null)
                + "&" + "clientid" + "=" + getDeviceId(true)
                + "&" + "clienttype" + "=" + getAppType()
                + "&" + "clientmac" + "=" + getLocalMacAddress()
                + "&" + "clientcpu" + "=" + getCpuId()
                + "&" + "clientimei" + "=" + getIMEI()
                + "&" + "clientimsi" + "=" + getIMSI()
                + "&" + "clientinfo" + "=" + NetUtil.urlEncode(getPhoneInfo());
    }

    public String getCtSignOffUrl() {
        return getCtServerUrl()
                + "signoff.do?isWM=1"
                + "&" + "dataver" + "=" + getDataVersion()
                + "&" + "clientver" + "=" + getVersionName(null)
                + "&" + "clientid" + "=" + getDeviceId(true)
                + "&" + "clienttype" + "=" + getAppType()
                + "&" + "clientmac" + "=" + getLocalMacAddress()
                + "&" + "clientcpu" + "=" + getCpuId()
                + "&" + "clientimei" + "=" + getIMEI()
                + "&" + "clientimsi" + "=" + getIMSI();
    }

    public static boolean isCtReqUrl(String urlText) {

        // A plain substring test on four endpoint names; the upload and download URLs do not
        // match. A null urlText throws NullPointerException.
        return urlText.indexOf("signon.do?") > -1
                || urlText.indexOf("signoff.do?") > -1
                || urlText.indexOf("cvData.do?") > -1
                || urlText.indexOf("cvtData.do?") > -1;

    }

    public String getSystemUrl(String urlKey) {
        // Only "CV" and "CVT" are known, and matching is case-sensitive; any other key returns
        // null.
        if (urlKey.equals("CV"))
            return getCtServerCvUrl();
        else if (urlKey.equals("CVT"))
            return getCtServerCvtUrl();
        else
            return null;
    }

    public String getCtServerUploadUrl() {
        return getCtServerUrl()
                + "uploadFile.do?isWM=1"
                + "&" + "dataver" + "=" + getDataVersion()
                + "&" + "clientver" + "=" + getVersionName(null)
                + "&" + "clientid" + "=" + getDeviceId(true)
                + "&" + "clienttype" + "=" + getAppType()
                + "&" + "clientmac" + "=" + getLocalMacAddress()
                + "&" + "clientcpu" + "=" + getCpuId()
                + "&" + "clientimei" + "=" + getIMEI()
                + "&" + "clientimsi" + "=" + getIMSI();
    }

    public String getCtServerDownloadUrl() {
        return getCtServerUrl()
                + "downloadFile.do?isWM=1"
                + "&" + "dataver" + "=" + getDataVersion()
                + "&" + "clientver" + "=" + getVersionName(null)
                + "&" + "clientid" + "=" + getDeviceId(true)
                + "&" + "clienttype" + "=" + getAppType()
                + "&" + "clientmac" + "=" + getLocalMacAddress()
                + "&" + "clientcpu" + "=" + getCpuId()
                + "&" + "clientimei" + "=" + getIMEI()
                + "&" + "clientimsi" + "=" + getIMSI();
    }

    public void checkNetworkType() {
        try {
            networkType = NetUtil.checkNetworkType(this);
        } catch (Throwable e) {
            networkType = "";
        }
    }

    public void doAppExit() {
        // Network objects and the cache are released before the superclass exit runs; nulling
        // cacheUtil means a later getCacheUtil builds a new one.
        NetUtil.releaseNetObjs();
        if (cacheUtil != null) {
            cacheUtil.close();
            cacheUtil = null;
        }
        super.doAppExit();
    }

    public void initDefUserProps() {
        // Clears all properties, including saved session ids, and resets to a guest identity.
        // USERID, ORGID and DEPTID are stored as Integers, the rest as Strings.
        this.userProps.clear();
        this.userProps.put("USERID", 0);
        this.userProps.put("USERNAME", "guest");
        this.userProps.put("REALNAME", "游客");
        this.userProps.put("PHONENUM", "");
        this.userProps.put("PASSWORD", "");
        this.userProps.put("SAVEPWD", "0");
        this.userProps.put("LOGGEDIN", "0");
        this.userProps.put("ROLENAMES", "");
        this.userProps.put("ORGID", 1);
        this.userProps.put("DEPTID", 1);
        this.userProps.put("ORGNAME", "");
        this.userProps.put("DEPTNAME", "");
        this.userProps.put("DEPTFULLNAME", "");
        this.userProps.put("MXCOOKIE", "");
        loginMXCookie = "";
    }

    public String getLoginETCookie() {
        // Built once as "appType@versionName" and then cached, so later version changes are not
        // seen until the field is reset.
        if (loginETCookie == null)
            loginETCookie = getAppType() + "@" + getVersionName(null);
        return loginETCookie;
    }

    public void setLoginMXCookie(String loginMXCookie) {
        // Field and property are set together and saved at once, so a restart can restore the
        // cookie.
        this.loginMXCookie = loginMXCookie;
        this.userProps.put("MXCOOKIE", loginMXCookie);
        saveUserInfo();
    }

    public void setLoginSessionId(String loginSessionId) {
        this.sessionId = loginSessionId;
        this.userProps.put("JSESSIONID", loginSessionId);
        saveUserInfo();
    }

    public void setUSessionId(String usessionId) {
        this.usessionId = usessionId;
        this.userProps.put("USESSIONID", usessionId);
        saveUserInfo();
    }

    public void clearSessionId() {
        this.usessionId = "";
        this.userProps.put("USESSIONID", "");
        this.sessionId = "";
        this.userProps.put("JSESSIONID", "");
        saveUserInfo();
    }

    public void loadUserInfo() {
        // Mode 0 opens the "USER_INFO" file privately. Without a saved non-empty USERNAME, nothing
        // is loaded and the defaults stay.
        SharedPreferences settings = getSharedPreferences("USER_INFO", 0);
        String username = settings.getString("USERNAME", null);
        if (username == null || username.length() == 0)
            return;
        Map<String, String> info = new HashMap<String, String>();
        // Only keys present in userProps are read; a key missing from storage becomes "". Every
        // loaded value is a String, even USERID, which getUserId converts back.
        for (String key : userProps.keySet()) {
            String value = settings.getString(key, "");
            info.put(key, value);
        }

        String savePwd = info.get("SAVEPWD");
        String loggedIn = info.get("LOGGEDIN");

        // Only restore a saved login when both password saving and login were kept
        if (!"1".equals(savePwd) || !"1".equals(loggedIn))
            return;

        this.userProps.putAll(info);
        // Taken after putAll, so the field matches the restored MXCOOKIE.
        this.loginMXCookie = (String) this.userProps.get("MXCOOKIE");
    }

    public void saveUserInfo() {
        // Copies the current session fields into userProps so the superclass save stores the
        // latest ids.
        this.userProps.put("JSESSIONID", this.sessionId);
        this.userProps.put("USESSIONID", this.usessionId);
        super.saveUserInfo();
    }

    public boolean isLoggedIn() {
        Object loggedIn = userProps.get("LOGGEDIN");
        // Only the String "1" counts; an Integer 1 in the map would read as logged out.
        if ("1".equals(loggedIn)) {
            return true;
        } else {
            return false;
        }
    }

    public void setIsLoggedIn(boolean isLoggedIn) {
        if (isLoggedIn) {
            // Changes only the in-memory property; nothing is saved until saveUserInfo runs.
            userProps.put("LOGGEDIN", "1");
        } else {
            userProps.put("LOGGEDIN", "0");
        }
    }

    public String getUserName() {
        return getUserPropValue("USERNAME");
    }

    public String getUserRealName() {
        return getUserPropValue("REALNAME");
    }

    public String getUserPhoneNum() {
        String phoneNum = getUserPropValue("PHONENUM");
        if (phoneNum == null)
            phoneNum = "";
        return phoneNum;
    }

    public int getUserId() {
        Object userIdObj = getUserPropValue("USERID");
        // USERID may be an Integer from the defaults or a String from loadUserInfo; TypeUtil
        // converts either one.
        int userId = TypeUtil.ObjectToInt(userIdObj);
        return userId;
    }

    public String getUserPropValue(String propName) {
        return TypeUtil.ObjectToString(this.userProps.get(propName));
    }

    public String getUrlData(String urlText) {
        return getUrlData(urlText, null);
    }

    public String getUrlData(String urlText, Map<String, Object> paraValues) {
        return NetUtil.getUrlData(urlText, paraValues, this);
    }

    public JSONObject getUrlJsonData(String urlText, Map<String, Object> paraValues,
                                     long cacheExpiredMs) {
        return NetUtil.getUrlJsonData(urlText, paraValues, this, cacheExpiredMs);
    }

    public JSONObject getCvtList(int cvtId, String addPara) {
        // Adds a leading "&" when needed: cvtId 7 with "a=1" or "&a=1" both add "&cvtid=7&a=1" to
        // the CVT URL. null or "" adds nothing.
        if (addPara == null)
            addPara = "";
        else if (addPara.length() > 0 && !addPara.startsWith("&"))
            addPara = "&" + addPara;
        String urlText = getSystemUrl("CVT") + "&cvtid=" + Integer.toString(cvtId) + addPara;
        // Results are cached for one minute.
        return NetUtil.getUrlJsonData(urlText, null, this, CAHCE_EXPIRE_TIME_MINUTE);
    }

    public JSONObject getCvData(int cvId, String addPara) {
        if (addPara == null)
            addPara = "";
        else if (addPara.length() > 0 && !addPara.startsWith("&"))
            addPara = "&" + addPara;
        // This query parameter is spelled "cvId", unlike "cvtid" in getCvtList.
        String urlText = getSystemUrl("CV") + "&cvId=" + Integer.toString(cvId) + addPara;
        return NetUtil.getUrlJsonData(urlText, null, this, CAHCE_EXPIRE_TIME_MINUTE);
    }

    public static long getCacheExpireTm(String expireTm) {

        // Case-insensitive name match first: "hour" gives 3,600,000. Any other text is passed to
        // TypeUtil.ObjectToLong, so a number of milliseconds such as "90000" can also be given.
        for (int i = 0; i < cacheExpNames.length; i++) {
            if (cacheExpNames[i].equalsIgnoreCase(expireTm))
                return cacheExpTms[i];
        }

        return TypeUtil.ObjectToLong(expireTm);
    }

    public CacheUtil getCacheUtil() {
        if (cacheUtil == null) {
            cacheUtil = new CacheUtil(this);
        }
        return cacheUtil;
    }

    public Object executeCacheUrl(String preFixStr, Map<String, Object> paraValues) {
        return getCacheUtil().executeCacheUrl(preFixStr, paraValues);
    }

    public Object executeCacheUrl(String preFixStr) {
        return getCacheUtil().executeCacheUrl(preFixStr);
    }

    public boolean isCacheTableInited(String tbName) {
        return getCacheUtil().isTableInited(tbName);
    }

    public void putToCache(String tbName, String itemType, String itemKey, Object itemValue, long expiredTm) {
        getCacheUtil().putToCache(tbName, itemType, itemKey, itemValue, expiredTm);
    }

    public Object getFromCache(String tbName, String itemKey) {
        return getCacheUtil().getFromCache(tbName, itemKey);
    }

    public void removeFromCache(String tbName, String itemType, String itemKey) {
        getCacheUtil().removeFromCache(tbName, itemType, itemKey);
    }

    public Object getCommonCache(String itemKey) {
        return getFromCache("ct_common_cache", itemKey);
    }

    public void putCommonCache(String itemKey, Object itemValue) {
        // Uses table "ct_common_cache" with a null item type and an expiry argument of 0.
        putToCache("ct_common_cache", null, itemKey, itemValue, 0);
    }

    @Override
    public void restoreUserInfo() {
        // After the superclass restores userProps, the cookie and both session fields are synced
        // from them so the fields and properties agree.
        super.restoreUserInfo();
        this.loginMXCookie = TypeUtil.ObjectToString(this.userProps.get("MXCOOKIE"));
        this.sessionId = TypeUtil.ObjectToString(this.userProps.get("JSESSIONID"));
        this.usessionId = TypeUtil.ObjectToString(this.userProps.get("USESSIONID"));
    }

    public synchronized String getNewUsessionId() {
        // Counts up from the stored value, with 0L as the fallback: "41" becomes "42". Only the
        // field changes; it reaches userProps on the next saveUserInfo. synchronized stops two
        // callers from getting the same id.
        long usessionVal = TypeUtil.ObjectToLongDef(usessionId, 0L);
        usessionVal += 1;
        usessionId = TypeUtil.ObjectToString(usessionVal);
        return usessionId;
    }

    public void clearSaveAppInfo() {
        super.clearSaveAppInfo();
        // Runs after the superclass clear, and then saves the empty session ids.
        clearSessionId();
    }


}
