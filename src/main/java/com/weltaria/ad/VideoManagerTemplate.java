package com.weltaria.ad;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * The video module's manager, com.weltaria.ad.VideoManager, found by reflection; null when the
 * app has no video module. Its methods are the module's to fill.
 */
public class VideoManagerTemplate {

	public static VideoManagerTemplate getInstance() {
		try {
			// Callers must handle null: failing to find, call or cast the module's getInstance all
			// return null.
			Method instance = Class.forName("com.weltaria.ad.VideoManager").getMethod("getInstance");
			return (VideoManagerTemplate) instance.invoke(null);
		} catch (Exception e) {
			return null;
		}
	}

	public void initVideo(Context context) {
	}

	public void showVideo(Context context, int flag) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestory() {
	}
}
