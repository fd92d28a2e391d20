// Stand-in for the Umeng SDK's channel store, which can not be had here: it keeps the channel
// that was set for the app.
package com.umeng.commonsdk.utils;

import android.content.Context;

public class UMUtils {
	public static String getChannel(Context ctx) {
		return ctx.getSharedPreferences("umeng_stand_in", 0).getString("channel", "");
	}

	public static void setChannel(Context ctx, String channel) {
		ctx.getSharedPreferences("umeng_stand_in", 0).edit().putString("channel", channel).commit();
	}
}
