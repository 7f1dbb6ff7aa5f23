package com.ixleria.workspace.window.api;

import java.awt.Container;
import java.awt.Window;

/**
 * Listener for windows and panels opened and closed by the window manager.
 */
public interface IWindowListener {

	/**
	 * Called after a window of the window manager has been shown.
	 */
	public void windowHasBeenOpened(Window window);

	/**
	 * Called after a window of the window manager has been closed.
	 */
	public void windowHasBeenClosed(Window window);

	/**
	 * Called after a panel has been placed in its region and selected.
	 */
	public void panelHasBeenOpened(Container panel);

	/**
	 * Called after a panel has been taken out of its region.
	 */
	public void panelHasBeenClosed(Container panel);
}
