package com.ixleria.license.runtime;

import com.ixleria.license.exceptions.LicenseException;
import com.ixleria.util.VersionInfo;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Properties;

/**
 * The class loader of the licensed product. Creating it checks the licence; module directories
 * added to it contribute their classes, jars and resources.
 */
public class LicensedArchiveClassLoader extends URLClassLoader {

	/** The System property holding the id of the application. */
	public static final String APPLICATION_ID_KEY = "application.id";

	/** The System property holding the platform version. */
	public static final String PLATFORM_VERSION_KEY = "platform.version";

	protected Properties properties;

	protected LicenseFile licenseFile;

	/**
	 * Checks the licence for this product version (from the System properties).
	 * 
	 * @param parent the parent class loader
	 * @throws LicenseException type 70 when no licence is found, 10 when it has expired, 20 when
	 *             it does not cover this product version
	 */
	public LicensedArchiveClassLoader(ClassLoader parent) throws LicenseException {
		super(new URL[0], parent);
		this.properties = System.getProperties();
		this.licenseFile = LicenseManager.getLicenseManager().checkLicense(getVersionInfo());
	}

	/**
	 * Sets the properties the product version is read from.
	 */
	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	/**
	 * Adds a module directory: the directory itself (its resources), its classes directory, and
	 * the jar and zip files in it and in its lib directory. Null is ignored.
	 */
	public void addModuleDir(String dir) throws MalformedURLException {
		if (dir == null)
			return;
		File moduleDir = new File(dir);
		addURL(moduleDir.toURI().toURL());
		File classes = new File(moduleDir, "classes");
		if (classes.isDirectory())
			addURL(classes.toURI().toURL());
		addArchives(moduleDir);
		addArchives(new File(moduleDir, "lib"));
	}

	private void addArchives(File dir) throws MalformedURLException {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		Arrays.sort(files);
		for (int i = 0; i < files.length; i++) {
			String name = files[i].getName().toLowerCase();
			if (files[i].isFile() && (name.endsWith(".jar") || name.endsWith(".zip")))
				addURL(files[i].toURI().toURL());
		}
	}

	/**
	 * Returns the licence that passed the check.
	 */
	public LicenseFile getLicenseFile() {
		return licenseFile;
	}

	/**
	 * Returns the product version: the application's version (key "&lt;application.id&gt;.version")
	 * or, when that is not set, the platform version.
	 */
	public VersionInfo getVersionInfo() {
		String appId = properties.getProperty(APPLICATION_ID_KEY);
		String version = appId == null ? null : properties.getProperty(appId + ".version");
		if (version == null)
			version = properties.getProperty(PLATFORM_VERSION_KEY);
		return new VersionInfo(version);
	}

	public String toString() {
		return "LicensedArchiveClassLoader[urls=" + Arrays.asList(getURLs()) + ", parent=" + getParent() + "]";
	}

}
