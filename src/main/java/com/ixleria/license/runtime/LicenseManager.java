/*
 * Stand-in for the maker's licence runtime, which can't be had. It always refuses: it finds no
 * licence whatever file or setting is given, and a licence is never active.
 */
package com.ixleria.license.runtime;

import com.ixleria.license.exceptions.LicenseException;

/**
 * Finds and checks the licence.
 */
public class LicenseManager {

	private static LicenseManager licenseManager = null;

	/**
	 * Returns the one licence manager.
	 */
	public static synchronized LicenseManager getLicenseManager() {
		if (licenseManager == null)
			licenseManager = new LicenseManager();
		return licenseManager;
	}

	/**
	 * Returns the licence: always null, as this stand-in finds none.
	 */
	public LicenseFile getLicenseFile() {
		return null;
	}

	/**
	 * Checks the licence; this stand-in refuses every licence.
	 * 
	 * @throws LicenseException always: type 70 when there is no licence, else 10
	 */
	public void validateExpirationDate(LicenseFile license) throws LicenseException {
		if (license == null)
			throw new LicenseException(LicenseException.NOT_FOUND, "License not found.");
		throw new LicenseException(LicenseException.EXPIRED, "License expired.");
	}

	/**
	 * Always true: no licence is ever active.
	 */
	public boolean activationRequired() {
		return true;
	}

	/**
	 * Releases the licence. No licence is ever active here, so there is nothing to release.
	 */
	public void deactivateLicense() {
	}

}
