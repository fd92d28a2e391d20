// Stand-in for the ad SDK's helpers, which can not be had here: URL encoding of a value.
package com.jh.utils;

import com.weltaria.common.net.NetUtil;

public class ClassUtil {
	public static String toURLEncoded(String text) {
		return NetUtil.urlEncode(text);
	}
}
