package com.weltaria.common.permission;

/**
 * What an activity gives PermissionHelper: the permissions it needs, its request code, and the
 * two outcomes.
 */
public interface PermissionInterface {
	/**
	 * Used both to ask and to match the results; results with any other code are left to the
	 * activity.
	 */
	int getPermissionsRequestCode();

	String[] getPermissions();

	void requestPermissionsSuccess();

	void requestPermissionsFail();
}
