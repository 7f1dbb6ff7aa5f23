package com.ixleria.workspace.window.api;

/**
 * A static holder for the window manager, filled by DefaultModule.configureStaticLookups.
 */
public class WM {
	/**
	 * Starts null; readers must handle null until the window manager module is initialised.
	 */
	public static IWindowManager WM = null;
}
