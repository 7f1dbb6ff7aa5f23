package com.ixleria.ui.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.SwingUtilities;

/**
 * Small Swing helpers.
 */
public class UIUtils {

	/**
	 * The directory last chosen in a file chooser.
	 */
	protected static String lastFileChooserDirectory = System.getProperty("user.home");

	/**
	 * Tells whether a mouse event is a right click: the right button, or the platform's popup
	 * gesture (e.g. a control-click on a one-button mouse).
	 *
	 * @param e the mouse event
	 * @return true for a right click
	 */
	public static boolean isRightClick(MouseEvent e) {
		return SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger();
	}

	/**
	 * Finds the first component of a class in a component tree, depth first.
	 *
	 * @param type the class looked for
	 * @param c the component to start at; it is checked itself
	 * @return the component found, or null
	 */
	public static Component getChildOfClass(Class type, Component c) {
		if (c == null) {
			return null;
		}
		if (type.isInstance(c)) {
			return c;
		}
		if (c instanceof Container) {
			Component[] children = ((Container) c).getComponents();
			for (int i = 0; i < children.length; i++) {
				Component found = getChildOfClass(type, children[i]);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * @return the modifier of menu shortcuts on this platform (control, or command on a Mac)
	 */
	public static int getCommandClickMask() {
		try {
			return Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
		} catch (HeadlessException e) {
			return InputEvent.CTRL_MASK;
		}
	}

	/**
	 * @return the directory last chosen in a file chooser; the home directory at first
	 */
	public static String getLastFileChooserDirectory() {
		return lastFileChooserDirectory;
	}

	/**
	 * Remembers the directory of a chosen file or directory.
	 *
	 * @param path a chosen file or directory
	 */
	public static void setLastFileChooserDirectory(String path) {
		if (path == null) {
			return;
		}
		File f = new File(path);
		if (!f.isDirectory() && f.getParentFile() != null) {
			f = f.getParentFile();
		}
		lastFileChooserDirectory = f.getPath();
	}
}
