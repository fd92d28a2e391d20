package com.weltaria.common.utils;

import java.security.MessageDigest;

public class EncryptUtil {

	/**
	 * Lower-case hex MD5 of the UTF-8 text; null when the digest is not available.
	 */
	public static String getMD5String(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			// A null text also ends here, through the NullPointerException of getBytes, and gives
			// null.
			return null;
		}
	}

	/**
	 * The password as the server checks it at sign-on: its MD5, never the plain text.
	 */
	public static String encryptLoginPass(String password) {
		return getMD5String(password);
	}
}
