/*
 * Starts the program once per class and uses the update manager found through Lookup. writeSite
 * creates a one-entry archive, its update properties and a site list that names them.
 * assertUnpacked checks the result under .updates/incoming; both helpers are public static because
 * BasicRetrieverTest reuses them. Each test removes the site it added in finally, because the
 * started program is shared by the tests.
 */
package com.ixleria.common.update.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixleria.workspace.DesignerStart;
import com.ixleria.Update;
import com.ixleria.common.update.api.IUpdateManager;
import com.ixleria.common.update.api.UpdateSite;
import com.ixleria.core.application.api.AM;
import com.ixleria.core.directory.Lookup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An update site of the started program lists an update; running it retrieves and unpacks the
 * archive under .updates/incoming of designer.dir.
 */
public class UpdateManagerTest {

	@BeforeClass
	public static void start() throws Exception {
		DesignerStart.start("update-settings", null);
	}

	@AfterClass
	public static void stop() {
		AM.AM.exit();
	}

	/** Writes a zip holding readme.txt, the update properties and a site list naming them. */
	public static File writeSite(File dir, String updateURL) throws Exception {
		// The archive holds a single entry, readme.txt, with the text "new readme", which
		// assertUnpacked later looks for under data/.
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "update.zip")));
		zip.putNextEntry(new ZipEntry("readme.txt"));
		zip.write("new readme".getBytes("UTF-8"));
		zip.close();
		Properties p = new Properties();
		p.setProperty("update.updateId", "u1");
		p.setProperty("update.name", "Test update");
		p.setProperty("update.installerClassName", "com.ixleria.BasicInstaller");
		// A null updateURL falls back to the file: URI of the local update.zip; BasicRetrieverTest
		// passes an HTTP address instead.
		p.setProperty("update.updateURL", updateURL == null ? new File(dir, "update.zip").toURI().toString() : updateURL);
		FileOutputStream out = new FileOutputStream(new File(dir, "u1.properties"));
		p.store(out, null);
		out.close();
		// The site list has a # comment line and names u1.properties by file name only; the file
		// sits next to site.txt.
		Files.write(new File(dir, "site.txt").toPath(), "# updates\nu1.properties\n".getBytes("UTF-8"));
		return new File(dir, "site.txt");
	}

	/** Checks that designer.dir/.updates/incoming holds exactly one unpacked update u1. */
	public static void assertUnpacked(File designerDir) throws Exception {
		// Expects exactly one entry. Inside it, the archive content must sit under data/ and the
		// update's properties must be saved as update.properties.
		File[] incoming = new File(designerDir, ".updates/incoming").listFiles();
		assertEquals(1, incoming.length);
		assertEquals("new readme", new String(Files.readAllBytes(new File(incoming[0], "data/readme.txt").toPath()), "UTF-8"));
		Properties saved = new Properties();
		FileInputStream in = new FileInputStream(new File(incoming[0], "update.properties"));
		saved.load(in);
		in.close();
		assertEquals("u1", saved.getProperty("update.updateId"));
		assertEquals("com.ixleria.BasicInstaller", saved.getProperty("update.installerClassName"));
	}

	@Test
	public void runsAnUpdateListedByASite() throws Exception {
		File dir = Files.createTempDirectory("update-test").toFile();
		UpdateSite site = new UpdateSite("test", writeSite(dir, null).toURI().toString());
		IUpdateManager um = (IUpdateManager)Lookup.get(IUpdateManager.OID);
		// designer.dir is saved here and pointed at the temporary folder only around runUpdate, so
		// that the unpacked update lands there.
		String designerDir = System.getProperty("designer.dir");
		um.addUpdateSite(site);
		try {
			um.checkForUpdates();
			List updates = um.getAvailableUpdates();
			assertEquals(1, updates.size());
			assertTrue(um.updatesAvailable());

			System.setProperty("designer.dir", dir.getPath());
			um.runUpdate((Update)updates.get(0));
		} finally {
			um.removeUpdateSite(site);
			// Clears the property when it was unset before, because System.setProperty rejects a
			// null value.
			if (designerDir == null) System.clearProperty("designer.dir"); else System.setProperty("designer.dir", designerDir);
		}
		assertUnpacked(dir);
	}

	@Test
	public void skipsOnlyAnUpdateTheSiteCannotRead() throws Exception {
		File dir = Files.createTempDirectory("update-test").toFile();
		File list = writeSite(dir, null);
		// The first entry of the list now names a missing file. checkForUpdates must skip only
		// that entry and still list u1.
		Files.write(list.toPath(), "missing.properties\nu1.properties\n".getBytes("UTF-8"));
		UpdateSite site = new UpdateSite("test", list.toURI().toString());
		IUpdateManager um = (IUpdateManager)Lookup.get(IUpdateManager.OID);
		um.addUpdateSite(site);
		try {
			um.checkForUpdates();
			List updates = um.getAvailableUpdates();
			assertEquals(1, updates.size());
			assertEquals("u1", ((Update)updates.get(0)).getUpdateId());
		} finally {
			um.removeUpdateSite(site);
		}
	}
}
