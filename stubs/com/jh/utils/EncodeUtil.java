// Stand-in for the ad SDK's encoding helpers, which can not be had here: plain standard Base64
// and nothing more.
package com.jh.utils;

import android.util.Base64;

public class EncodeUtil {
	public static String getBase64Decode(String text) {
		return new String(Base64.decode(text, Base64.DEFAULT));
	}
}
