/*
 * Starts the program in the directory DesignerStart.start returns, creates a project named Gen
 * there and saves it. The first test stores preferences for the test generator with
 * GenerationPreferences: output and backup folders, backup on, and write modes for single files.
 * It then seeds old files, runs the generate command and checks which files are overwritten, kept,
 * skipped and backed up. The second test closes the project, reads and saves the preferences with
 * none open, and reopens and saves it in a finally block.
 */
package com.ixleria.designer.platform.generate.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.ixleria.workspace.DesignerStart;
import com.ixleria.core.application.api.AM;
import com.ixleria.core.command.api.CM;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.mpc.Params;
import com.ixleria.designer.platform.generate.api.GenerationPreferences;
import com.ixleria.designer.platform.generate.api.IGenerator;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.IProjectManager;
import com.ixleria.workspace.project.api.ProjectCommands;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The generate command of the started program on a new project; the macro generator comes from the
 * test module in src/test/resources/modules.
 */
public class GenerationManagerTest {

	static File dir;

	@BeforeClass
	public static void start() throws Exception {
		dir = DesignerStart.start("generate-test", "generate");
		// The new project comes back under the "project" key of the result and is passed to the
		// save below.
		Params opened = CM.CM.execute(ProjectCommands.NEW_PROJECT, new Params(new Object[] {"location", new File(dir, "Gen").getCanonicalPath()}));
		// The application's first-open listeners change the new project; saved, generate does not ask to save it.
		CM.CM.execute(ProjectCommands.SAVE_PROJECT, new Params(new Object[] {"project", opened.get("project")}));
	}

	@AfterClass
	public static void stop() {
		AM.AM.exit();
	}

	/**
	 * Creates any missing parent folders first, so a path with a subfolder such as sub/sub.txt can
	 * be written.
	 */
	static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	/**
	 * Reads the whole file as UTF-8, the encoding write uses, so contents compare as the same
	 * strings.
	 */
	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void generatorWritesFilesKeepsBackupAndHonoursWritePreferences() throws Exception {
		File out = new File(dir, "out");
		File backup = new File(dir, "backup");
		write(new File(out, "a.txt"), "old a");
		write(new File(out, "sub/sub.txt"), "old sub");
		// Keys other than the named constants are file paths relative to the output folder, each
		// mapped to a write mode: IF_NOT_EXIST keeps sub/sub.txt because it already exists, and
		// DO_NOT_GENERATE stops c.txt from being written.
		Map prefs = GenerationPreferences.getGeneratorPreferences("test.generator");
		prefs.put(GenerationPreferences.OUTPUT_LOCATION, out.getPath());
		prefs.put(GenerationPreferences.BACKUP_LOCATION, backup.getPath());
		prefs.put(GenerationPreferences.MAKE_BACKUP, "true");
		prefs.put("sub/sub.txt", GenerationPreferences.IF_NOT_EXIST);
		prefs.put("c.txt", GenerationPreferences.DO_NOT_GENERATE);
		GenerationPreferences.saveGeneratorPreferences("test.generator", prefs);

		Params result = CM.CM.execute(GenerationManagerImpl.GENERATE, new Params(new Object[] {"generatorTypeId", "test.generator"}));
		assertNotNull(result.get("generator", IGenerator.class));

		// a.txt has no write mode of its own, so it is overwritten; its old text, and the old
		// sub/sub.txt though that file was not rewritten, are expected in the backup folder at the
		// same relative paths.
		assertEquals("content of a", read(new File(out, "a.txt")));
		assertEquals("old sub", read(new File(out, "sub/sub.txt")));
		assertFalse(new File(out, "c.txt").exists());
		assertEquals("old a", read(new File(backup, "a.txt")));
		assertEquals("old sub", read(new File(backup, "sub/sub.txt")));
	}

	/** The preferences dialog's generation page reads and saves a generator's preferences with no project open. */
	@Test
	public void generatorPreferencesWithoutAnOpenProjectGiveDefaults() throws Exception {
		// The open project is kept so the finally block can reopen it from its location even if an
		// assertion fails.
		IProject project = ((IProjectManager) Lookup.get(IProjectManager.OID)).getCurrentProject();
		CM.CM.execute(ProjectCommands.CLOSE_PROJECT, new Params(new Object[] {"project", project}));
		try {
			Map prefs = GenerationPreferences.getGeneratorPreferences("test.generator");
			assertNotNull(prefs.get(GenerationPreferences.OUTPUT_LOCATION));
			GenerationPreferences.saveGeneratorPreferences("test.generator", prefs);
		} finally {
			// Reopening and saving again leaves a saved project open, as start left it.
			Params opened = CM.CM.execute(ProjectCommands.OPEN_PROJECT, new Params(new Object[] {"location", project.getLocation()}));
			CM.CM.execute(ProjectCommands.SAVE_PROJECT, new Params(new Object[] {"project", opened.get("project")}));
		}
	}
}
