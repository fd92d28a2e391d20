package com.weltaria.common.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * Turns Chinese titles into the plain pinyin that view and layout names are built from.
 */
public class HanziToPinyin {

	/**
	 * Each Chinese character becomes its first reading in lower case without tone; other
	 * characters stay as they are. null stays null.
	 */
	public static String getPinYin(String text) {
		if (text == null)
			return null;
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so every reading holds only plain letters.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] py = null;
			try {
				// Characters that are not Chinese give null here, and the check below keeps them
				// as they are.
				py = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
				// not a character pinyin4j knows
			}
			if (py != null && py.length > 0)
				sb.append(py[0]);
			else
				sb.append(c);
		}
		return sb.toString();
	}
}
