package com.ixleria.license.runtime;

import com.ixleria.license.exceptions.LicenseException;
import com.ixleria.util.VersionInfo;

import java.io.File;

/**
 * Finds and checks the licence. The licence is the file named by the System property
 * com.ixleria.license.file (a relative name is taken from designer.dir, else the current
 * directory). A licence becomes active when checkLicense passes; activation is then no longer
 * required until deactivateLicense.
 */
public class LicenseManager {

	/** The System property naming the licence file. */
	public static final String LICENSE_FILE_KEY = "com.ixleria.license.file";

	private static LicenseManager licenseManager = null;

	protected LicenseFile licenseFile = null;

	protected boolean activated = false;

	/**
	 * Returns the one licence manager.
	 */
	public static synchronized LicenseManager getLicenseManager() {
		if (licenseManager == null)
			licenseManager = new LicenseManager();
		return licenseManager;
	}

	/**
	 * Returns the licence, reading it on first use; null when the setting is empty or the file is
	 * missing or cannot be read.
	 */
	public synchronized LicenseFile getLicenseFile() {
		if (licenseFile == null) {
			String name = System.getProperty(LICENSE_FILE_KEY);
			if (name == null || name.trim().length() == 0)
				return null;
			File file = new File(name.trim());
			if (!file.isAbsolute())
				file = new File(System.getProperty("designer.dir", System.getProperty("user.dir")), name.trim());
			if (!file.isFile())
				return null;
			try {
				licenseFile = LicenseFile.load(file);
			} catch (Exception ex) {
				System.err.println("Unable to read license file " + file + ": " + ex.getMessage());
			}
		}
		return licenseFile;
	}

	/**
	 * Checks that the licence exists and has not expired.
	 * 
	 * @throws LicenseException type 70 for no licence, 10 when it has expired
	 */
	public void validateExpirationDate(LicenseFile license) throws LicenseException {
		if (license == null)
			throw new LicenseException(LicenseException.NOT_FOUND, "License not found.");
		long expires = license.getExpirationDate();
		if (expires > 0 && expires <= System.currentTimeMillis())
			throw new LicenseException(LicenseException.EXPIRED, "License expired: " + license);
	}

	/**
	 * Checks that the licence covers the product version: its product.version must equal the
	 * version's leading parts, so "3.6" covers 3.6 and 3.6.5 but not 3.7.
	 * 
	 * @throws LicenseException type 70 for no licence, 20 when the version is not covered
	 */
	public void validateProductVersion(LicenseFile license, VersionInfo productVersion) throws LicenseException {
		if (license == null)
			throw new LicenseException(LicenseException.NOT_FOUND, "License not found.");
		String covered = license.getProductVersion();
		String version = productVersion == null ? null : productVersion.getVersion();
		if (covered == null || version == null || !(version.equals(covered.trim()) || version.startsWith(covered.trim() + ".")))
			throw new LicenseException(LicenseException.INCOMPATIBLE_VERSION, "License for product version " + covered + " does not cover version " + version + ".");
	}

	/**
	 * Finds the licence and checks it for the product version; a licence that passes becomes
	 * active.
	 * 
	 * @return the licence
	 * @throws LicenseException type 70 for no licence, 10 when it has expired, 20 when it does not
	 *             cover the version
	 */
	public synchronized LicenseFile checkLicense(VersionInfo productVersion) throws LicenseException {
		LicenseFile license = getLicenseFile();
		validateExpirationDate(license);
		validateProductVersion(license, productVersion);
		activated = true;
		return license;
	}

	/**
	 * True until a licence has passed checkLicense, and again after deactivateLicense.
	 */
	public synchronized boolean activationRequired() {
		return !activated;
	}

	/**
	 * Releases the licence: it is no longer active and is read again on next use.
	 */
	public synchronized void deactivateLicense() {
		activated = false;
		licenseFile = null;
	}

}
