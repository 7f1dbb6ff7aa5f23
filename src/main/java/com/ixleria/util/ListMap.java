package com.ixleria.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A map that keeps a List of values under each key: put adds the value to the key's list, and get
 * returns that list.
 */
public class ListMap extends HashMap {

	/**
	 * Adds a value to the list under a key, making the list when the key is new.
	 *
	 * @param key the key
	 * @param value the value to add
	 * @return the key's list
	 */
	public Object put(Object key, Object value) {
		List list = (List) super.get(key);
		if (list == null) {
			list = new ArrayList();
			super.put(key, list);
		}
		list.add(value);
		return list;
	}
}
