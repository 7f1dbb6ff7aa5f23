/*
 * Checks that the program opens the project given on the command line: a first start creates the
 * project file and exits, then a second start with the system property args[0] set to its location
 * must make that project current. After the class the property is cleared and the program exited,
 * so later starts don't see it.
 */
package com.ixleria.designer.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ixleria.core.application.api.AM;
import com.ixleria.core.command.api.CM;
import com.ixleria.core.mpc.Params;
import com.ixleria.workspace.project.api.PM;
import com.ixleria.workspace.DesignerStart;
import com.ixleria.workspace.project.api.ProjectCommands;

import java.io.File;
import java.nio.file.Files;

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

	@Test
	public void opensTheProjectNamedInArgs0() throws Exception {
		File dir = Files.createTempDirectory("designer-args").toFile();
		File location = new File(dir, "named.prj");
		// a first run makes the project file
		DesignerStart.start(dir, null);
		CM.CM.execute(ProjectCommands.CREATE_PROJECT, new Params(new Object[] {"location", location.getPath()}));
		AM.AM.exit();

		// The argument reaches the program through the system property args[0], which is set
		// before the second start.
		System.setProperty("args[0]", location.getPath());
		DesignerStart.start(dir, null);
		// The project may open after start returns, so the loop polls up to 50 times, 100 ms
		// apart.
		for (int i = 0; i < 50 && PM.PM.getCurrentProject() == null; i++) {
			Thread.sleep(100);
		}
		assertNotNull(PM.PM.getCurrentProject());
		// Canonical paths are compared, so two spellings of the same file still match.
		assertEquals(location.getCanonicalPath(), new File(PM.PM.getCurrentProject().getLocation()).getCanonicalPath());
	}
}
