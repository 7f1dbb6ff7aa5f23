/*
 * Starts and stops the program through new Launcher() and AM.AM.exit, using the repository's
 * modules plus two modules written to a temporary directory. test.listener requires the
 * application manager, plugs Listener into its listener socket under group test.group, and adds
 * strings.xml as a resource file. test.orphan requires a module that does not exist. System
 * properties set once for the class choose the module directories, turn off exitVM and move
 * user.dir to the temporary directory; cleanUp restores user.dir and deletes the directory.
 */
package com.ixleria.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixleria.core.application.api.AM;
import com.ixleria.core.application.api.ApplicationAdapter;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.module.api.DefaultModule;
import com.ixleria.core.module.api.IModule;
import com.ixleria.core.module.api.IModuleManager;
import com.ixleria.core.module.api.MM;
import com.ixleria.core.module.api.ModuleException;
import com.ixleria.core.plugin.api.PM;
import com.ixleria.core.resource.api.RM;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the program behind the licence check as Main.launch() does, with the repository's
 * modules and two test modules in a temporary modules directory; settings go to a temporary
 * working directory.
 */
public class LauncherTest {

	/**
	 * Temporary directory that holds the test modules and serves as user.dir.
	 */
	static File tmp;

	/**
	 * The original user.dir, restored after the class.
	 */
	static String userDir;

	/** Counts the application events it gets; plugged in by the test module. */
	public static class Listener extends ApplicationAdapter {
		/**
		 * The counters are static because the program creates the Listener instances; resetCounts
		 * sets them to zero before each test, so a count covers only the current test.
		 */
		static int started, exited;

		public void applicationHasBeenStarted() {
			started++;
		}

		public void applicationHasBeenExited() {
			exited++;
		}
	}

	@BeforeClass
	public static void setUpModules() throws Exception {
		// createTempFile and delete give a unique unused path. write's mkdirs later creates it as
		// a directory.
		tmp = File.createTempFile("launcher", "");
		tmp.delete();
		File modules = new File(tmp, "testmodules");
		write(new File(modules, "test.listener/module.xml"), "<module oid='test.listener' name='Test'>"
				+ "<requires oid='com.ixleria.core.application.api.IApplicationManager'/>"
				+ "<plugin socketId='com.ixleria.core.application.api.IApplicationManager.addApplicationListener'"
				+ " group='test.group' name='Test listener'>"
				+ "<applicationListener className='com.ixleria.core.LauncherTest$Listener'/></plugin>"
				+ "<plugin socketId='com.ixleria.core.resource.api.IResourceManager.addResourceFile'>"
				+ "<resourceFile file='strings.xml'/></plugin></module>");
		write(new File(modules, "test.listener/strings.xml"),
				"<!DOCTYPE properties SYSTEM 'http://java.sun.com/dtd/properties.dtd'>"
						+ "<properties><entry key='test.greeting'>Hello {0}, {1} modules</entry></properties>");
		write(new File(modules, "test.orphan/module.xml"),
				"<module oid='test.orphan'><requires oid='test.missing'/></module>");
		userDir = System.getProperty("user.dir");
		// module.dirs gets the absolute original working directory; this must happen before
		// user.dir is replaced below.
		System.setProperty("module.dirs", new File(userDir).getAbsolutePath());
		System.setProperty(IModuleManager.MODULES_DIR, modules.getAbsolutePath());
		// The tests call exit and keep running afterwards, several times in one test; exitVM is
		// set to false here.
		System.setProperty("com.ixleria.core.application.api.IApplicationManager.exitVM", "false");
		System.setProperty("user.dir", tmp.getAbsolutePath());
	}

	static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		FileWriter out = new FileWriter(file);
		out.write(text);
		out.close();
	}

	@AfterClass
	public static void cleanUp() {
		System.setProperty("user.dir", userDir);
		delete(tmp);
	}

	/**
	 * Deletes children before their parent. listFiles returns null for a plain file, which ends
	 * the recursion.
	 */
	static void delete(File file) {
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			delete(files[i]);
		}
		file.delete();
	}

	@Before
	public void resetCounts() {
		Listener.started = Listener.exited = 0;
	}

	@Test
	public void startLoadsModulesInOrderAndExitSavesTheirProperties() throws Exception {
		new Launcher();
		List loaded = new ArrayList();
		for (Iterator it = MM.MM.getLoadedModules(); it.hasNext();) {
			loaded.add(((IModule) it.next()).getOid());
		}
		String[] core = { "com.ixleria.core.xmlcodec.api.IXmlCodecManager", "com.ixleria.core.resource.api.IResourceManager",
				"com.ixleria.core.application.api.IApplicationManager", "com.ixleria.core.module.api.IModuleManager",
				"com.ixleria.core.plugin.api.IPluginManager", "com.ixleria.core.command.api.ICommandManager" };
		for (int i = 0; i < core.length; i++) {
			// The six core modules must be loaded first, at indexes 0 to 5 in exactly this order.
			assertTrue(core[i], loaded.indexOf(core[i]) == i);
		}
		// test.listener must load after the application manager, which it requires.
		assertTrue(loaded.indexOf("test.listener") > loaded.indexOf(core[2]));
		assertTrue(loaded.contains("com.ixleria.core"));
		assertEquals(1, Listener.started);

		((DefaultModule) Lookup.get("test.listener")).setProperty("visits", "1");
		AM.AM.exit();
		assertEquals(1, Listener.exited);
		assertFalse(MM.MM.isModuleLoaded("test.listener"));

		new Launcher();
		assertEquals("1", ((DefaultModule) Lookup.get("test.listener")).getProperty("visits"));
		AM.AM.exit();
	}

	@Test
	public void resourceStringsAreFormattedAndMissingKeysReturned() throws Exception {
		new Launcher();
		// {0} and {1} are filled from the arguments, giving "Hello Ann, 2 modules". An unknown key
		// returns the key itself.
		assertEquals("Hello Ann, 2 modules", RM.RM.getString("test.greeting", new Object[] { "Ann", 2 }));
		assertFalse(RM.RM.containsKey("test.none"));
		assertEquals("test.none", RM.RM.getString("test.none", new Object[] { "x" }));
		assertEquals("The module x could not be loaded.",
				new ModuleException(ModuleException.MODULE_NOT_LOADED, null, "x").getLocalizedError());
		AM.AM.exit();
	}

	@Test
	public void switchedOffGroupStaysOffAndOrphanModuleIsNotStarted() throws Exception {
		new Launcher();
		// test.orphan is registered but never loaded, because the module it requires is missing.
		assertTrue(MM.MM.isModuleRegistered("test.orphan"));
		assertFalse(MM.MM.isModuleLoaded("test.orphan"));

		// Switching test.group off stops the plugged listener straight away: exit then records no
		// exit event. After a restart the group is still off, and started stays at 1 from the
		// first start. Turning the group back on before the second exit gives exited = 1.
		PM.PM.allowPlugin("test.group", false);
		AM.AM.exit();
		assertEquals(0, Listener.exited);

		new Launcher();
		assertFalse(PM.PM.pluginIsAllowed("test.group"));
		assertEquals(1, Listener.started);
		PM.PM.allowPlugin("test.group", true);
		AM.AM.exit();
		assertEquals(1, Listener.exited);
	}
}
