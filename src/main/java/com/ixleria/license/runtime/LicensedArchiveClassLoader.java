/*
 * Stand-in for the maker's licence runtime, which can't be had. It always refuses: creating the
 * class loader ends in a LicenseException, whatever file or setting is given.
 */
package com.ixleria.license.runtime;

import com.ixleria.license.exceptions.LicenseException;
import com.ixleria.util.VersionInfo;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Properties;

/**
 * The class loader of the licensed product. Creating it checks the licence; module directories
 * added to it contribute their classes and resources.
 */
public class LicensedArchiveClassLoader extends URLClassLoader {

	protected Properties properties = System.getProperties();

	/**
	 * Checks the licence.
	 * 
	 * @param parent the parent class loader
	 * @throws LicenseException always, as the licence manager finds no licence (type 70)
	 */
	public LicensedArchiveClassLoader(ClassLoader parent) throws LicenseException {
		super(new URL[0], parent);
		LicenseManager.getLicenseManager().validateExpirationDate(getLicenseFile());
	}

	/**
	 * Sets the properties the product version is read from.
	 */
	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	/**
	 * Adds a module directory; null is ignored.
	 */
	public void addModuleDir(String dir) throws MalformedURLException {
		if (dir != null)
			addURL(new File(dir).toURI().toURL());
	}

	/**
	 * Returns the licence that passed the check.
	 */
	public LicenseFile getLicenseFile() {
		return LicenseManager.getLicenseManager().getLicenseFile();
	}

	/**
	 * Returns the product version: the application's version (key "&lt;application.id&gt;.version")
	 * or, when that is not set, the platform version.
	 */
	public VersionInfo getVersionInfo() {
		String appId = properties.getProperty("application.id");
		String version = appId == null ? null : properties.getProperty(appId + ".version");
		return new VersionInfo(version == null ? properties.getProperty("platform.version") : version);
	}

}
