package com.weltaria.common.utils;

import java.util.List;
import java.util.Map;

/**
 * Unchecked casts of the maps and lists that the parsed server data holds.
 */
@SuppressWarnings("unchecked")
public class TypeCasts {

	/**
	 * The cast is unchecked: a wrong element type fails only later, with ClassCastException where
	 * an element is read.
	 */
	public static List<Map<String, Object>> CastToList_SO(Object obj) {
		return (List<Map<String, Object>>) obj;
	}

	public static Map<String, Object> CastToMap_SO(Object obj) {
		return (Map<String, Object>) obj;
	}

	public static Map<String, String> CastToMap_SS(Object obj) {
		return (Map<String, String>) obj;
	}
}
