package com.weltaria.common.camera;

/**
 * Told whether the camera or album permission that BaseActFragment checked is granted.
 */
public interface ComCheckPermission {
	void onPermissionResult(boolean hasPermission);
}
