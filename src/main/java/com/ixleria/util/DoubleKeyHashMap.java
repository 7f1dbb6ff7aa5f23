package com.ixleria.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A map whose values are reached by two keys; everything under a first key can be dropped at once.
 */
public class DoubleKeyHashMap {

	/**
	 * For each first key, the map of second keys to values.
	 */
	protected Map maps = new HashMap();

	/**
	 * @param key1 the first key
	 * @param key2 the second key
	 * @return the value under both keys, or null
	 */
	public Object get(Object key1, Object key2) {
		Map map = (Map) maps.get(key1);
		return map == null ? null : map.get(key2);
	}

	/**
	 * @param key1 the first key
	 * @param key2 the second key
	 * @param value the value
	 * @return the value that was under both keys before, or null
	 */
	public Object put(Object key1, Object key2, Object value) {
		Map map = (Map) maps.get(key1);
		if (map == null) {
			map = new HashMap();
			maps.put(key1, map);
		}
		return map.put(key2, value);
	}

	/**
	 * Drops every value under a first key.
	 *
	 * @param key1 the first key
	 * @return the map of second keys to values that was dropped, or null
	 */
	public Object remove(Object key1) {
		return maps.remove(key1);
	}
}
