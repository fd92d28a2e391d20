/*
 * Orders rows of string-keyed maps by the value under one key, either as numbers through TypeUtil
 * or as string forms, ascending or descending.
 */
package com.weltaria.common.utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Sorts list rows by one field, as numbers or as text; a missing field sorts as empty.
 */
public class MapComparator implements Comparator<Map<String, Object>> {
	private final String field;
	private final boolean numeric;
	private final boolean asc;

	public MapComparator(String field, boolean numeric, boolean asc) {
		this.field = field;
		this.numeric = numeric;
		this.asc = asc;
	}

	/**
	 * Sorts the list in place, and Collections.sort is stable, so rows with equal values keep
	 * their order.
	 */
	public static void sort(List<Map<String, Object>> list, String field, boolean numeric, boolean asc) {
		Collections.sort(list, new MapComparator(field, numeric, asc));
	}

	@Override
	public int compare(Map<String, Object> m1, Map<String, Object> m2) {
		Object v1 = m1.get(field);
		Object v2 = m2.get(field);
		int ret;
		// A null value counts as 0 here, while a text that is not a number makes ObjectToDouble
		// throw NumberFormatException, which ends the sort.
		if (numeric)
			ret = Double.compare(TypeUtil.ObjectToDouble(v1), TypeUtil.ObjectToDouble(v2));
		else
			ret = (v1 == null ? "" : v1.toString()).compareTo(v2 == null ? "" : v2.toString());
		// Descending negates the result: for values 2 and 5, Double.compare gives -1, which is
		// returned as 1, so 5 sorts first.
		return asc ? ret : -ret;
	}
}
