package com.ixleria.util;

import com.ixleria.beans.IOrderable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Orders IOrderable items: by priority, lower first, and then so that every item comes after the
 * items named in its place-after list and before those named in its place-before list. Names
 * match the items' order keys; names of absent items are ignored. Items that are not IOrderable
 * have priority 0 and no places. Items whose places contradict each other keep their priority
 * order.
 */
public class OrderUtils {

	/**
	 * Orders a list of items.
	 *
	 * @param items the items; the list is not changed
	 * @return a new list of the items in order
	 */
	public static List order(List items) {
		List sorted = new ArrayList(items);
		// A stable sort, so items of equal priority keep their order.
		Collections.sort(sorted, new Comparator() {
			public int compare(Object o1, Object o2) {
				int p1 = priority(o1);
				int p2 = priority(o2);
				return p1 < p2 ? -1 : (p1 == p2 ? 0 : 1);
			}
		});

		int n = sorted.size();
		Map byKey = new HashMap();
		for (int i = 0; i < n; i++) {
			if (sorted.get(i) instanceof IOrderable) {
				String key = ((IOrderable) sorted.get(i)).getOrderKey();
				if (key != null && !byKey.containsKey(key)) {
					byKey.put(key, Integer.valueOf(i));
				}
			}
		}

		// must[i][j]: item i has to come before item j.
		boolean[][] must = new boolean[n][n];
		int[] waitingFor = new int[n];
		for (int i = 0; i < n; i++) {
			if (sorted.get(i) instanceof IOrderable) {
				IOrderable item = (IOrderable) sorted.get(i);
				addPlaces(must, waitingFor, byKey, item.getPlaceAfterList(), i, true);
				addPlaces(must, waitingFor, byKey, item.getPlaceBeforeList(), i, false);
			}
		}

		// Repeatedly take the first item, in priority order, that waits for nothing.
		List result = new ArrayList(n);
		boolean[] done = new boolean[n];
		while (result.size() < n) {
			int next = -1;
			for (int i = 0; i < n && next < 0; i++) {
				if (!done[i] && waitingFor[i] == 0) {
					next = i;
				}
			}
			if (next < 0) {
				// A cycle: the first remaining item goes next.
				for (int i = 0; i < n && next < 0; i++) {
					if (!done[i]) {
						next = i;
					}
				}
			}
			done[next] = true;
			result.add(sorted.get(next));
			for (int j = 0; j < n; j++) {
				if (must[next][j]) {
					must[next][j] = false;
					waitingFor[j]--;
				}
			}
		}
		return result;
	}

	/**
	 * Notes the places of one item.
	 *
	 * @param after true for a place-after list (the named items come first), false for a
	 *            place-before list (the item comes first)
	 */
	protected static void addPlaces(boolean[][] must, int[] waitingFor, Map byKey, List keys, int item, boolean after) {
		for (int k = 0; keys != null && k < keys.size(); k++) {
			Integer other = (Integer) byKey.get(keys.get(k));
			if (other != null && other.intValue() != item) {
				int first = after ? other.intValue() : item;
				int second = after ? item : other.intValue();
				if (!must[first][second]) {
					must[first][second] = true;
					waitingFor[second]++;
				}
			}
		}
	}

	/**
	 * @return the item's priority; 0 for items that are not IOrderable
	 */
	protected static int priority(Object o) {
		return o instanceof IOrderable ? ((IOrderable) o).getPriority() : 0;
	}
}
