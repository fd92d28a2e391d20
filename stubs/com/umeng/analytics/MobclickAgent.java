// Stand-in for the Umeng analytics SDK, which can not be had here: it takes the calls the app
// makes and sends nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public enum EScenarioType {E_UM_NORMAL, E_UM_GAME}

	public static void setScenarioType(Context ctx, EScenarioType type) {
	}

	public static void openActivityDurationTrack(boolean enable) {
	}

	public static void setSessionContinueMillis(long ms) {
	}

	public static void onResume(Context ctx) {
	}

	public static void onPause(Context ctx) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void reportError(Context ctx, String error) {
	}

	public static void onKillProcess(Context ctx) {
	}
}
