/*
 * Checks whether a named asset exists by opening it and closing the stream, giving false on any
 * failure.
 */
package com.weltaria.common.utils;

import android.content.Context;

import java.io.InputStream;

public class FilesUtil {

	public static boolean assetFileExists(Context ctx, String fileName) {
		try {
			InputStream is = ctx.getAssets().open(fileName);
			is.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
