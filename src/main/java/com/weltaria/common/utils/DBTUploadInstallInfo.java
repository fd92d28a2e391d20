/*
 * Reports this install to installInfo.do once per completion flag. upload returns early if the
 * shared preference flag is "1". Otherwise it posts on the app thread pool and sets the flag only
 * after the request succeeds. A failure is only logged, so a later upload tries again.
 */
package com.weltaria.common.utils;

import android.content.Context;

import com.weltaria.common.UserApp;
import com.weltaria.common.net.NetUserApp;
import com.weltaria.common.net.NetUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the app server's installInfo.do about this install once: the plain upload once per
 * install, a delayed one once per key, with its extra parameters.
 */
public class DBTUploadInstallInfo {
	private final Context context;
	private final boolean delay;
	private final String key;

	public DBTUploadInstallInfo(Context context, boolean delay, String key) {
		this.context = context;
		this.delay = delay;
		this.key = key;
	}

	/**
	 * Without delay the flag name ignores the key. With delay, key "x" gives
	 * "install_info_uploaded_x".
	 */
	String doneKey() {
		return "install_info_uploaded" + (delay ? "_" + key : "");
	}

	public void upload(final HashMap<String, Object> uparams) {
		if ("1".equals(UserApp.getSharePrefParamValue(context, doneKey(), "")))
			return;
		UserApp.curApp().getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				NetUserApp app = NetUserApp.curApp();
				Map<String, Object> params = new HashMap<String, Object>();
				if (uparams != null)
					params.putAll(uparams);
				// The fixed fields are put after the caller's, so they replace any caller entries
				// with the same names. The map is never empty, so getUrlData sends it as a POST.
				params.put("key", key);
				params.put("deviceId", UserApp.getDeviceId(false));
				params.put("pkg", app.getPackageName());
				params.put("appVer", UserApp.getVersionName(null));
				params.put("chnl", UserApp.getAppChannelStatic());
				try {
					NetUtil.getUrlData(app.getServerUrl() + "installInfo.do", params, app);
					UserApp.setSharePrefParamValue(context, doneKey(), "1");
				} catch (Exception e) {
					UserApp.LogD("安装信息上报失败：" + e.getMessage());
				}
			}
		});
	}
}
