/*
 * Checks and requests the camera and external-storage read runtime permissions for an activity;
 * the request result arrives in the activity's onRequestPermissionsResult with the given
 * requestCode.
 */
package com.weltaria.common.camera;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * The runtime permissions for taking a picture and for reading the album.
 */
public class CameraUtil {

	public static boolean checkPermissionToCamera(Activity act, int requestCode) {
		return act.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * The system shows its own prompt and nothing is granted on return, so callers check again
	 * after the result callback.
	 */
	public static void requestPermissionsToCamera(Activity act, int requestCode) {
		act.requestPermissions(new String[]{Manifest.permission.CAMERA}, requestCode);
	}

	public static boolean checkPermissionToAlbum(Activity act, int requestCode) {
		return act.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	public static void requestPermissionsToAlbum(Activity act, int requestCode) {
		act.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
	}
}
