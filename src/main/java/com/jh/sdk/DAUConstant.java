/*
 * Builds the query string describing the app, device and ad slot for ad reporting, and sends
 * signed reports on a background thread pool. getParam first calls setParam to refresh the fields
 * of the shared singleton, then joins them with the ad-zone type, platform id and ad-zone id.
 * reportSever appends an MD5 sign to such a string and hands it to NetUtil off the calling thread.
 */
package com.jh.sdk;

import android.os.Build;
import android.text.TextUtils;

import com.jh.utils.ClassUtil;
import com.jh.utils.EncodeUtil;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.net.NetUtil;
import com.weltaria.common.utils.AdvertisingId;
import com.weltaria.common.utils.EncryptUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DAUConstant {
	private String appId;
	private String appVer;
	private String osVer;
	private String pkg;
	private String chnl;
	private String chnl_ab;
	private String deviceId;
	/**
	 * Created in the constructor; it has package visibility, so reportSever re-creates it if it
	 * was cleared.
	 */
	ExecutorService service;
	private String insver;
	private String isbroken;
	private String moreParam;
	private String upVer;
	public static String UP_VER = "2.3";
	private String afId;
	private String media;
	private String camp;
	private String siteId;
	private String gaid;

	/**
	 * volatile so the double-checked locking in getInstance never hands out a partly built object.
	 */
	static volatile DAUConstant instance;

	/**
	 * Public, so calling new here bypasses the singleton, and each such object gets its own pool.
	 */
	public DAUConstant() {
		service = Executors.newCachedThreadPool();
	}

	/**
	 * The outer check skips the lock once the instance exists; the inner check stops two racing
	 * threads from each creating one.
	 */
	public static DAUConstant getInstance() {
		if (instance == null) {
			synchronized (DAUConstant.class) {
				if (instance == null) {
					instance = new DAUConstant();
				}
			}
		}
		return instance;
	}

	public static final double SDK_VER = 5.21;

	/**
	 * Stored encoded; reportSever passes it through EncodeUtil.getBase64Decode on every send,
	 * together with the ip and port below.
	 */
	public static final String Reprot_Server_Domain = "uNmL55WYtJXZoR3bn9GduAXdzRWY";

	public static final String Reprot_Server_Ip = "203.0.113.10";

	public static final int Reprot_Server_Port = 7001;

	/**
	 * Returns at once; any exception in the send is only printed, so the caller never learns of a
	 * failure.
	 */
	public void reportSever(final String param) {
		if (service == null) {
			service = Executors.newCachedThreadPool();
		}
		service.execute(new Runnable() {
			public void run() {
				try {
					// The sign is taken over param exactly as given and lowercased, then sent as
					// the last field, "&sign=".
					String sign = EncryptUtil.getMD5String(param);
					NetUtil.sendDataByDbtClient(param + "&sign=" + sign.toLowerCase(),
							EncodeUtil.getBase64Decode(Reprot_Server_Domain), Reprot_Server_Ip, Reprot_Server_Port);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void setParam() {
		// Device and app fields are collected only while UserApp has a current app and the cached
		// appId is empty or differs from DAUAdzManager's, so they are gathered once per app id.
		if (UserApp.curApp() != null
				&& (TextUtils.isEmpty(appId) || !TextUtils.equals(appId, DAUAdzManager.getInstance().appId))) {
			appId = DAUAdzManager.getInstance().appId;
			appVer = UserApp.getVersionName(null);
			osVer = String.valueOf(Build.VERSION.SDK_INT);
			pkg = UserApp.getAppPkgName(null);
			chnl_ab = UserApp.curApp().getUmengChannel();
			insver = BaseActivityHelper.getInstallVersion(UserApp.curApp());
			deviceId = UserApp.getDeviceId(false);
			// Flags a rooted system as "1", otherwise "0".
			if (UserApp.isRootSystem()) {
				isbroken = String.valueOf(1);
			} else {
				isbroken = String.valueOf(0);
			}
			// Starts with "&" so getParam can splice it in directly; only the model is
			// URL-encoded, and idfa, idfv and ouid are sent empty.
			moreParam = "&aid=" + UserApp.getAndroidId() + "&model=" + ClassUtil.toURLEncoded(UserApp.getMode())
					+ "&imei=" + UserApp.getIMEI() + "&imsi=" + UserApp.getIMSI() + "&idfa=&idfv=&ouid="
					+ "&mac=" + UserApp.getLocalMacAddress(UserApp.curApp());
			upVer = UP_VER;
		}
		// These run on every call, so the channel with its AB suffix, the attribution fields and
		// gaid track current values even when appId is unchanged.
		chnl = UserApp.getAppChannelStatic() + DAUAdzManager.getInstance().chanl_TestAB;
		// appsflyer
		afId = UserApp.getAppsflyerId();
		media = UserApp.getAppsflyerMedia();
		camp = UserApp.getAppsflyerCamp();
		siteId = UserApp.getAppsflyerSetid();
		
		gaid =AdvertisingId.getIntance(UserApp.curApp()).getGAID();
	}

	/**
	 * Values are not URL-encoded, and a null field appears as the text "null"; e.g. adzType 1,
	 * plat 2, adzId "x" yields
	 * "appVer=...&adzType=1&osVer=...&platformId=2&adzId=x&devType=1&...".
	 */
	public String getParam(int adzType, int plat, String adzId) {
		DAUConstant.getInstance().setParam();
		// The extra device fields are included only when adsUpMoreDtl is exactly "1"; this local
		// moreParam shadows the field.
		boolean isAdsUpMoreDtl = TextUtils.equals(DAUAdzManager.getInstance().adsUpMoreDtl, "1");
		String moreParam = isAdsUpMoreDtl ? DAUConstant.getInstance().moreParam : "";
		String param = "appVer=" + DAUConstant.getInstance().appVer + "&adzType=" + adzType + "&osVer="
				+ DAUConstant.getInstance().osVer + "&platformId=" + plat + "&adzId=" + adzId + "&devType=1" + "&appId="
				+ DAUConstant.getInstance().appId + "&pkg=" + DAUConstant.getInstance().pkg + "&chnl="
				+ DAUConstant.getInstance().chnl + "&deviceId=" + DAUConstant.getInstance().deviceId + "&isbroken="
				+ DAUConstant.getInstance().isbroken

				+ moreParam

				+ "&upVer=" + DAUConstant.getInstance().upVer + "&tchnl=" + DAUConstant.getInstance().chnl_ab
				+ "&insver=" + DAUConstant.getInstance().insver + "&afId=" + afId + "&media=" + media + "&camp=" + camp
				+ "&siteId=" + siteId+"&gaid=" + gaid;
		return param;
	}
}
