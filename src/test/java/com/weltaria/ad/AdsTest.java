package com.weltaria.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.sdk.DAUConstant;
import com.weltaria.common.AppRunner;
import com.weltaria.common.UserApp;
import com.weltaria.common.act.WelcomeAct;
import com.weltaria.common.utils.EncryptUtil;
import com.weltaria.game.GameHelper;
import com.weltaria.game.feed.Cocos2dxAdsViewHelper;
import com.weltaria.game.feed.show.BaseController;
import com.weltaria.game.feed.show.DataController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import appserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * The shared instance is cast to AdsManager so that tests can read its flags and counters,
	 * such as bannerShown and interstitialShows.
	 */
	AdsManager ads = (AdsManager) AdsManagerTemplate.getInstance();

	@Before
	public void setUp() {
		ads.startRquestAds(ctx);
		GameHelper.calls.clear();
	}

	@After
	public void tearDown() {
		ads.onDestory();
		AdsConstant.AppLocation = 0;
		AdsConstant.NoSplash = false;
	}

	/**
	 * Runs every message posted to the main looper so far; the manager's show and hide requests
	 * only take effect after this.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bannerAndAnInterstitialArmedOnceReachTheViews() {
		ads.showBanner(3, false);
		assertFalse("handed on through the handler", ads.bannerShown);
		idle();
		assertTrue(ads.bannerShown);
		assertEquals(3, ads.bannerPosition);
		ads.hiddenBanner();
		idle();
		assertFalse(ads.bannerShown);

		assertTrue(AdsManagerTemplate.interstitialIsReadyStatic());
		// The count is read first so the checks below count only the shows made in this test.
		int shows = ads.interstitialShows;
		ads.showInterstitial("home");
		idle();
		assertEquals("not armed", shows, ads.interstitialShows);
		// willShowInterstitial arms a single show: of the two requests that follow, only one
		// shows, and the interstitial is then no longer ready.
		ads.willShowInterstitial();
		ads.showInterstitial("home");
		ads.showInterstitial("home");
		idle();
		assertEquals(shows + 1, ads.interstitialShows);
		assertFalse(AdsManagerTemplate.interstitialIsReadyStatic());
	}

	@Test
	public void videoStatusRewardAndFailureReachTheGame() {
		// Status 2 goes to the game, and showVideo records flag 5, which the reward and the
		// failure both hand on; the three entries are checked once the looper has run.
		ads.setVideoStatus(2);
		ads.showVideo(ctx, 5);
		ads.videoReward();
		ads.videoRewardFailed();
		assertTrue(ads.playVideo(false, "shop")); // plays with flag -1: no reward to hand on
		ads.videoReward();
		idle();
		assertEquals("[status 2, reward 5, failed 5]", GameHelper.calls.toString());
		// With status 0 no video is ready, so playVideo returns false.
		ads.setVideoStatus(0);
		assertFalse(ads.playVideo(false, "shop"));
	}

	@Test
	public void aBuyWithoutAVideoShowsTheReadyInterstitial() {
		// With no video ready, a buy request (true) falls back to the ready interstitial, which is
		// counted once after the looper runs.
		ads.setVideoStatus(0);
		int shows = ads.interstitialShows;
		assertTrue(ads.playVideo(true, "shop"));
		idle();
		assertEquals(shows + 1, ads.interstitialShows);
	}

	@Test
	public void theSplashPathByAppLocation() throws Exception {
		// The app's launcher activity is the splash screen.
		WelcomeAct splash = (WelcomeAct) AppRunner.launch().get();
		int before = ads.splashInits;
		// With the default constants, each willInitSplash call counts one splash init.
		ads.willInitSplash(splash);
		assertEquals(before + 1, ads.splashInits);
		// NoSplash skips the splash and marks init as ready by setting bIsInitReady to 1.
		AdsConstant.NoSplash = true;
		splash.bIsInitReady = 0;
		ads.willInitSplash(splash);
		assertEquals(1, splash.bIsInitReady);

		AdsConstant.AppLocation = 1; // consent is asked first and fails without its module
		splash.bIsInitReady = 0;
		ads.willInitSplash(splash);
		assertTrue("no splash: init fails", splash.isFinishing());
		AdsConstant.NoSplash = false;
		// A fresh splash activity is launched because the last one is finishing; with NoSplash off
		// again, this counts a second init.
		ads.willInitSplash(AppRunner.launch().get());
		assertEquals(before + 2, ads.splashInits);
	}

	@Test
	public void feedAdsFailByDefault() {
		final List<String> got = new ArrayList<String>();
		// The callback has already run when the assertion below checks it, with no looper step in
		// between.
		ads.requestFeedAds(ctx, "home", 300, new AdsManagerTemplate.AdsFeedCallback() {
			@Override
			public void onRequestFeedAdFail(String msg, int code) {
				got.add(code + " " + msg);
			}

			@Override
			public void onRequestFeedAdSuccess(String game, List<FeedAdsInfo> result) {
				got.add("success");
			}
		});
		// The only callback is a failure with code -1 and the manager's fixed message; success
		// never fires.
		assertEquals("[-1 没有信息流]", got.toString());
	}

	@Test
	public void theClassListsAndTheConstants() {
		// The adapter classes are grouped by ad kind: six kinds, with the banner list starting
		// with AdviewBannerAdapter and the app list holding two.
		assertTrue(AdsClassLoader.getManagerClass().containsKey("DAUAdsManagerDBT"));
		java.util.HashMap<String, List<Class<?>>> adapters = AdsClassLoader.getAdapterClass();
		assertEquals(6, adapters.size());
		assertEquals(com.jh.adapters.AdviewBannerAdapter.class, adapters.get("banner").get(0));
		assertEquals(2, adapters.get("app").size());

		// AdsContantReader reads AdsConstant fields by name. A set int is read back, while an
		// absent field and a String field such as LoginType both give the caller's default.
		AdsConstant.AppLocation = 1;
		assertEquals(1, AdsContantReader.getAdsContantValueInt("AppLocation", 0));
		assertEquals("missing", 7, AdsContantReader.getAdsContantValueInt("NoSuchValue", 7));
		assertEquals("wrong type", 9, AdsContantReader.getAdsContantValueInt("LoginType", 9));
	}

	@Test
	public void theReportIsSignedAndReachesTheReportPort() throws Exception {
		StandInServer server = new StandInServer(new File("stubs/appserver/data")).start(0, DAUConstant.Reprot_Server_Port);
		try {
			// Setting report_host in shared preferences sends reports to the local server.
			UserApp.setSharePrefParamValue(ctx, "report_host", "127.0.0.1");
			String param = DAUConstant.getInstance().getParam(2, 5, "adz-1");
			assertTrue(param.startsWith("appVer=1.0&adzType=2&osVer="));
			assertTrue(param.contains("&platformId=5&adzId=adz-1&devType=1&appId=&pkg=com.weltaria.common&chnl=weltaria&deviceId="));
			assertFalse("no detail report", param.contains("&aid="));
			DAUConstant.getInstance().reportSever(param);
			// The report is sent off the test thread, so the test polls in 20 ms steps for up to
			// five seconds.
			long end = System.currentTimeMillis() + 5000;
			while (server.reports.isEmpty() && System.currentTimeMillis() < end)
				Thread.sleep(20);
			// The received report is the parameters plus a sign value, the lower-case hex MD5 of
			// those same parameters.
			assertEquals(param + "&sign=" + EncryptUtil.getMD5String(param), server.reports.get(0));
		} finally {
			// Stopping the server in finally frees its ports even when an assertion fails.
			server.stop();
		}
	}

	/**
	 * Builds a feed ad with no picture and a plain view for each part, so DataController has every
	 * view it places.
	 */
	FeedAdsInfo feedAd(int showType) {
		FeedAdsInfo info = new FeedAdsInfo();
		info.showType = showType;
		info.hasPicture = false;
		info.picture_viewGroup = new FrameLayout(ctx);
		info.icon_view = new ImageView(ctx);
		info.active_view = new TextView(ctx);
		info.title_view = new TextView(ctx);
		info.sub_title_view = new TextView(ctx);
		return info;
	}

	@Test
	public void aFeedAdIsLaidOutForEachShowTypeAndItsClickIsTracked() {
		Cocos2dxAdsViewHelper.GameRectUtils rects = new Cocos2dxAdsViewHelper.GameRectUtils();
		// The picture is 600 by 300 px, so the action button comes out 600 / 3 = 200 px wide; only
		// the title colour is set, so the other parts keep their defaults.
		rects.setAdsViewRect(Cocos2dxAdsViewHelper.VNPicture, 0, 0, 600, 300);
		Cocos2dxAdsViewHelper.GameColorUtil colors = new Cocos2dxAdsViewHelper.GameColorUtil();
		colors.setAdsViewColor(Cocos2dxAdsViewHelper.VCTitle, 0xff112233);
		// Show types 1 to 3 all use the new big slot. Type 1 puts the icon into the picture group,
		// while the others place five parts in ads_root_view.
		for (int showType = 1; showType <= 3; showType++) {
			RelativeLayout adsView = new RelativeLayout(ctx);
			FeedAdsInfo info = feedAd(showType);
			new DataController().show(ctx, adsView, info, BaseController.SLOT_NEW_BIG, rects, colors);
			assertEquals(1, adsView.getChildCount());
			if (showType == 1) {
				assertEquals(1, info.ads_root_view.getChildCount());
				assertEquals(info.icon_view, info.picture_viewGroup.getChildAt(0));
				info.picture_viewGroup.performClick();
			} else {
				assertEquals(5, info.ads_root_view.getChildCount());
				assertEquals(200, info.active_view.getLayoutParams().width);
				assertEquals(0xff112233, info.title_view.getCurrentTextColor());
				info.ads_root_view.performClick();
			}
			// Whichever view the layout made clickable, the manager records TRACK_CLICK with the
			// ad's show type.
			assertEquals("TRACK_CLICK " + showType, ads.lastFeedTrack);
		}
		RelativeLayout small = new RelativeLayout(ctx);
		FeedAdsInfo info = feedAd(2);
		// In the small slot, the picture group itself becomes the ad view's first child.
		new DataController().show(ctx, small, info, BaseController.SLOT_SMALL, rects, colors);
		assertEquals(info.picture_viewGroup, small.getChildAt(0));
	}
}
