// Stand-in for the ad SDK's logger, which can not be had here: debug lines go to the app log.
package com.jh.utils;

import com.weltaria.common.UserApp;

public class DAULogger {
	public static void LogDByDebug(String msg) {
		UserApp.LogD("DAU", msg);
	}
}
