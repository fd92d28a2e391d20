// Stand-in for the Bugly crash-reporting SDK, which can not be had here: it takes the app's init
// and reports nothing.
package com.tencent.bugly;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

public class Bugly {
	public static void init(Context ctx, String appId, boolean debug, CrashReport.UserStrategy strategy) {
	}
}
