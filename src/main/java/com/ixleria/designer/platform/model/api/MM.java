/*
 * Holds a shared IModelManager in a public static field, null until set.
 */
package com.ixleria.designer.platform.model.api;

public class MM {

	public static IModelManager MM = null;

}
