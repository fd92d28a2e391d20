/*
 * Signs a user in against the server and records the result in the app's user properties and
 * shared preferences. callLogin stops automatic login, creates a helper and runs init, which loads
 * the stored user name, encrypted password, save flag and last cache update ID. doCallLogin then
 * clears the previous login, encrypts the password and starts loadData. getDataUrl supplies the
 * request URL and body. parseJsonData takes the server reply, stores the user info and session,
 * and passes any cache update records to checkCacheUpdate.
 */
package com.weltaria.common.ct.login;

import android.app.Activity;
import android.content.Context;

import com.weltaria.common.UserApp;
import com.weltaria.common.ct.CvHelper;
import com.weltaria.common.ct.OnCvDataEvent;
import com.weltaria.common.net.NetUserApp;
import com.weltaria.common.utils.AppRuntimeException;
import com.weltaria.common.utils.EncryptUtil;
import com.weltaria.common.utils.TypeCasts;
import com.weltaria.common.utils.TypeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CtLoginHelper extends CvHelper {
    // token等于该值时，表示由客户端完成登录
    public static final String LOGIN_BY_CLIENT = "LOGIN_BY_CLIENT";

    public String userName;
    protected String password;
    public boolean savePwd = true;
    private String token; // 如果该登录依赖于token，则保存

    /**
     * Sent as lastupid so the reply can be limited to newer cache records; checkCacheUpdate writes
     * the new high mark to shared preferences, not to this field.
     */
    protected int lastCacheUpId = 0; // 客户端已经缓存的远程更新的ID值

    /**
     * Passed to super.init as the CV ID, which getDataUrl then sends as cvId.
     */
    private int useLoginCvId = 999;

    public void init(Context theCtx) {
        // A null context falls back to the application object.
        if (theCtx == null)
            theCtx = NetUserApp.curApp();
        super.init(theCtx, useLoginCvId);

        userName = NetUserApp.curApp().getUserName();
        password = NetUserApp.curApp().getUserPropValue("PASSWORD"); // 已经是加密过的
        // Any stored value other than "1", including null, reads as false.
        savePwd = ("1".equals(NetUserApp.curApp().getUserPropValue("SAVEPWD")));
        lastCacheUpId = TypeUtil.ObjectToInt(NetUserApp.curApp().getSharePrefParamValue("lastCacheUpId", "0"));

        itemId = 1;
        cacheExpireTm = 0;
    }

    @Override
    public String getDataUrl() {
        String theUrl = NetUserApp.curApp().getCtServerUrl() + NetUserApp.curApp().getCtSignOnUrl();
        theUrl += "&cvId=" + Integer.toString(this.cvId);
        theUrl += "&itemId=1";
        theUrl += "&rememberMe=1";
        theUrl += "&m=2";
        // This was read once in init, so the request sends the value stored when the helper was
        // set up.
        theUrl += "&lastupid=" + Integer.toString(lastCacheUpId);

        // The credentials and the token go in the request body, not in the URL. The token is sent
        // even when it is unset; NetUtil.urlEncode accepts null.
        postParams = new HashMap<String, Object>();
        postParams.put("username", this.userName);
        postParams.put("password", this.password);
        postParams.put("token", token);

        // 附加时间戳
        theUrl = theUrl + "&tk=" + Long.toString(System.currentTimeMillis());
        return theUrl;
    }

    public static void callLogin(final Activity theActivity, String userName, String password, String token, boolean isSavePwd,
                                 final OnCvDataEvent cvtEvt) {
        CtAutoLoginHelper.stopAutoLogin(); // 主动调用登录时关闭自动登录

        final CtLoginHelper loginHelper = new CtLoginHelper();
        loginHelper.init(theActivity);
        loginHelper.doCallLogin(theActivity, userName, password, token, isSavePwd, cvtEvt);
    }

    public void doCallLogin(Activity theActivity, String userName, String password, String token, boolean isSavePwd,
                            OnCvDataEvent cvtEvt) {
        // The check runs only when the app's checkEmulator flag is set. On an emulator the method
        // returns after the toast, so no request is made and cvtEvt is never called.
        if (UserApp.curApp().checkEmulator && UserApp.curApp().isEmulator(theActivity)) {
            UserApp.showToast("不支持的设备，无法登录");
            return;
        }

        // 清除上次登录信息
        NetUserApp.curApp().initDefUserProps();
        NetUserApp.curApp().saveUserInfo();
        NetUserApp.curApp().setSharePrefParamValue("lastPassword", "");

        this.userName = userName;
        this.token = token;

        try {
            // With the LOGIN_BY_CLIENT token the password becomes that marker too, and
            // parseJsonData stores the marker as PASSWORD when savePwd is on.
            if (LOGIN_BY_CLIENT.equals(token)) {
                this.password = LOGIN_BY_CLIENT;
            } else {
                this.password = EncryptUtil.encryptLoginPass(password);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any encryption failure becomes an AppRuntimeException thrown before loadData, so no
            // request is sent.
            throw new AppRuntimeException("信息加密失败");
        }

        this.savePwd = isSavePwd;

        // The event and loading message are set before loadData starts the request.
        this.setCvtDataEvt(cvtEvt);
        loadingMessage = "正在登录...";

        this.loadData(itemId);
    }

    @Override
    public void parseJsonData(JSONObject jsonObj) throws JSONException {
        super.parseJsonData(jsonObj);

        // dataMap is filled by super.parseJsonData, so that call has to come first.
        Map<String, Object> userInfo = TypeCasts.CastToMap_SO(dataMap.get("USERINFO"));
        String sessionId = TypeUtil.ObjectToString(dataMap.get("USESSIONID"));

        // A missing USERINFO or an empty USERNAME throws before anything is stored, so the
        // logged-in flag is not set for such a reply.
        if (userInfo == null) {
            throw new AppRuntimeException("获取用户信息失败");
        }

        this.userName = (String) userInfo.get("USERNAME");

        if (this.userName == null || this.userName.length() == 0) {
            throw new AppRuntimeException("获取用户信息失败.");
        }
        Map<String, Object> userProps = NetUserApp.curApp().getUserProps();
        // Server fields overwrite existing props that have the same key.
        userProps.putAll(userInfo); // 将取到的用户信息放入用户信息表之中
        // The value kept is the encrypted password from doCallLogin, not the plain text.
        if (savePwd) {
            userProps.put("PASSWORD", this.password);
            NetUserApp.curApp().setSharePrefParamValue("lastPassword", this.password);
            userProps.put("SAVEPWD", "1");
        } else {
            userProps.put("PASSWORD", "");
            NetUserApp.curApp().setSharePrefParamValue("lastPassword", "");
            userProps.put("SAVEPWD", "0");
        }
        NetUserApp.curApp().usessionId = sessionId;
        NetUserApp.curApp().setIsLoggedIn(true);
        NetUserApp.curApp().saveUserInfo();

        List<Map<String, Object>> cacheUpRecs = TypeCasts.CastToList_SO(dataMap.get("CACHEUPREC"));
        checkCacheUpdate(cacheUpRecs);

        // Client-side logins store an empty lastUserName instead of the name.
        if (!LOGIN_BY_CLIENT.equals(token))
            NetUserApp.curApp().setSharePrefParamValue("lastUserName", this.userName);
        else
            NetUserApp.curApp().setSharePrefParamValue("lastUserName", "");
    }

    /**
     * Clears local caches named by server update records and raises the stored lastCacheUpId.
     * Records are handled in list order. Type CV drops the cache for UPITEMID. Type TABLE clears
     * the table named by UPTABLE, or by PARAM1 when UPTABLE is empty, and drops the table when
     * PARAM2 is "droptable=YES". Other types only count toward the highest ID.
     */
    public static void checkCacheUpdate(List<Map<String, Object>> cacheUpRecs) {
        if (cacheUpRecs == null || cacheUpRecs.size() == 0)
            return;

        int lastCacheUpId = TypeUtil.ObjectToInt(NetUserApp.curApp().getSharePrefParamValue("lastCacheUpId", "0"));
        int maxCacheUpId = 0;

        for (Map<String, Object> cacheUpRec : cacheUpRecs) {
            int upId = TypeUtil.ObjectToInt(cacheUpRec.get("ID"));
            String upType = TypeUtil.ObjectToString(cacheUpRec.get("UPTYPE"));
            int upItemId = TypeUtil.ObjectToInt(cacheUpRec.get("UPITEMID"));
            String upTable = TypeUtil.ObjectToString(cacheUpRec.get("UPTABLE"));
            String param1 = TypeUtil.ObjectToString(cacheUpRec.get("PARAM1"));
            String param2 = TypeUtil.ObjectToString(cacheUpRec.get("PARAM2"));

            if (upId > maxCacheUpId)
                maxCacheUpId = upId;

            // 仅处理CV和TABLE两种更新类型
            if ("CV".equals(upType)) {
                CvHelper.removeCacheOfCvId(upItemId);
            } else if ("TABLE".equals(upType)) {
                String realTableName = null;

                if (upTable != null && upTable.length() > 0)
                    realTableName = upTable;
                else if (param1 != null && param1.length() > 0)
                    realTableName = param1;

                if (realTableName != null && realTableName.length() > 0) {
                    if ("droptable=YES".equals(param2)) {
                        NetUserApp.curApp().executeCacheUrl("sqldb://" + realTableName + "/clear?droptable=YES");
                    } else {
                        NetUserApp.curApp().executeCacheUrl("sqldb://" + realTableName + "/clear");
                    }
                }

            }
        }

        // The stored ID only moves up. With a stored 6 and records 5 and 8 it becomes 8, while
        // records 3 and 4 leave it at 6. Records below the stored value are still applied.
        if (maxCacheUpId > lastCacheUpId)
            NetUserApp.curApp().setSharePrefParamValue("lastCacheUpId", Integer.toString(maxCacheUpId));
    }
}
