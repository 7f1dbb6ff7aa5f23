package com.ixleria.core.module.api;

/**
 * This class allows static entry into ModuleManager from other modules.
 * 
 */
public class MM {
	/** The Module manager */
	public static IModuleManager MM = null;
}
