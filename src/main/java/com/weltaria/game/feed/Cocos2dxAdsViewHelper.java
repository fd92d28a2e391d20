package com.weltaria.game.feed;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.weltaria.common.utils.CommonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The rectangles and colours that the game gives for the parts of a feed ad in its ad view.
 * V* keys name a part: N a rectangle, BC a background colour, C a text colour.
 */
public class Cocos2dxAdsViewHelper {
	/**
	 * These numbers are the keys the game sends for each part, so they must stay as they are.
	 */
	public static final int VNPicture = 0;
	public static final int VBCAction = 1;
	public static final int VCAction = 2;
	public static final int VCTitle = 3;

	/**
	 * Rectangles of the ad's parts in pixels: {left, top, width, height}; a part with no
	 * rectangle fills the ad view.
	 */
	public static class GameRectUtils {
		final Map<Integer, int[]> rects = new HashMap<Integer, int[]>();

		public void setAdsViewRect(int key, int left, int top, int width, int height) {
			// A later call for the same key replaces the rectangle.
			rects.put(key, new int[]{left, top, width, height});
		}

		public FrameLayout.LayoutParams getAdsViewLayoutParams(int key) {
			int[] r = rects.get(key);
			if (r == null)
				return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			// Width and height come from r[2] and r[3]; left and top become margins, which place
			// the part only in a parent that honours them.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(r[2], r[3]);
			lp.leftMargin = r[0];
			lp.topMargin = r[1];
			return lp;
		}

		/** A 40 dp icon at the bottom left. */
		public FrameLayout.LayoutParams getIconLayout(Context ctx) {
			int size = CommonUtil.dip2px(ctx, 40f);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
			lp.gravity = android.view.Gravity.BOTTOM | android.view.Gravity.LEFT;
			return lp;
		}

		/** The action button at the bottom right, a third of the picture wide. */
		public FrameLayout.LayoutParams getActionLayout() {
			int[] r = rects.get(VNPicture);
			// With a 600 px wide picture the button is 200 px; with no picture rectangle it is 240
			// px.
			int width = r == null ? 240 : r[2] / 3;
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = android.view.Gravity.BOTTOM | android.view.Gravity.RIGHT;
			return lp;
		}

		/** The title between the icon and the action button, on the upper bottom line. */
		public FrameLayout.LayoutParams getTitleLayout(Context ctx, int iconWidth, int actionWidth) {
			return textLayout(ctx, iconWidth, actionWidth, 20f);
		}

		/** The subtitle between the icon and the action button, on the lowest line. */
		public FrameLayout.LayoutParams getSubTitleLayout(Context ctx, int iconWidth, int actionWidth) {
			return textLayout(ctx, iconWidth, actionWidth, 0f);
		}

		static FrameLayout.LayoutParams textLayout(Context ctx, int iconWidth, int actionWidth, float bottomDp) {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = android.view.Gravity.BOTTOM;
			// The margins keep the text clear of the icon on the left and the button on the right.
			lp.leftMargin = iconWidth;
			lp.rightMargin = actionWidth;
			// 20 dp lifts the title above the subtitle's line; 0 puts the subtitle at the very
			// bottom.
			lp.bottomMargin = CommonUtil.dip2px(ctx, bottomDp);
			return lp;
		}
	}

	/**
	 * Colours of the ad's parts; a part with no colour is white text on blue.
	 */
	public static class GameColorUtil {
		final Map<Integer, Integer> colors = new HashMap<Integer, Integer>();

		public void setAdsViewColor(int key, int color) {
			colors.put(key, color);
		}

		public int getAdsViewRect(int key) {
			Integer c = colors.get(key);
			if (c != null)
				return c;
			// Only the action background defaults to blue; every other part, the text colours
			// included, defaults to white.
			return key == VBCAction ? Color.rgb(0x1E, 0x88, 0xE5) : Color.WHITE;
		}
	}
}
