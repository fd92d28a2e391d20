/*
 * An unchecked exception whose only data is its message.
 */
package com.weltaria.common.utils;

public class AppRuntimeException extends RuntimeException {
	public AppRuntimeException(String message) {
		super(message);
	}
}
