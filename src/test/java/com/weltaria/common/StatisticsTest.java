/*
 * Checks that the statistics, online-config, install-info and start-up calls made through
 * BaseActivityHelper reach a StandInServer. The tests run in AppRunner.ServedApp; setUp takes that
 * app's server and waits for the calls made at start, and tearDown stops the server after each
 * test. received collects the logged statistics.do calls as sorted text lines, so a test can
 * compare one string no matter in what order the uploads arrived.
 */
package com.weltaria.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weltaria.common.net.NetUserApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import appserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppRunner.ServedApp.class)
public class StatisticsTest {
	StandInServer server;

	@Before
	public void setUp() throws Exception {
		// The server belongs to the application class named in @Config, so the app's own start-up
		// calls reach it before the test body runs.
		server = AppRunner.ServedApp.server;
		AppRunner.awaitStartCalls();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	/** The statistics records the server has, as "kind eventId label value", once n have come. */
	List<String> received(int n) throws Exception {
		// The wait ends after 5000 ms even if fewer than n records came; the list then simply
		// holds fewer lines and the assertion fails instead of hanging.
		long end = System.currentTimeMillis() + 5000;
		while (server.callsTo("statistics.do").size() < n && System.currentTimeMillis() < end)
			AppRunner.runFor(50);
		List<String> got = new ArrayList<String>();
		for (StandInServer.Call c : server.callsTo("statistics.do"))
			got.add(c.params.get("kind") + " " + c.params.get("eventId") + " " + c.params.get("label") + " " + c.params.get("value"));
		// Sorting makes the result independent of the order in which background uploads reached
		// the server.
		java.util.Collections.sort(got);
		return got;
	}

	@Test
	public void everyFormOfEventReachesTheServer() throws Exception {
		BaseActivityHelper.onEvent("open");
		BaseActivityHelper.onEvent("level", "3");
		BaseActivityHelper.onEvent("coins", 50);
		BaseActivityHelper.onEvent("buy", "sword", 2);
		BaseActivityHelper.onEventDuration("play", 30);
		BaseActivityHelper.onEventDuration("play", "boss", 12);
		BaseActivityHelper.onEventOrder("order-1", "sword x2");
		assertEquals("[duration play boss 12, duration play null 30, event buy sword 2, event coins null 50, "
				+ "event level 3 null, event open null null, order order-1 sword x2 null]", received(7).toString());
	}

	@Test
	public void onceOnlyKeys() throws Exception {
		// Five once-only calls yield three records: "first" alone, "first a" once, and "first b
		// 5"; the call ("first", "a", 5) shares the key of ("first", "a") and sends nothing.
		BaseActivityHelper.onEvenToOnlyOnce("first");
		BaseActivityHelper.onEvenToOnlyOnce("first");
		BaseActivityHelper.onEvenToOnlyOnce("first", "a");
		BaseActivityHelper.onEvenToOnlyOnce("first", "a", 5); // shares the labelled key
		BaseActivityHelper.onEvenToOnlyOnce("first", "b", 5);
		// The next-day start is reported once, as user_days day_1_start, even when called twice.
		BaseActivityHelper.onEventNextDayStart(UserApp.curApp());
		BaseActivityHelper.onEventNextDayStart(UserApp.curApp());
		// The pause gives background sends time to arrive, so a duplicate that got through would
		// show up as an extra line.
		Thread.sleep(300);
		assertEquals("[event first a null, event first b 5, event first null null, event user_days day_1_start null]",
				received(4).toString());
	}

	@Test
	public void onlineParametersAndTheAppVersionGuard() throws Exception {
		server.onlineConfig.put("greeting", "hi");
		// With c_appVer "0.9" the version-guarded lookup returns "" while the plain one returns
		// "hi"; once it is "1.0" both return "hi".
		server.onlineConfig.put("c_appVer", "0.9");
		BaseActivityHelper.updateOnlineConfig(UserApp.curApp());
		assertTrue(AppRunner.runUntil(() -> "hi".equals(BaseActivityHelper.getOnlineConfigParams("greeting")), 5000));
		// A key the server never sent reads as "" rather than null.
		assertEquals("", BaseActivityHelper.getOnlineConfigParams("missing"));
		assertEquals("other version", "", BaseActivityHelper.getOnlineConfigParamsByAppVer("greeting"));
		server.onlineConfig.put("c_appVer", "1.0");
		BaseActivityHelper.updateOnlineConfig(UserApp.curApp());
		assertTrue(AppRunner.runUntil(() -> "hi".equals(BaseActivityHelper.getOnlineConfigParamsByAppVer("greeting")), 5000));
		assertEquals("", BaseActivityHelper.getOnlineConfigParamsFireconfig("greeting"));
		assertEquals("http://127.0.0.1:8080/download/weltaria.apk", BaseActivityHelper.getDownloadAppURL(UserApp.curApp()));

		String addr = NetUserApp.getServerAddr();
		server.onlineConfig.put("SERVER_URL", "127.0.0.1:9");
		BaseActivityHelper.updateOnlineConfig(UserApp.curApp());
		assertTrue(AppRunner.runUntil(() -> !"".equals(BaseActivityHelper.getOnlineConfigParams("SERVER_URL")), 5000));
		BaseActivityHelper.initServerURL(UserApp.curApp());
		assertEquals("https://127.0.0.1:9/", NetUserApp.curApp().getServerUrl());
		// The server address is read and set through static methods, so the value saved first is
		// put back.
		NetUserApp.setServerAddr(addr);
	}

	@Test
	public void statisticsStartAndCrashReportingWantsItsId() {
		BaseActivityHelper.initGameStatic(Robolectric.buildActivity(MainAct.class).setup().get());
		assertTrue(BaseActivityHelper.USE_GAME_STATIC);
		BaseActivityHelper.openActivityDurationTrack(false);
		BaseActivityHelper.setSessionContinueMillis(30000);
		BaseActivityHelper.setDebugMode(true);
		BaseActivityHelper.onKillProcess(UserApp.curApp());
		String id = com.weltaria.ad.AdsConstant.BUGLY_ID;
		// BUGLY_ID is put back right after the init call, before the assertion, so a failed check
		// cannot leave it blank.
		com.weltaria.ad.AdsConstant.BUGLY_ID = "";
		BaseActivityHelper.initBuglyStatic(UserApp.curApp());
		com.weltaria.ad.AdsConstant.BUGLY_ID = id;
		assertEquals("注意！！！！！未填写BuglyId！！！！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theStartReachesTheServerAndTheGameHelper() throws Exception {
		AppStartTest.startToMain("com.weltaria.app.guide");
		BaseActivityHelper.onEvent("started");
		assertEquals("[event started null null]", received(1).toString());
		// The start sends exactly one online-config and one install-info request.
		assertEquals(1, server.callsTo("onlineConfig.do").size());
		assertEquals(1, server.callsTo("installInfo.do").size());
		// UserAppHelper logs "init" once, then "onActivate" twice during the start.
		assertEquals("[init, onActivate, onActivate]", UserAppHelper.calls.toString());
		assertEquals("no missing-id warning", 0, ShadowToast.shownToastCount());
	}

	@Test
	public void installInfoIsUploadedOncePerKey() throws Exception {
		// The start's own upload sets install_info_uploaded to "1", so the plain upload that
		// follows sends nothing.
		assertTrue("the start's upload", AppRunner.runUntil(() -> "1".equals(UserApp.getSharePrefParamValue(UserApp.curApp(), "install_info_uploaded", "")), 5000));
		BaseActivityHelper.uploadDownAndOpenInThread();
		HashMap<String, Object> extra = new HashMap<String, Object>();
		extra.put("source", "ad");
		BaseActivityHelper.uploadDownAndOpenInThreadDelay("day2", extra);
		// Only the call with the new key "day2" is sent, with its extra "source" parameter, making
		// two installInfo.do calls in all; 300 ms more confirms no third one comes.
		assertTrue(AppRunner.runUntil(() -> server.callsTo("installInfo.do").size() == 2, 5000));
		AppRunner.runFor(300);
		List<StandInServer.Call> calls = server.callsTo("installInfo.do");
		assertEquals(2, calls.size());
		assertEquals("day2", calls.get(1).params.get("key"));
		assertEquals("ad", calls.get(1).params.get("source"));
	}
}
