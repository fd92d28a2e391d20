/*
 * Forwards app events to Firebase Analytics. Each overload packs its label under "label" and its
 * value under "value" into a Bundle. Every overload funnels through onEventBundle, which logs on
 * the Analytics instance of the app's main context. Nothing is kept between calls.
 */
package com.weltaria.common.managers;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.weltaria.common.UserAppEnv;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands the app's events on to Firebase Analytics, the label and value as event parameters.
 */
public class FirebaseManager {

	public void onEvent(String eventId) {
		onEventBundle(eventId, new Bundle());
	}

	public void onEvent(String eventId, String label) {
		Bundle bundle = new Bundle();
		bundle.putString("label", label);
		onEventBundle(eventId, bundle);
	}

	public void onEvent(String eventId, int value) {
		Bundle bundle = new Bundle();
		bundle.putInt("value", value);
		onEventBundle(eventId, bundle);
	}

	public void onEvent(String eventId, String label, int value) {
		Bundle bundle = new Bundle();
		bundle.putString("label", label);
		bundle.putInt("value", value);
		onEventBundle(eventId, bundle);
	}

	/**
	 * Each map entry becomes a string parameter under the same key, so an empty map logs the event
	 * with no parameters.
	 */
	public void onEventMap(String eventId, HashMap<String, String> map) {
		Bundle bundle = new Bundle();
		for (Map.Entry<String, String> e : map.entrySet())
			bundle.putString(e.getKey(), e.getValue());
		onEventBundle(eventId, bundle);
	}

	public void onEventBundle(String eventId, Bundle bundle) {
		FirebaseAnalytics.getInstance(UserAppEnv.getAppMain()).logEvent(eventId, bundle);
	}
}
