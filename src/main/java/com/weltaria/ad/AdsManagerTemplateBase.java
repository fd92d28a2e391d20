package com.weltaria.ad;

import android.content.Context;

import com.weltaria.common.ContantReader;
import com.weltaria.common.UserApp;

/**
 * The switches of the ad template, read from the app's AdsConstant (NoBanner, NoInterstitial,
 * NoSplash, AllowShowVideo, InterstitialDelaySeconds), and the time the ads were started.
 */
public class AdsManagerTemplateBase {
	static final String INIT_TIME_KEY = "ads_init_time";

	public boolean isNoBanner() {
		return ContantReader.getAdsContantValueBool("NoBanner", false);
	}

	public boolean isNoInterstitial() {
		return ContantReader.getAdsContantValueBool("NoInterstitial", false);
	}

	public boolean isNoSplash() {
		return ContantReader.getAdsContantValueBool("NoSplash", false);
	}

	public boolean isAllowShowVideo() {
		return ContantReader.getAdsContantValueBool("AllowShowVideo", true);
	}

	public void saveInitTime(Context context) {
		UserApp.setSharePrefParamValue(context, INIT_TIME_KEY, Long.toString(System.currentTimeMillis()));
	}

	/**
	 * An interstitial may show once InterstitialDelaySeconds have passed since the ads started.
	 */
	public boolean canShowIntertitial(Context context, String game) {
		// With no saved start time, the default "0" makes the elapsed time the whole clock value,
		// so any delay has passed.
		long initTime = Long.parseLong(UserApp.getSharePrefParamValue(context, INIT_TIME_KEY, "0"));
		// The 1000L does the multiplication in long milliseconds: 30 seconds gives 30000. The
		// default 0 sets no wait.
		long delay = ContantReader.getAdsContantValueInt("InterstitialDelaySeconds", 0) * 1000L;
		return System.currentTimeMillis() - initTime >= delay;
	}

	public static void showInterstitialStatic(String game) {
		// This goes straight to showInterstitialAtOnce and does not check canShowIntertitial.
		AdsManagerTemplate.getInstance().showInterstitialAtOnce(game);
	}
}
