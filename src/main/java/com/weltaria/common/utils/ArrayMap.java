package com.weltaria.common.utils;

import java.util.LinkedHashMap;

/**
 * A map that keeps its entries in the order they were put, as the columns of a list row.
 */
public class ArrayMap<K, V> extends LinkedHashMap<K, V> {
}
