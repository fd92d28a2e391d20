package com.weltaria.ad;

import android.content.Context;

import com.weltaria.common.BaseActivityHelper;

/**
 * Ad events sent to the statistics, one event id per ad type and kind, with the position as
 * label: ad_insert_all, ad_insert_select, ad_insert_nonet, ad_insert_nonet_permission, ...
 */
public class AdsAnalytics {

	static void send(Context ctx, AdsManagerTemplate.ADSTYPE type, String kind, String game) {
		// The event id joins "ad_", the lower-cased type name and the kind. A type named INSERT
		// with kind "nonet" gives "ad_insert_nonet", and the game is the label.
		BaseActivityHelper.onEvent(ctx, "ad_" + type.name().toLowerCase() + "_" + kind, game);
	}

	public static void EventAdsAnalyticsAll(Context ctx, AdsManagerTemplate.ADSTYPE type, String game) {
		send(ctx, type, "all", game);
	}

	public static void EventAdsAnalyticsSelect(Context ctx, AdsManagerTemplate.ADSTYPE type, String game) {
		send(ctx, type, "select", game);
	}

	public static void EventAdsAnalyticsNoNet(Context ctx, AdsManagerTemplate.ADSTYPE type, String game) {
		send(ctx, type, "nonet", game);
	}

	public static void EventAdsAnalyticsNoNetPermission(Context ctx, AdsManagerTemplate.ADSTYPE type, String game) {
		send(ctx, type, "nonet_permission", game);
	}
}
