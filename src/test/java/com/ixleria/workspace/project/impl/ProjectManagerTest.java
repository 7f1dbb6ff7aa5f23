/*
 * Drives the project commands through CM on a designer started once per class in a temporary
 * directory with the workspace test modules. Each test runs NEW, OPEN, SAVE, SAVE_AS and
 * CLOSE_PROJECT through run and checks PM's state and the project files. The tests do not create
 * Vetoer or Upgrader themselves, so they steer them through static fields. closeAll resets those
 * fields and closes every open project after each test, and AM.exit stops the program after the
 * last test.
 */
package com.ixleria.workspace.project.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixleria.core.application.api.AM;
import com.ixleria.core.application.api.VetoException;
import com.ixleria.core.command.api.CM;
import com.ixleria.core.command.api.CommandException;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.mpc.Params;
import com.ixleria.core.xmlcodec.api.XCM;
import com.ixleria.db.SimpleHashDB;
import com.ixleria.util.VersionInfo;
import com.ixleria.workspace.DesignerStart;
import com.ixleria.workspace.help.api.IHelpManager;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.IProjectUpgradeListener;
import com.ixleria.workspace.project.api.PM;
import com.ixleria.workspace.project.api.ProjectAdapter;
import com.ixleria.workspace.project.api.ProjectCommands;
import com.ixleria.workspace.project.api.ProjectException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;

import org.apache.naming.resources.Resource;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The project commands of the started program on project files in a temporary directory; a test
 * module (src/test/resources/modules) plugs in a vetoing project listener, an upgrade listener and
 * a help document.
 */
public class ProjectManagerTest {

	static File dir;

	/** Vetoes opening or closing, or fails to write its data on save as, while told to. */
	public static class Vetoer extends ProjectAdapter {
		/**
		 * These are static so the tests can reach the listener instance the program holds;
		 * closeAll clears all three after every test.
		 */
		static boolean vetoOpen, vetoClose, failSaveAs;

		public void projectWillBeOpened(IProject project) throws VetoException {
			if (vetoOpen) {
				throw new VetoException();
			}
		}

		public void projectWillBeClosed(IProject project) throws VetoException {
			if (vetoClose) {
				throw new VetoException();
			}
		}

		public void saveAs(IProject project) throws ProjectException {
			if (failSaveAs) {
				// The failed save-as test expects this to surface as a CommandException and to
				// leave the project's location and oid as they were.
				throw new ProjectException(ProjectException.UNABLE_TO_SAVE_DATA, null, project.getLocation());
			}
		}
	}

	/** Records the projects saved by a designer below its version. */
	public static class Upgrader implements IProjectUpgradeListener {
		static List upgraded = new ArrayList();

		VersionInfo below;

		public void setBelow(String below) {
			this.below = new VersionInfo(below);
		}

		public void modifyFileFormat(String fileName) {
		}

		public void modifyProjectData(IProject project) {
			// A project stamped 1.5.2, as in projectOfOlderVersionRunsUpgradeListeners, compares
			// below and has its version string added; projects at or above below are not recorded.
			if (project.getVersion().compareTo(below) < 0) {
				upgraded.add(project.getVersion().toString());
			}
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		dir = DesignerStart.start("project-test", "workspace");
	}

	@AfterClass
	public static void stop() {
		AM.AM.exit();
	}

	@After
	public void closeAll() throws Exception {
		// The flags are cleared before closing; with vetoClose still set, each close would answer
		// null and the loop would not end.
		Vetoer.vetoOpen = Vetoer.vetoClose = Vetoer.failSaveAs = false;
		// A close with a null project closes the current one, and the loop repeats until PM has no
		// current project.
		while (PM.PM.getCurrentProject() != null) {
			run(ProjectCommands.CLOSE_PROJECT, "project", null);
		}
	}

	static IProject run(String commandId, String key, Object value) throws Exception {
		// Params takes alternating key and value entries. The command's result is looked up by
		// IProject.class, so run answers null when a command yields no project, as the vetoed
		// commands below do.
		return (IProject) CM.CM.execute(commandId, new Params(new Object[] {key, value})).get(IProject.class);
	}

	static String path(String name) throws Exception {
		// Canonical paths are used because getLocation is compared against them.
		return new File(dir, name).getCanonicalPath();
	}

	@Test
	public void newProjectCreatesFileAndBecomesCurrent() throws Exception {
		// No suffix is given, and the project file appears as First.prj.
		IProject project = run(ProjectCommands.NEW_PROJECT, "location", path("First"));
		assertTrue(new File(dir, "First.prj").isFile());
		assertSame(project, PM.PM.getCurrentProject());
		assertEquals("First.prj", project.toString());
		assertEquals(path("First.prj"), project.getLocation());
	}

	@Test
	public void savedProjectComesBackAndSaveAsWritesSecondFile() throws Exception {
		IProject project = run(ProjectCommands.NEW_PROJECT, "location", path("Kept.prj"));
		String oid = project.getOid();
		project.setProperty("flag", Boolean.TRUE);
		project.setProperty("text", "value");
		// Setting properties marks the project changed, and saving clears the mark.
		assertTrue(project.hasChanged());
		run(ProjectCommands.SAVE_PROJECT, "project", project);
		assertFalse(project.hasChanged());
		// CLOSE_PROJECT answers the project it closed.
		assertSame(project, run(ProjectCommands.CLOSE_PROJECT, "project", project));
		assertNull(PM.PM.getCurrentProject());

		IProject opened = run(ProjectCommands.OPEN_PROJECT, "location", path("Kept.prj"));
		assertEquals("Kept.prj", opened.getName());
		assertEquals(oid, opened.getOid());
		// The reopened file keeps its oid, and its version equals the designer.version property
		// that DesignerStart loads from designer.properties.
		assertEquals(new VersionInfo(System.getProperty("designer.version")), opened.getVersion());
		assertEquals(Boolean.TRUE, opened.getProperty("flag"));
		assertEquals("value", opened.getProperty("text"));

		CM.CM.execute(ProjectCommands.SAVE_AS_PROJECT, new Params(new Object[] {"project", opened, "location", path("Copy")}));
		assertEquals("Copy.prj", opened.getName());
		assertEquals(path("Copy.prj"), opened.getLocation());
		run(ProjectCommands.CLOSE_PROJECT, "project", opened);
		IProject copy = run(ProjectCommands.OPEN_PROJECT, "location", path("Copy.prj"));
		assertEquals("value", copy.getProperty("text"));
		// The file written by save as opens with a different oid; Kept.prj then still opens under
		// its own name, so save as wrote a second file and did not move the first.
		assertFalse(oid.equals(copy.getOid()));
		run(ProjectCommands.CLOSE_PROJECT, "project", copy);
		assertEquals("Kept.prj", run(ProjectCommands.OPEN_PROJECT, "location", path("Kept.prj")).getName());
	}

	@Test
	public void failedSaveAsLeavesProjectWithItsFileAndOid() throws Exception {
		IProject project = run(ProjectCommands.NEW_PROJECT, "location", path("Stays"));
		String oid = project.getOid();
		Vetoer.failSaveAs = true;
		try {
			CM.CM.execute(ProjectCommands.SAVE_AS_PROJECT, new Params(new Object[] {"project", project, "location", path("Other")}));
			fail("saved");
		} catch (CommandException e) {
			// a listener failed
		}
		// After the listener fails, the project still points at Stays.prj and keeps its oid.
		assertEquals(path("Stays.prj"), project.getLocation());
		assertEquals(oid, project.getOid());
	}

	@Test
	public void projectSavedWithoutOidKeepsItsPreferenceSetsWhenOpenedAgain() throws Exception {
		IProject project = run(ProjectCommands.NEW_PROJECT, "location", path("NoOid"));
		// Storing a null oid before saving gives a file without one. A preference set saved after
		// reopening it must come back on the next open.
		project.setProperty(IProject.OID_KEY, null);
		run(ProjectCommands.SAVE_PROJECT, "project", project);
		run(ProjectCommands.CLOSE_PROJECT, "project", project);
		Map preferences = new HashMap();
		preferences.put("width", "10");
		run(ProjectCommands.OPEN_PROJECT, "location", path("NoOid.prj")).saveWorkspacePreferenceSet("layout", preferences);
		run(ProjectCommands.CLOSE_PROJECT, "project", null);
		assertEquals(preferences, run(ProjectCommands.OPEN_PROJECT, "location", path("NoOid.prj")).getWorkspacePreferenceSet("layout"));
	}

	@Test
	public void openRefusesFilesThatAreNoProjects() throws Exception {
		FileWriter out = new FileWriter(new File(dir, "text.prj"));
		out.write("not a store");
		out.close();
		// A text file with the .prj suffix, an empty but valid SimpleHashDB store, and a missing
		// file must each be refused with a CommandException, and none may be left in PM's project
		// list.
		new SimpleHashDB(path("store.db"), "rw").close();
		String[] names = {"text.prj", "store.db", "missing.prj"};
		for (int i = 0; i < names.length; i++) {
			try {
				run(ProjectCommands.OPEN_PROJECT, "location", path(names[i]));
				fail(names[i] + " opened");
			} catch (CommandException e) {
				// refused
			}
		}
		assertEquals(0, PM.PM.getProjects().size());
	}

	@Test
	public void listenerVetoKeepsProjectFromOpeningAndClosing() throws Exception {
		IProject project = run(ProjectCommands.NEW_PROJECT, "location", path("Vetoed"));
		Vetoer.vetoClose = true;
		// A vetoed close answers null, and the project stays current until vetoClose is cleared.
		assertNull(run(ProjectCommands.CLOSE_PROJECT, "project", project));
		assertSame(project, PM.PM.getCurrentProject());
		Vetoer.vetoClose = false;
		run(ProjectCommands.CLOSE_PROJECT, "project", project);

		Vetoer.vetoOpen = true;
		// With vetoOpen set, OPEN_PROJECT answers null and registers no project.
		assertNull(run(ProjectCommands.OPEN_PROJECT, "location", path("Vetoed.prj")));
		assertEquals(0, PM.PM.getProjects().size());
	}

	@Test
	public void projectOfOlderVersionRunsUpgradeListeners() throws Exception {
		run(ProjectCommands.NEW_PROJECT, "location", path("Old"));
		run(ProjectCommands.CLOSE_PROJECT, "project", null);
		// Edits the saved file directly. The properties map is stored as XCM XML bytes under
		// ProjectImpl.PROPERTIES_KEY, so it is decoded, stamped with version 1.5.2, re-encoded and
		// saved before the open that should reach Upgrader.
		SimpleHashDB db = new SimpleHashDB(path("Old.prj"), "rw");
		Map properties = (Map) XCM.XCM.getObjectFromXmlByteArray(new ByteArrayInputStream(db.get(ProjectImpl.PROPERTIES_KEY)),
				getClass().getClassLoader());
		properties.put(IProject.DESIGNER_VERSION, "1.5.2");
		db.put(ProjectImpl.PROPERTIES_KEY, XCM.XCM.getXmlAsByteArray(properties, getClass().getClassLoader()));
		db.save();
		db.close();
		// Cleared so that only the upgrade caused by the open below is seen.
		Upgrader.upgraded.clear();

		run(ProjectCommands.OPEN_PROJECT, "location", path("Old.prj"));
		assertEquals("[1.5.2]", Upgrader.upgraded.toString());
	}

	@Test
	public void projectContextBindsResourcesThatComeBackAfterSave() throws Exception {
		IProject project = run(ProjectCommands.NEW_PROJECT, "location", path("Data"));
		Context context = project.getProjectContext();
		// Names are slash-separated paths. bind refuses a name that rebind has already bound,
		// throwing NameAlreadyBoundException and keeping the first resource.
		context.bind("Old/Manifest.xml", new Resource("m".getBytes()));
		context.rebind("Old/List.xml", new Resource(new ByteArrayInputStream("l".getBytes())));
		try {
			context.bind("Old/List.xml", new Resource("x".getBytes()));
			fail("bound twice");
		} catch (NameAlreadyBoundException e) {
			// kept
		}
		// After the rename, unbinding "Old/" removes what is left under Old. After save and
		// reopen, only Kept/Manifest.xml is found and Old/List.xml is gone.
		context.rename("Old/Manifest.xml", "Kept/Manifest.xml");
		context.unbind("Old/");
		run(ProjectCommands.SAVE_PROJECT, "project", project);
		run(ProjectCommands.CLOSE_PROJECT, "project", project);

		context = run(ProjectCommands.OPEN_PROJECT, "location", path("Data.prj")).getProjectContext();
		assertEquals("m", new String(((Resource) context.lookup("Kept/Manifest.xml")).getContent()));
		try {
			context.lookup("Old/List.xml");
			fail("unbound name found");
		} catch (NameNotFoundException e) {
			// removed
		}
	}

	@Test
	public void helpDocumentOfModuleAnswersItsUrl() throws Exception {
		File page = new File("src/test/resources/workspace/modules/com.ixleria.workspace.project.impl.test/help/index.html");
		// The help manager resolves test.help to a file URL of the test module's index page; the
		// canonical path makes the expected URL match however the working directory is written.
		assertEquals("file://" + page.getCanonicalPath(), ((IHelpManager) Lookup.get(IHelpManager.OID)).getHelpUrl("test.help"));
	}
}
