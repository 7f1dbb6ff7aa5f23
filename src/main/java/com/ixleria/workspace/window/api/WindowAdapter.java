package com.ixleria.workspace.window.api;

import java.awt.Container;
import java.awt.Window;

/**
 * Window listener with empty methods; subclasses override the events they need.
 */
public class WindowAdapter implements IWindowListener {

	public void windowHasBeenOpened(Window window) {
	}

	public void windowHasBeenClosed(Window window) {
	}

	public void panelHasBeenOpened(Container panel) {
	}

	public void panelHasBeenClosed(Container panel) {
	}
}
