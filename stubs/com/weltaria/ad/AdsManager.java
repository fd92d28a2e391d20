// Stand-in for the ad module's manager, which can not be had here: the subclass of
// AdsManagerTemplate that getInstance finds. Its banner and interstitial "views" are flags, and an
// interstitial is ready once it is loaded; it counts the splash starts and keeps the last feed
// ad track.
package com.weltaria.ad;

import android.content.Context;

public class AdsManager extends AdsManagerTemplate {
	private static final AdsManager instance = new AdsManager();
	public boolean bannerShown;
	public int bannerPosition;
	public boolean interstitialLoaded;
	public int interstitialShows;
	public int splashInits;
	public String lastFeedTrack;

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
	public void initSplash(Context context) {
		splashInits++;
	}

	@Override
	public void trackFeedAds(TrackType trackType, int flag, android.view.View view) {
		lastFeedTrack = trackType + " " + flag;
	}

	@Override
	protected boolean isInterstitialReady() {
		return interstitialLoaded;
	}
}
