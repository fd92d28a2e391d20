// Stand-in for Firebase Analytics, which can not be had here: it takes the events and sends
// nothing.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public class FirebaseAnalytics {
	private static final FirebaseAnalytics instance = new FirebaseAnalytics();

	public static FirebaseAnalytics getInstance(Context ctx) {
		return instance;
	}

	/**
	 * This drops every event, while the real one records and uploads it.
	 */
	public void logEvent(String name, Bundle params) {
	}
}
