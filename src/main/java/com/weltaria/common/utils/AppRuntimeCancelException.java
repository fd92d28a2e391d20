package com.weltaria.common.utils;

/**
 * Thrown when the user cancels a running task; UserApp.isTaskCancelMessage recognises it.
 */
public class AppRuntimeCancelException extends AppRuntimeException {
	public AppRuntimeCancelException(String message) {
		// A subclass, so catch blocks for AppRuntimeException also catch cancels.
		super(message);
	}
}
