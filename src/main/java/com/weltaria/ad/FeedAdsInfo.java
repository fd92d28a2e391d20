package com.weltaria.ad;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One feed ad: its views as the ad module made them, how it is to be shown, and its show
 * tracking.
 */
public class FeedAdsInfo {
	public int showType;
	public boolean hasPicture;
	public FrameLayout ads_root_view;
	public FrameLayout picture_viewGroup;
	public ImageView icon_view;
	public TextView active_view;
	public TextView title_view;
	public TextView sub_title_view;
	public View shownView;

	/**
	 * Records the view the ad shows in, for the ad module's show report.
	 */
	public void trackShow(View view) {
		// Only the last view passed is kept; a later call replaces it.
		shownView = view;
	}
}
