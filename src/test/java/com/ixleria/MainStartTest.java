/*
 * Runs the designer's entry point in a separate JVM started in a temporary directory that holds
 * copies of the start-up files, then checks that the run ends with exit status zero and leaves the
 * refusal text on the console and in files under logs. install builds that directory, and runMain
 * launches the probe there and collects the output. Each test varies which files are present
 * before calling runMain.
 */
package com.ixleria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the designer through Main in a child JVM, from the installation directory, up to the
 * licence check, which always refuses.
 */
public class MainStartTest {

	/**
	 * Prefix searched for in the console output and in log files, so it has to match the printed
	 * refusal text exactly.
	 */
	private static final String REFUSAL = "handleLicenseException(com.ixleria.license.exceptions.LicenseException";

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** Runs Main (through the dialog-closing probe) in dir; returns exit status and output. */
	private Object[] runMain(File dir) throws Exception {
		// The child JVM uses the test's own Java and class path, so it can load both Main and the
		// probe.
		ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), LicenceDialogProbe.class.getName());
		// Relative paths such as system.properties and logs/designer.log resolve against the
		// install directory.
		builder.directory(dir);
		// Merging stderr into stdout lets the assertions see both, and there is no second pipe
		// left unread that could block the child.
		builder.redirectErrorStream(true);
		Process process = builder.start();
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		InputStream in = process.getInputStream();
		long end = System.currentTimeMillis() + 120000;
		byte[] buffer = new byte[4096];
		while (System.currentTimeMillis() < end) {
			// Only the bytes already available are read, so the loop keeps polling and the pipe is
			// drained before it can fill and stall the child.
			while (in.available() > 0)
				output.write(buffer, 0, in.read(buffer));
			if (process.waitFor(100, TimeUnit.MILLISECONDS))
				break;
		}
		if (process.isAlive()) {
			process.destroyForcibly();
			throw new AssertionError("Main did not end:\n" + output);
		}
		// Collects whatever output arrived between the last poll and the exit.
		output.write(in.readAllBytes());
		return new Object[] { Integer.valueOf(process.exitValue()), output.toString() };
	}

	/** Copies the files Main reads up to the licence check, with config/log4j.xml if logConfig, to a temporary directory. */
	private File install(boolean logConfig) throws Exception {
		File root = new File(System.getProperty("user.dir"));
		File dir = temp.newFolder("install");
		String[] files = { "system.properties", "platform.properties", "designer.properties", "images/needLicense.gif", "config/log4j.xml" };
		// Without the logging config the last entry is skipped, so config/log4j.xml must stay at
		// the end of the list.
		for (int i = 0; i < (logConfig ? files.length : files.length - 1); i++) {
			File target = new File(dir, files[i]);
			target.getParentFile().mkdirs();
			Files.copy(new File(root, files[i]).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return dir;
	}

	@Test
	public void startEndsAtLicenceRefusalEvenWithALicenceLookingFile() throws Exception {
		File dir = install(true);
		Files.write(new File(dir, "config/license.properties").toPath(), "company=Example\nuser=Someone\nproduct.version=3\n".getBytes());
		// The leading newline keeps the appended key on a line of its own even if the copied file
		// has no final newline.
		Files.write(new File(dir, "system.properties").toPath(), "\ncom.ixleria.license.file=config/license.properties\n".getBytes(), StandardOpenOption.APPEND);
		Object[] result = runMain(dir);
		String output = (String) result[1];

		assertEquals(output, Integer.valueOf(0), result[0]);
		// console: the refusal printed to System.out went through the "out" logger
		assertTrue(output, output.contains("DEBUG [out] " + REFUSAL));
		assertTrue(output, output.contains("License not found."));
		// The probe only watches for dialogs when a display exists.
		if (!GraphicsEnvironment.isHeadless())
			assertTrue(output, output.contains("dialog: License Not Found"));
		// log file
		assertTrue(new String(Files.readAllBytes(new File(dir, "logs/designer.log").toPath())).contains("[out] " + REFUSAL));
	}

	@Test
	public void outputIsTeedToDesignerOutWithoutLoggingConfig() throws Exception {
		File dir = install(false);
		Object[] result = runMain(dir);
		String output = (String) result[1];

		assertEquals(output, Integer.valueOf(0), result[0]);
		assertTrue(output, output.contains(REFUSAL));
		String teed = new String(Files.readAllBytes(new File(dir, "logs/designer.out").toPath()));
		assertTrue(teed, teed.contains(REFUSAL));
	}

	@Test
	public void startGoesOnWithoutLoggingConfigAndApplicationProperties() throws Exception {
		File dir = install(false);
		// Checking the delete result makes sure the run really starts without designer.properties.
		assertTrue(new File(dir, "designer.properties").delete());
		Object[] result = runMain(dir);
		String output = (String) result[1];

		assertEquals(output, Integer.valueOf(0), result[0]);
		assertTrue(output, output.contains(REFUSAL));
	}

}
