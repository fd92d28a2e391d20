package com.weltaria.common.managers;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Reads the values of Firebase Remote Config.
 */
public class FireconfigManager {

	public String getFireConfigValue(String key) {
		// Reads the active values only and never fetches; a key with no value gives the Remote
		// Config default, an empty string.
		return FirebaseRemoteConfig.getInstance().getString(key);
	}
}
