package com.weltaria.common.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions that are not granted yet and reports the outcome to the activity:
 * success when every one is granted, else failure.
 */
public class PermissionHelper {
	private final Activity activity;
	private final PermissionInterface callback;

	public PermissionHelper(Activity activity, PermissionInterface callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void requestPermissions() {
		List<String> missing = new ArrayList<String>();
		for (String permission : callback.getPermissions()) {
			// checkSelfPermission and requestPermissions exist from API 23 on.
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
				missing.add(permission);
		}
		// With nothing missing, success is reported at once and no system dialog appears.
		if (missing.isEmpty())
			callback.requestPermissionsSuccess();
		else
			activity.requestPermissions(missing.toArray(new String[0]), callback.getPermissionsRequestCode());
	}

	/**
	 * Returns false for a request code that is not the callback's, leaving it to the activity.
	 */
	public boolean requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != callback.getPermissionsRequestCode())
			return false;
		if (grantResults.length == 0) { // the request was interrupted
			callback.requestPermissionsFail();
			return true;
		}
		// One denial fails the whole request; partial grants are not reported.
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				callback.requestPermissionsFail();
				return true;
			}
		}
		callback.requestPermissionsSuccess();
		return true;
	}
}
