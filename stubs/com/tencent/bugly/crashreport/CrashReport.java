// Stand-in for the Bugly crash-reporting SDK, which can not be had here: it takes the app's
// settings and reports nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
	public static void setUserId(String userId) {
	}

	public static class UserStrategy {
		public UserStrategy(Context ctx) {
		}

		public void setAppChannel(String channel) {
		}
	}
}
