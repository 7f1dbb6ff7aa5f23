package com.ixleria.util;

import java.util.Comparator;

/**
 * Orders objects by their string form, ignoring case first and using the exact string to break
 * ties. Null sorts before everything else.
 */
public class StringComparator implements Comparator {

	/**
	 * Compares the toString values of the two objects.
	 */
	public int compare(Object o1, Object o2) {
		if (o1 == o2)
			return 0;
		if (o1 == null)
			return -1;
		if (o2 == null)
			return 1;
		String s1 = o1.toString();
		String s2 = o2.toString();
		int result = s1.compareToIgnoreCase(s2);
		return result != 0 ? result : s1.compareTo(s2);
	}

}
