package com.weltaria.game;

import android.content.Context;

/**
 * Pages of the game: the privacy policy shipped in the assets.
 */
public class GameActHelper {

	public static String getPolicyUrl(Context ctx) {
		return "file:///android_asset/policy.html";
	}
}
