package com.weltaria.ad;

/**
 * The constants a game gives the SDK, as tests set them; a field left out reads as its default.
 */
public class AdsConstant {
	public static String LoginType = "";
	public static int AppLocation = 0;
	/**
	 * Tests change these; AdsTest's tearDown puts AppLocation and NoSplash back.
	 */
	public static Boolean NoSplash = false;
	public static String BUGLY_ID = "weltaria-test";
}
