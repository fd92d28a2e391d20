package com.weltaria.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Conversions of the loosely typed values that the server data and the views hand around.
 */
public class TypeUtil {

	/**
	 * null stays null; anything else is its string form.
	 */
	public static String ObjectToString(Object obj) {
		return obj == null ? null : obj.toString();
	}

	/**
	 * null, blank and unparsable values give 0; "5.7" gives 5.
	 */
	public static int ObjectToInt(Object obj) {
		// The cast keeps the low 32 bits, so a value beyond the int range wraps.
		return (int) ObjectToLongDef(obj, 0L);
	}

	public static long ObjectToLong(Object obj) {
		return ObjectToLongDef(obj, 0L);
	}

	public static long ObjectToLongDef(Object obj, long defValue) {
		if (obj instanceof Number)
			return ((Number) obj).longValue();
		if (obj == null)
			return defValue;
		String s = obj.toString().trim();
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			try {
				// Reached for text such as "5.7" or "1e3"; the cast cuts toward zero, turns NaN
				// into 0 and clamps values beyond the long range.
				return (long) Double.parseDouble(s);
			} catch (NumberFormatException e2) {
				return defValue;
			}
		}
	}

	/**
	 * null gives 0; a value that is not a number throws NumberFormatException, which lets a
	 * caller fall back to comparing text.
	 */
	public static double ObjectToDouble(Object obj) {
		if (obj instanceof Number)
			return ((Number) obj).doubleValue();
		if (obj == null)
			return 0;
		return Double.parseDouble(obj.toString().trim());
	}

	public static boolean ObjectToBoolean(Object obj) {
		if (obj instanceof Boolean)
			return (Boolean) obj;
		String s = ObjectToString(obj);
		// Only "true" in any case and "1" count; null, "yes" and "0" give false.
		return "true".equalsIgnoreCase(s) || "1".equals(s);
	}

	public static String formatDate(Date date, String format) {
		if (date == null)
			return "";
		// A new formatter on each call, as SimpleDateFormat is not thread-safe; Locale.ENGLISH
		// keeps digits and names the same on every device.
		return new SimpleDateFormat(format, Locale.ENGLISH).format(date);
	}

	public static String getCurDateStr() {
		return formatDate(new Date(), "yyyy-MM-dd");
	}

	public static String getCurTimeStr() {
		return formatDate(new Date(), "HH:mm:ss");
	}

	public static String getCurDateTimeStr() {
		return formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
	}

	public static class DateTimeConverter {
		/**
		 * parse need not use the whole text, so the longer forms must come first: "yyyy-MM-dd"
		 * would take "2020-01-02 10:11:12" and drop the time.
		 */
		static final String[] FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss",
				"yyyy/MM/dd", "HH:mm:ss"};

		/**
		 * Tries the usual date and time forms in turn; null when none fits.
		 */
		public static Date StrToDateTime(String text) {
			if (text == null)
				return null;
			for (String format : FORMATS) {
				SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
				// Non-lenient parsing rejects a month 13 instead of rolling it into the next year.
				sdf.setLenient(false);
				try {
					return sdf.parse(text.trim());
				} catch (ParseException e) {
					// next form
				}
			}
			return null;
		}
	}
}
