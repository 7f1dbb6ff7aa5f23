package com.ixleria.workspace;

import com.ixleria.core.Launcher;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Starts the designer behind the licence check for the tests of this folder.
 */
public class DesignerStart {

	/**
	 * Starts the designer with the test modules and a new temporary working directory.
	 * 
	 * @return the working directory
	 */
	public static File start(String prefix) throws Exception {
		System.setProperty("com.ixleria.core.application.api.IApplicationManager.exitVM", "false");
		System.setProperty("module.dirs", new File(".").getAbsolutePath() + "," + new File("022_api/src/test/resources").getAbsolutePath());
		Properties designer = new Properties();
		designer.load(new FileInputStream("designer.properties"));
		System.getProperties().putAll(designer);
		System.setProperty("application.id", "designer");
		File dir = Files.createTempDirectory(prefix).toFile();
		System.setProperty("user.dir", dir.getPath());
		new Launcher();
		return dir;
	}
}
