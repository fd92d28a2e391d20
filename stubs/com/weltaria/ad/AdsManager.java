// Stand-in for the ad module's manager, which can not be had here: the subclass of
// AdsManagerTemplate that getInstance finds. Its banner and interstitial "views" are flags, and an
// interstitial is ready once it is loaded.
package com.weltaria.ad;

import android.content.Context;

public class AdsManager extends AdsManagerTemplate {
	private static final AdsManager instance = new AdsManager();
	public boolean bannerShown;
	public int bannerPosition;
	public boolean interstitialLoaded;
	public int interstitialShows;

	public static AdsManager getInstance() {
		return instance;
	}

	@Override
	protected void showBannerView(Context context, int position) {
		bannerShown = true;
		bannerPosition = position;
	}

	@Override
	protected void hiddenBannerView(Context context) {
		bannerShown = false;
	}

	@Override
	protected void initInterstital(Context context) {
		interstitialLoaded = true;
	}

	@Override
	protected void showInterstitalView(Context context) {
		if (interstitialLoaded) {
			interstitialShows++;
			interstitialLoaded = false;
		}
	}

	@Override
	protected boolean isInterstitialReady() {
		return interstitialLoaded;
	}
}
