/*
 * Keeps online parameters in a shared preference. updateOnlineConfig requests onlineConfig.do for
 * this package, version and channel on the app's thread pool, and stores the reply.
 * getConfigParams parses the stored text on every call. Until a fetch succeeds it reads "{}", so
 * every key gives "".
 */
package com.weltaria.common.onlineconfig;

import android.content.Context;

import com.weltaria.common.UserApp;
import com.weltaria.common.net.NetUserApp;
import com.weltaria.common.net.NetUtil;

import org.json.JSONObject;

/**
 * Online parameters: updateOnlineConfig fetches the app server's onlineConfig.do on a pool
 * thread and keeps its JSON; getConfigParams reads the kept values, "" for a missing key.
 */
public class DBTOnlineConfigAgent {
	static final String PREF_KEY = "online_config";
	private static DBTOnlineConfigAgent instance;

	public static synchronized DBTOnlineConfigAgent init(Context context) {
		if (instance == null)
			instance = new DBTOnlineConfigAgent();
		return instance;
	}

	public void updateOnlineConfig() {
		UserApp.curApp().getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				NetUserApp app = NetUserApp.curApp();
				try {
					String text = NetUtil.getUrlData(app.getServerUrl() + "onlineConfig.do?pkg=" + app.getPackageName()
							+ "&ver=" + UserApp.getVersionName(null) + "&chnl=" + UserApp.getAppChannelStatic(), null, app);
					// Parsed only as a check: a reply that is not a JSON object throws here. The
					// error is logged, and the previously stored config stays.
					new JSONObject(text);
					app.setSharePrefParamValue(PREF_KEY, text);
				} catch (Exception e) {
					UserApp.LogD("在线参数获取失败：" + e.getMessage());
				}
			}
		});
	}

	public static String getConfigParams(String key) {
		try {
			// A missing key, or stored text that fails to parse, both yield "".
			return new JSONObject(UserApp.curApp().getSharePrefParamValue(PREF_KEY, "{}")).optString(key, "");
		} catch (Exception e) {
			return "";
		}
	}
}
