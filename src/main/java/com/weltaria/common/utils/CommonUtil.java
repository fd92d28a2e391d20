package com.weltaria.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CommonUtil {

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 10 dp at density 1.5 is 15 px, and 3 dp gives
		// 4.5, which becomes 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/**
	 * The first IPv4 address of an interface that is up and not loopback; "" when there is none.
	 */
	public static String getLocalIpAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!ni.isUp() || ni.isLoopback())
					continue;
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					// Four address bytes mean IPv4; IPv6 addresses have 16.
					if (addr.getAddress().length == 4)
						return addr.getHostAddress();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String date2TimeStamp(long timeMs, String format, TimeZone zone) {
		// Locale.ENGLISH keeps month names and digits the same whatever the device's language.
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
		sdf.setTimeZone(zone);
		return sdf.format(new Date(timeMs));
	}

	/**
	 * Calendar days from one time to a later one in the device's zone: 23:59 to 00:01 the next
	 * morning is 1 day.
	 */
	public static int getIntervalDay(long fromMs, long toMs) {
		// Both days are taken at noon and the gap is rounded, so a 23- or 25-hour day still counts
		// as 1. An earlier toMs gives a negative count.
		return (int) Math.round((startOfDay(toMs) - startOfDay(fromMs)) / (24 * 3600 * 1000.0));
	}

	private static long startOfDay(long timeMs) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeMs);
		cal.set(Calendar.HOUR_OF_DAY, 12); // noon, so a daylight-saving shift never moves the day
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	/**
	 * Loads a native library of the app; throws UnsatisfiedLinkError when it cannot be loaded.
	 */
	public static boolean loadArmV7Library(Context context, String libName) {
		// The name comes without the lib prefix and the .so suffix. This never returns false; a
		// failure throws instead.
		System.loadLibrary(libName);
		return true;
	}
}
