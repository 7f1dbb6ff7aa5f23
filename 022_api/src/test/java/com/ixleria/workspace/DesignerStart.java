package com.ixleria.workspace;

import com.ixleria.core.Launcher;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Starts the designer behind the licence check for the tests.
 */
public class DesignerStart {

	/**
	 * Starts the designer with the shipped modules and a new temporary working directory.
	 * 
	 * @param testFolder the numbered folder whose src/test/resources holds the test's own modules,
	 *            or null
	 * @return the working directory
	 */
	public static File start(String prefix, String testFolder) throws Exception {
		File dir = Files.createTempDirectory(prefix).toFile();
		start(dir, testFolder);
		return dir;
	}

	/**
	 * Starts the designer with the shipped modules, and the test's own, in dir.
	 */
	public static void start(File dir, String testFolder) throws Exception {
		System.setProperty("com.ixleria.core.application.api.IApplicationManager.exitVM", "false");
		String moduleDirs = new File(".").getAbsolutePath();
		if (testFolder != null)
			moduleDirs += "," + new File(testFolder, "src/test/resources").getAbsolutePath();
		System.setProperty("module.dirs", moduleDirs);
		Properties designer = new Properties();
		designer.load(new FileInputStream("designer.properties"));
		System.getProperties().putAll(designer);
		System.setProperty("application.id", "designer");
		System.setProperty("user.dir", dir.getPath());
		new Launcher();
	}
}
