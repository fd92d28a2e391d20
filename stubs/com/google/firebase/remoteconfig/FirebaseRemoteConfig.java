// Stand-in for Firebase Remote Config, which can not be had here: it holds no fetched config, so
// every key reads as its default, "" unless setDefaults gave one.
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
	private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
	private final Map<String, String> defaults = new HashMap<String, String>();

	public static FirebaseRemoteConfig getInstance() {
		return instance;
	}

	public void setDefaults(Map<String, String> values) {
		defaults.putAll(values);
	}

	/**
	 * Only defaults are read here; the real config prefers activated fetched values.
	 */
	public String getString(String key) {
		String value = defaults.get(key);
		return value == null ? "" : value;
	}
}
