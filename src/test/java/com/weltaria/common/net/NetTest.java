/*
 * Robolectric tests of NetUserApp's network and cache layer against a server started and stopped
 * around each test. They cover fetching view data and keeping it in the cache, turning server
 * error views into exceptions, keeping the server session, cancelling a running request, choosing
 * the server address, and the cache table rules.
 */
package com.weltaria.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.weltaria.common.AppRunner;
import com.weltaria.common.utils.AppRuntimeCancelException;
import com.weltaria.common.utils.AppRuntimeException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import appserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NetTest {
	StandInServer server;
	NetUserApp app;

	@Before
	public void setUp() throws Exception {
		server = AppRunner.startServer();
		app = NetUserApp.curApp();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	@Test
	public void aViewComesFromTheServerThenFromTheCacheWithinItsExpiry() throws Exception {
		JSONObject view = app.getCvData(101, "");
		assertEquals("Shop", view.getString("CV_CELLVIEWNAME"));
		server.stop();
		// The server is stopped, so this answer can only come from the cache filled by the first
		// fetch.
		assertEquals("Shop", app.getCvData(101, "").getString("CV_CELLVIEWNAME"));
		// A new server is started only so that tearDown has one to stop.
		server = AppRunner.startServer(); // for tearDown
	}

	@Test
	public void aServerErrorReachesTheCallerAsAnError() {
		try {
			app.getCvData(103, "");
			fail("an error view is no data");
		} catch (AppRuntimeException e) {
			// An error view is thrown as AppRuntimeException, with the server's message prefixed
			// by "[HINT]".
			assertEquals("[HINT]活动已结束", e.getMessage());
		}
	}

	@Test
	public void theServerSessionIsKeptAndSentBack() {
		app.getUrlData(app.getServerUrl() + "statistics.do?eventId=a");
		String sid = app.sessionId;
		assertFalse(sid.isEmpty());
		// The second request, made with a parameter map, must send back the session from the
		// first, so the server still holds a single session.
		app.getUrlData(app.getServerUrl() + "statistics.do?eventId=b", new java.util.HashMap<String, Object>());
		assertEquals(sid, app.sessionId);
		assertEquals(1, server.sessions.size());
		assertEquals("b", server.callsTo("statistics.do").get(1).params.get("eventId"));
	}

	@Test
	public void aStoppedRequestEndsAsCancelled() throws Exception {
		// A backlog of 1 on loopback gives a socket that accepts one connection and never answers.
		final ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		final String url = "http://127.0.0.1:" + silent.getLocalPort() + "/cvData.do?cvId=1";
		new Thread() {
			@Override
			public void run() {
				try (Socket s = silent.accept()) {
					// The request is stopped after 300 ms while it is blocked waiting for a reply;
					// the socket is then held another second so the reply cannot end it first.
					Thread.sleep(300);
					NetUtil.stopNetUrl(url);
					Thread.sleep(1000);
				} catch (Exception e) {
					// done
				}
			}
		}.start();
		try {
			app.getUrlData(url);
			fail("the request was stopped");
		} catch (AppRuntimeCancelException e) {
			// A stopped request ends as AppRuntimeCancelException, which isTaskCancelMessage
			// recognises.
			assertTrue(app.isTaskCancelMessage(e));
		} finally {
			silent.close();
		}
	}

	@Test
	public void theServerAddressComesFromServersListAndCanBeSwitched() {
		app.initServerAddr();
		assertEquals("127.0.0.1:8080", NetUserApp.getServerAddr());
		NetUserApp.setServerAddr("127.0.0.1:9");
		assertEquals("https://127.0.0.1:9/", app.getServerUrl());
		// Setting the address also builds the https server URL with a trailing slash and saves the
		// address under serverAddr.
		assertEquals("127.0.0.1:9", app.getSharePrefParamValue("serverAddr", ""));
	}

	@Test
	public void cacheRules() throws Exception {
		app.putToCache("t1", "cvId=1", "k1", "v1", 0);
		app.putToCache("t1", "cvId=1", "k2", "v2", 0);
		app.putToCache("t1", "cvId=2", "k3", "v3", 0);
		// A lifetime of 1 has passed after the 5 ms sleep below, while entries stored with 0 stay.
		app.putToCache("t1", null, "short", "v4", 1);
		Thread.sleep(5);
		assertNull("expired", app.getFromCache("t1", "short"));
		// Removing by the group key "cvId=1" drops its entries, k1 and k2, and keeps k3 of group
		// "cvId=2".
		app.removeFromCache("t1", "cvId=1", null);
		assertNull(app.getFromCache("t1", "k1"));
		assertEquals("v3", app.getFromCache("t1", "k3"));

		app.putCommonCache("c", "x");
		assertEquals("x", app.getCommonCache("c"));
		// executeCacheUrl returns 1 for a clear but true for a drop, so its result type depends on
		// the command.
		assertEquals(1, app.executeCacheUrl("sqldb://ct_common_cache/clear"));
		// A clear empties the table but keeps it inited.
		assertTrue(app.isCacheTableInited("ct_common_cache"));
		assertNull(app.getCommonCache("c"));
		assertEquals(true, app.executeCacheUrl("sqldb://t1/clear?droptable=YES"));
		assertFalse(app.isCacheTableInited("t1"));
		assertNull(app.getFromCache("t1", "k3"));
	}

	@Test
	public void aListOfTheServerIsRead() {
		JSONObject list = app.getCvtList(1, null);
		assertNotNull(list.optJSONArray("DataBand_Rows"));
	}
}
