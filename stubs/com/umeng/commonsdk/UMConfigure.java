// Stand-in for the Umeng common SDK, which can not be had here: it takes the calls the app makes
// and sends nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
	public static final int DEVICE_TYPE_PHONE = 1;

	public static void setLogEnabled(boolean enable) {
	}

	public static void setEncryptEnabled(boolean enable) {
	}

	public static void init(Context ctx, String appKey, String channel, int deviceType, String pushSecret) {
	}
}
