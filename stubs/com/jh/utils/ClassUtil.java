// Stand-in for the ad SDK's helpers, which can not be had here: URL encoding of a value.
package com.jh.utils;

import java.net.URLEncoder;

public class ClassUtil {
	public static String toURLEncoded(String text) {
		if (text == null)
			return "";
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
