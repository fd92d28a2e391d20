package com.weltaria.common;

/**
 * Publishing channels and the package of each channel's app store, index for index.
 */
public class Constant {
	/**
	 * The two arrays are matched by index, so a new channel needs its store package at the same
	 * position.
	 */
	public static final String[] PUB_CHANNEL_TAGS = {"huawei", "xiaomi", "oppo", "vivo", "meizu", "tencent", "baidu", "360"};
	public static final String[] PUB_CHANNEL_APPS = {"com.huawei.appmarket", "com.xiaomi.market", "com.oppo.market",
			"com.bbk.appstore", "com.meizu.mstore", "com.tencent.android.qqdownloader", "com.baidu.appsearch",
			"com.qihoo.appstore"};
}
