package com.weltaria.game.feed.show;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.weltaria.ad.AdsManagerTemplate;
import com.weltaria.ad.FeedAdsInfo;
import com.weltaria.game.feed.Cocos2dxAdsViewHelper;

/**
 * Lays out one feed ad in the game's ad view: show() picks the layout for the slot kind, and a
 * click on the ad's view is reported to the ad manager.
 */
public abstract class BaseController {
	public static final int SLOT_NEW_BIG = 1;
	public static final int SLOT_OLD_BIG = 2;
	public static final int SLOT_SMALL = 3;
	public static final int SLOT_SMALL_VIDEO = 4;

	protected String TAG = "DBT-FeedAds";
	protected Context ctx;
	protected RelativeLayout cocos2dxAdsView;
	protected FeedAdsInfo info;
	protected Cocos2dxAdsViewHelper.GameRectUtils gameRectUtils;
	protected Cocos2dxAdsViewHelper.GameColorUtil gameColorUtil;

	public void show(Context ctx, RelativeLayout adsView, FeedAdsInfo info, int slotKind,
					 Cocos2dxAdsViewHelper.GameRectUtils rectUtils, Cocos2dxAdsViewHelper.GameColorUtil colorUtil) {
		// The fields are set before dispatch, as the show methods of the subclasses read them.
		this.ctx = ctx;
		this.cocos2dxAdsView = adsView;
		this.info = info;
		this.gameRectUtils = rectUtils;
		this.gameColorUtil = colorUtil;
		// Any other slot kind draws nothing, though the fields are still replaced.
		if (slotKind == SLOT_NEW_BIG)
			showNewBigAds();
		else if (slotKind == SLOT_OLD_BIG)
			showOldBigAds();
		else if (slotKind == SLOT_SMALL)
			showSmallAds();
		else if (slotKind == SLOT_SMALL_VIDEO)
			showSmallVideoAds();
	}

	protected abstract void showNewBigAds();

	protected abstract void showOldBigAds();

	protected abstract void showSmallAds();

	protected abstract void showSmallVideoAds();

	/**
	 * A click on clickView reports TRACK_CLICK with the ad's view to the ad manager.
	 */
	protected void addAdsClickListener(final FeedAdsInfo info, View clickView, final View adView) {
		clickView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdsManagerTemplate manager = AdsManagerTemplate.getInstance();
				// Without a manager the click is dropped without tracking.
				if (manager != null)
					manager.trackFeedAds(AdsManagerTemplate.TrackType.TRACK_CLICK, info.showType, adView);
			}
		});
	}
}
