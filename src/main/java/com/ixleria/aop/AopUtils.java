package com.ixleria.aop;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for working with the interfaces of classes.
 */
public class AopUtils {

	/**
	 * Collects every interface a class implements: those of the class and its superclasses, and
	 * the interfaces these extend, each once, nearest first.
	 * 
	 * @param c the class
	 * @return the interfaces; empty for null
	 */
	public static Class[] getTargetInterfaces(Class c) {
		List list = new ArrayList();
		for (; c != null; c = c.getSuperclass())
			addInterfaces(c.getInterfaces(), list);
		return (Class[]) list.toArray(new Class[list.size()]);
	}

	protected static void addInterfaces(Class[] interfaces, List list) {
		for (int i = 0; i < interfaces.length; i++) {
			if (!list.contains(interfaces[i])) {
				list.add(interfaces[i]);
				addInterfaces(interfaces[i].getInterfaces(), list);
			}
		}
	}
}
