package com.weltaria.common.permission;

import android.Manifest;

/**
 * The runtime permissions the app asks for at start: the phone state for the device ids and the
 * storage for the game files.
 */
public class Permissions {

	public static String[] getPermissions() {
		// Both are runtime permissions, so PermissionHelper asks the user for them.
		return new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	}
}
