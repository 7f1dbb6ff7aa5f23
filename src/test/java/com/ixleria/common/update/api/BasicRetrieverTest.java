package com.ixleria.common.update.api;

import static org.junit.Assert.fail;

import com.ixleria.common.update.impl.UpdateManagerTest;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import org.junit.Test;

/**
 * BasicRetriever's own main downloads, from the stand-in upload server, the update that the
 * System properties describe, with no update manager around.
 */
public class BasicRetrieverTest {

	@Test
	public void mainRetrievesFromSystemProperties() throws Exception {
		File dir = retrieve("update.zip");
		UpdateManagerTest.assertUnpacked(dir);
	}

	/** A download the server refuses fails the update instead of ending as if it had run. */
	@Test
	public void aRefusedDownloadFails() throws Exception {
		try {
			retrieve("missing.zip");
			fail("the update ran without its archive");
		} catch (IOException expected) {
		}
	}

	/** Serves update.zip and runs main on the update that names the file to download. */
	static File retrieve(String file) throws Exception {
		File dir = Files.createTempDirectory("retriever-test").toFile();
		File served = new File(dir, "served");
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/UploadServer.java", "0", served.getPath()).redirectErrorStream(true).start();
		Properties saved = (Properties)System.getProperties().clone();
		try {
			String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
			String base = line.replaceAll(".* on (http://\\S+).*", "$1");
			UpdateManagerTest.writeSite(dir, base + "/files/" + file);
			Files.copy(new File(dir, "update.zip").toPath(), new File(served, "update.zip").toPath(), StandardCopyOption.REPLACE_EXISTING);

			Properties p = new Properties();
			p.load(new java.io.FileInputStream(new File(dir, "u1.properties")));
			System.getProperties().putAll(p);
			System.setProperty("designer.dir", dir.getPath());
			BasicRetriever.main(new String[0]);
		} finally {
			System.setProperties(saved);
			server.destroy();
		}
		return dir;
	}
}
