// Stand-in for the Umeng game analytics SDK, which can not be had here: it takes the calls the
// app makes and sends nothing.
package com.umeng.analytics.game;

import android.content.Context;

public class UMGameAgent {
	public static void init(Context ctx) {
	}

	public static void onResume(Context ctx) {
	}

	public static void onPause(Context ctx) {
	}

	public static void startLevel(String level) {
	}

	public static void failLevel(String level) {
	}

	public static void finishLevel(String level) {
	}

	public static void buy(String item, int amount, double price) {
	}
}
