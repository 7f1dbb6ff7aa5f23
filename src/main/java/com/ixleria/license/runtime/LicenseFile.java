/*
 * Stand-in for the maker's licence runtime, which can't be had. It always refuses: no licence
 * is ever read or granted, so no LicenseFile is ever made by this runtime.
 */
package com.ixleria.license.runtime;

/**
 * The contents of a licence, as the splash screen shows them.
 */
public class LicenseFile {

	protected String companyName;

	protected String userName;

	protected String editionName;

	protected long expirationDate;

	public String getCompanyName() {
		return companyName;
	}

	public String getUserName() {
		return userName;
	}

	public String getEditionName() {
		return editionName;
	}

	/**
	 * Returns the moment the licence expires in milliseconds since the epoch; 0 for no expiry.
	 */
	public long getExpirationDate() {
		return expirationDate;
	}

}
