package com.ixleria.util;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A read-only view over several maps. A map added later overrides the maps added before it for
 * the keys they share. Changes to the underlying maps show through; the view itself cannot be
 * changed (put and remove throw UnsupportedOperationException).
 */
public class CompoundImmutableProperties extends AbstractMap {

	protected List maps = new ArrayList();

	/**
	 * Adds a map on top of the ones already added.
	 */
	public void add(Map map) {
		if (map != null)
			maps.add(map);
	}

	public Object get(Object key) {
		for (int i = maps.size() - 1; i >= 0; i--) {
			Map map = (Map) maps.get(i);
			if (map.containsKey(key))
				return map.get(key);
		}
		return null;
	}

	public boolean containsKey(Object key) {
		for (int i = maps.size() - 1; i >= 0; i--) {
			if (((Map) maps.get(i)).containsKey(key))
				return true;
		}
		return false;
	}

	/**
	 * Returns a snapshot of the merged entries; it cannot be changed.
	 */
	public Set entrySet() {
		Map merged = new HashMap();
		for (int i = 0; i < maps.size(); i++)
			merged.putAll((Map) maps.get(i));
		return Collections.unmodifiableMap(merged).entrySet();
	}

}
