package com.ixleria.workspace;

import com.ixleria.core.Launcher;
import com.ixleria.workspace.window.api.WM;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.JMenuItem;
import javax.swing.MenuElement;

/**
 * Starts the designer behind the licence check for the tests, and finds its menu items.
 */
public class DesignerStart {

	/**
	 * Starts the designer with the shipped modules and a new temporary working directory.
	 * 
	 * @param testModules the folder under src/test/resources whose modules folder holds the test's
	 *            own modules, or null
	 * @return the working directory
	 */
	public static File start(String prefix, String testModules) throws Exception {
		File dir = Files.createTempDirectory(prefix).toFile();
		start(dir, testModules);
		return dir;
	}

	/**
	 * Starts the designer with the shipped modules, and the test's own, in dir.
	 */
	public static void start(File dir, String testModules) throws Exception {
		System.setProperty("com.ixleria.core.application.api.IApplicationManager.exitVM", "false");
		String moduleDirs = new File(".").getAbsolutePath();
		if (testModules != null)
			moduleDirs += "," + new File("src/test/resources", testModules).getAbsolutePath();
		System.setProperty("module.dirs", moduleDirs);
		Properties designer = new Properties();
		designer.load(new FileInputStream("designer.properties"));
		System.getProperties().putAll(designer);
		System.setProperty("application.id", "designer");
		System.setProperty("user.dir", dir.getPath());
		new Launcher();
	}

	/**
	 * The main window's menu item of that text, found through its menus and sub menus.
	 */
	public static JMenuItem menuItem(String text) {
		return menuItem(WM.WM.getMainFrame().getJMenuBar(), text);
	}

	static JMenuItem menuItem(MenuElement menu, String text) {
		MenuElement[] items = menu.getSubElements();
		for (int i = 0; i < items.length; i++) {
			JMenuItem found = items[i] instanceof JMenuItem && text.equals(((JMenuItem) items[i]).getText()) ? (JMenuItem) items[i] : menuItem(items[i], text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
