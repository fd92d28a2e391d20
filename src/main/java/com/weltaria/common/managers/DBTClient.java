package com.weltaria.common.managers;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one instance of each manager class, made on first request.
 */
public class DBTClient {
	private static final Map<Class<?>, Object> managers = new HashMap<Class<?>, Object>();

	/**
	 * Synchronized so that two threads never build two instances of one class. cls needs an
	 * accessible no-argument constructor, or the call throws IllegalStateException.
	 */
	public static synchronized <T> T getManager(Class<T> cls) {
		Object manager = managers.get(cls);
		if (manager == null) {
			try {
				manager = cls.newInstance();
			} catch (Exception e) {
				throw new IllegalStateException("can not create manager " + cls.getName(), e);
			}
			managers.put(cls, manager);
		}
		return cls.cast(manager);
	}
}
