package com.ixleria.designer.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ixleria.core.Launcher;
import com.ixleria.core.application.api.AM;
import com.ixleria.core.command.api.CM;
import com.ixleria.core.mpc.Params;
import com.ixleria.workspace.project.api.PM;
import com.ixleria.workspace.project.api.ProjectCommands;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * The project named on the command line (Runner's args[0]) is opened when the program starts.
 */
public class CommandLineProjectTest {

	@AfterClass
	public static void stop() {
		System.clearProperty("args[0]");
		AM.AM.exit();
	}

	/** Starts the designer behind the licence check, with dir as its working directory. */
	static void start(File dir) throws Exception {
		System.setProperty("com.ixleria.core.application.api.IApplicationManager.exitVM", "false");
		System.setProperty("module.dirs", new File(".").getAbsolutePath());
		Properties designer = new Properties();
		designer.load(new FileInputStream("designer.properties"));
		System.getProperties().putAll(designer);
		System.setProperty("application.id", "designer");
		System.setProperty("user.dir", dir.getPath());
		new Launcher();
	}

	@Test
	public void opensTheProjectNamedInArgs0() throws Exception {
		File dir = Files.createTempDirectory("designer-args").toFile();
		File location = new File(dir, "named.prj");
		// a first run makes the project file
		start(dir);
		CM.CM.execute(ProjectCommands.CREATE_PROJECT, new Params(new Object[] {"location", location.getPath()}));
		AM.AM.exit();

		System.setProperty("args[0]", location.getPath());
		start(dir);
		for (int i = 0; i < 50 && PM.PM.getCurrentProject() == null; i++) {
			Thread.sleep(100);
		}
		assertNotNull(PM.PM.getCurrentProject());
		assertEquals(location.getCanonicalPath(), new File(PM.PM.getCurrentProject().getLocation()).getCanonicalPath());
	}
}
