/*
 * Checks OrderUtils.order on IOrderable items mixed with a plain object. Each item gives a key, a
 * priority, and the keys it must follow or precede. keys concatenates each element's toString, and
 * Item.toString returns the key, so a result reads as a string of letters.
 */
package com.ixleria.util;

import static org.junit.Assert.assertEquals;

import com.ixleria.beans.IOrderable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Items are ordered by priority and by their place-before and place-after lists.
 */
public class OrderUtilsTest {

	static class Item implements IOrderable {
		String key;
		int priority;
		List after;
		List before;

		Item(String key, int priority, String[] after, String[] before) {
			this.key = key;
			this.priority = priority;
			this.after = Arrays.asList(after);
			this.before = Arrays.asList(before);
		}

		public String getOrderKey() {
			return key;
		}

		public int getPriority() {
			return priority;
		}

		public List getPlaceAfterList() {
			return after;
		}

		public List getPlaceBeforeList() {
			return before;
		}

		public String toString() {
			return key;
		}
	}

	static String keys(List items) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < items.size(); i++) {
			sb.append(items.get(i));
		}
		return sb.toString();
	}

	static String[] none = new String[0];

	@Test
	public void placesOverridePriority() {
		List items = new ArrayList();
		items.add(new Item("c", 0, new String[] { "a" }, none));
		items.add(new Item("a", 5, none, none));
		items.add(new Item("b", 9, none, new String[] { "a", "missing" }));
		items.add(new Item("d", -1, none, none));
		items.add("plain");

		// d comes first with priority -1, then plain. b comes ahead of a, although b's priority 9
		// is above a's 5, because b lists a in its before list. c comes last, although its
		// priority 0 is below a's, because it lists a in its after list. The unknown key "missing"
		// does not drop b.
		assertEquals("dplainbac", keys(OrderUtils.order(items)));
	}

	@Test
	public void contradictoryPlacesKeepEveryItem() {
		List items = new ArrayList();
		items.add(new Item("x", 1, new String[] { "y" }, none));
		items.add(new Item("y", 0, new String[] { "x" }, none));

		// x must follow y and y must follow x, which cannot both hold; both items still come back,
		// y with priority 0 ahead of x with 1.
		assertEquals("yx", keys(OrderUtils.order(items)));
	}
}
