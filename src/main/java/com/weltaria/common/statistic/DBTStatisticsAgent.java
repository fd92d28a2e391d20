/*
 * Posts the app's own statistics records to statistics.do through the Volley queue handed to init.
 * Each record carries a kind, an event id, an optional label and value, and the device id, version
 * and channel. The onEvent and onEventDuration overloads differ only in the kind they pass to
 * send.
 */
package com.weltaria.common.statistic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.weltaria.common.UserApp;
import com.weltaria.common.net.NetUserApp;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * The app's own statistics: each event is posted to the app server's statistics.do with the
 * device, version and channel. Events sent before init are dropped.
 */
public class DBTStatisticsAgent {
	/**
	 * Set by init; while it is null, send returns at once, so nothing is queued or kept for later.
	 */
	static RequestQueue queue;

	public static void init(Context context, RequestQueue requestQueue, ExecutorService executor) {
		queue = requestQueue;
	}

	/**
	 * Posts one record of the given kind; null fields are left out.
	 */
	public static void send(String kind, String eventId, String label, Integer value) {
		if (queue == null)
			return;
		// Final so the anonymous request below can return this same map from getParams when Volley
		// builds the form body.
		final Map<String, String> params = new HashMap<String, String>();
		params.put("kind", kind);
		params.put("eventId", eventId);
		if (label != null)
			params.put("label", label);
		if (value != null)
			params.put("value", value.toString());
		params.put("deviceId", UserApp.getDeviceId(false));
		params.put("appVer", UserApp.getVersionName(null));
		params.put("chnl", UserApp.getAppChannelStatic());
		// The success listener only logs the event id; no error listener is passed.
		queue.add(new StringRequest(Request.Method.POST, NetUserApp.curApp().getServerUrl() + "statistics.do", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				UserApp.LogD("statistics sent: " + params.get("eventId"));
			}
		}, null) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		});
	}

	public static void onEvent(String eventId) {
		send("event", eventId, null, null);
	}

	public static void onEvent(String eventId, String label) {
		send("event", eventId, label, null);
	}

	public static void onEvent(String eventId, int value) {
		send("event", eventId, null, value);
	}

	public static void onEvent(String eventId, String label, int value) {
		send("event", eventId, label, value);
	}

	/**
	 * Durations use the value field like plain events; only the kind "duration" tells them apart
	 * on the server.
	 */
	public static void onEventDuration(String eventId, int seconds) {
		send("duration", eventId, null, seconds);
	}

	public static void onEventDuration(String eventId, String label, int seconds) {
		send("duration", eventId, label, seconds);
	}
}
