/*
 * Robolectric tests of sign-on, auto-login after a restart, logout and cache-update records, run
 * against a server from a MainAct activity. Every callback outcome is added to results as a
 * string, and waitResult pumps work until at least one has arrived, so tests clear results before
 * the next call. assertSignOnsKeepTheCredentials scans NetUtil.netLogs for signon.do requests.
 * tearDown also turns off automatic server selection, which the backup-server test turns on.
 */
package com.weltaria.common.ct.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.weltaria.common.AppRunner;
import com.weltaria.common.MainAct;
import com.weltaria.common.ct.CvHelper;
import com.weltaria.common.ct.OnCvDataEvent;
import com.weltaria.common.net.NetUserApp;
import com.weltaria.common.net.NetUtil;
import com.weltaria.common.utils.EncryptUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import appserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ServerLoginTest {
	StandInServer server;
	NetUserApp app;
	Activity act;
	final List<String> results = new ArrayList<String>();
	final OnCvDataEvent evt = new OnCvDataEvent() {
		@Override
		public void afterFetchData() {
		}

		@Override
		public void onDataCanceled() {
			results.add("canceled");
		}

		@Override
		public void onDataError(String errorMsg) {
			results.add("error " + errorMsg);
		}

		@Override
		public void onDataLoaded(CvHelper cvHelper) {
			// The loaded view's USESSIONID is recorded so a test can compare it with the session
			// the app kept.
			results.add("loaded " + cvHelper.getCurrentDataMap().get("USESSIONID"));
		}
	};

	@Before
	public void setUp() throws Exception {
		server = AppRunner.startServer();
		app = NetUserApp.curApp();
		act = Robolectric.buildActivity(MainAct.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		NetUserApp.setAutoSetServer(false);
	}

	void waitResult() throws Exception {
		// Waits up to 5000 ms for any outcome and fails the test if none arrives.
		assertTrue(AppRunner.runUntil(() -> !results.isEmpty(), 5000));
	}

	/** Each sign-on went over HTTPS, with the credentials in its body and not in its logged URL. */
	static void assertSignOnsKeepTheCredentials() {
		int signOns = 0;
		for (String line : NetUtil.netLogs) {
			if (line.contains("signon.do")) {
				signOns++;
				assertTrue(line, line.contains(" https://"));
				assertFalse(line, line.contains("password") || line.contains("username"));
			}
		}
		// At least one sign-on must appear, or the loop above would pass without checking
		// anything.
		assertTrue(signOns > 0);
	}

	@Test
	public void aGoodPasswordSignsOnAndAWrongOneIsRefused() throws Exception {
		// The fourth argument decides whether the password is kept: with false the stored
		// lastPassword stays empty, and with true it is saved encrypted.
		CtLoginHelper.callLogin(act, "alice", "wrong", null, true, evt);
		waitResult();
		assertEquals("[error 用户名或密码错误]", results.toString());
		assertFalse(app.isLoggedIn());

		results.clear();
		CtLoginHelper.callLogin(act, "alice", "secret", null, false, evt);
		waitResult();
		assertEquals("loaded " + app.usessionId, results.get(0));
		assertTrue(app.isLoggedIn());
		assertEquals("Alice", app.getUserRealName());
		// The server maps each session id to its user name, so this shows the app kept the session
		// that the server opened.
		assertEquals("alice", server.sessions.get(app.sessionId));
		assertEquals("password not kept", "", app.getSharePrefParamValue("lastPassword", ""));
		assertEquals("alice", app.getSharePrefParamValue("lastUserName", ""));
		assertSignOnsKeepTheCredentials();
	}

	@Test
	public void autoLoginAfterARestartSwitchesToTheBackupServerThatAnswers() throws Exception {
		CtLoginHelper.callLogin(act, "alice", "secret", null, true, evt);
		waitResult();
		assertEquals(EncryptUtil.encryptLoginPass("secret"), app.getSharePrefParamValue("lastPassword", ""));

		// Resets the user props as a restart would, leaving the saved user name and encrypted
		// password for auto-login.
		app.initDefUserProps(); // restart
		// Binding to port 0 gets a free port, and closing the socket at once leaves an address
		// that refuses connections.
		ServerSocket closed = new ServerSocket(0);
		String down = "127.0.0.1:" + closed.getLocalPort();
		closed.close();
		// The dead address is listed first and made current, so auto-login must fail over to the
		// second entry.
		NetUserApp.serverAddrList = down + "\n" + server.getAddr();
		NetUserApp.setServerAddr(down);
		NetUserApp.setAutoSetServer(true);
		results.clear();
		// The log is cleared so the credentials check sees only the auto-login's own sign-ons.
		NetUtil.resetNetLogs();
		CtAutoLoginHelper.callAutoLogin(evt);
		waitResult();
		assertTrue(results.get(0), results.get(0).startsWith("loaded"));
		assertEquals(server.getAddr(), NetUserApp.getServerAddr());
		assertTrue(app.isLoggedIn());
		assertEquals("alice", app.getUserName());
		assertSignOnsKeepTheCredentials();
	}

	@Test
	public void logoutEndsTheServerSession() throws Exception {
		final List<String> logouts = new ArrayList<String>();
		AfterLogoutEvent after = new AfterLogoutEvent() {
			@Override
			public void afterLogout() {
				logouts.add("out");
			}
		};
		app.clearSessionId();
		// With no session id the logout sends no signoff.do request.
		CtLogoutHelper.callLogout(act, false, after);
		assertTrue("no session: nothing to sign off", server.callsTo("signoff.do").isEmpty());
		CtLoginHelper.callLogin(act, "alice", "secret", null, true, evt);
		waitResult();
		String sid = app.sessionId;
		assertEquals("alice", server.sessions.get(sid));
		CtLogoutHelper.callLogout(act, false, after);
		assertTrue(AppRunner.runUntil(() -> !logouts.isEmpty(), 5000));
		assertNull(server.sessions.get(sid));

		CtLoginHelper.callLogin(act, "alice", "secret", null, true, evt);
		assertTrue(AppRunner.runUntil(() -> results.size() == 2, 5000));
		// The count of dialogs shown so far, to compare after a logout made without an activity.
		int dialogs = ShadowDialog.getShownDialogs().size();
		CtLogoutHelper.callLogout(null, false, after);
		assertTrue(AppRunner.runUntil(() -> logouts.size() == 2, 5000));
		assertEquals("no activity: no dialog", dialogs, ShadowDialog.getShownDialogs().size());
	}

	static Map<String, Object> rec(String id, String type, String item, String table, String p1, String p2) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("ID", id);
		m.put("UPTYPE", type);
		m.put("UPITEMID", item);
		m.put("UPTABLE", table);
		m.put("PARAM1", p1);
		m.put("PARAM2", p2);
		return m;
	}

	@Test
	public void cacheUpdateRules() {
		// Two view cache entries under different view ids, so a record for view 101 can be shown
		// to leave view 102 alone.
		app.putToCache(CvHelper.CV_CACHE_TABLENAME, CvHelper.getCvCacheType(101), "u1", "v", 0);
		app.putToCache(CvHelper.CV_CACHE_TABLENAME, CvHelper.getCvCacheType(102), "u2", "v", 0);
		app.putToCache("goods", null, "g", "v", 0);
		app.putToCache("prices", null, "p", "v", 0);
		// The last applied update id starts at 6.
		app.setSharePrefParamValue("lastCacheUpId", "6");
		List<Map<String, Object>> recs = new ArrayList<Map<String, Object>>();
		// Record 5 is below the stored 6 and still removes view 101's entry.
		recs.add(rec("5", "CV", "101", "", "", ""));
		// This TABLE record names its table in PARAM1 with UPTABLE empty; the table is cleared but
		// stays inited.
		recs.add(rec("9", "TABLE", "0", "", "goods", ""));
		// This TABLE record names its table in UPTABLE, and droptable=YES in PARAM2 drops the
		// table instead of clearing it.
		recs.add(rec("7", "TABLE", "0", "prices", "", "droptable=YES"));
		CtLoginHelper.checkCacheUpdate(recs);
		assertNull(app.getFromCache(CvHelper.CV_CACHE_TABLENAME, "u1"));
		assertNotNull(app.getFromCache(CvHelper.CV_CACHE_TABLENAME, "u2"));
		assertTrue("cleared", app.isCacheTableInited("goods"));
		assertNull(app.getFromCache("goods", "g"));
		assertFalse("dropped", app.isCacheTableInited("prices"));
		// The stored id becomes the highest record id seen, 9, whatever the record order.
		assertEquals("9", app.getSharePrefParamValue("lastCacheUpId", ""));

		recs.clear();
		recs.add(rec("8", "OTHER", "0", "", "", ""));
		CtLoginHelper.checkCacheUpdate(recs);
		// A lower id, 8, leaves the stored 9 as it is.
		assertEquals("only moves forward", "9", app.getSharePrefParamValue("lastCacheUpId", ""));
	}
}
