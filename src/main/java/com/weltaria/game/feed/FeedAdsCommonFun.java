package com.weltaria.game.feed;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Shared drawing of the feed ad views.
 */
public class FeedAdsCommonFun {

	/**
	 * The action button's background: a rounded rectangle of the given colour.
	 */
	public static Drawable getActionBackground(int color) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		// The radius is in pixels, not dp, so the corners look smaller on denser screens.
		drawable.setCornerRadius(12);
		return drawable;
	}
}
