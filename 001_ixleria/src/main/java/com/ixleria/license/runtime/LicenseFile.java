package com.ixleria.license.runtime;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * The contents of a licence: a properties file with the keys company, user, edition,
 * expiration.date (yyyy-MM-dd, the last day the licence is good; absent for no expiry) and
 * product.version (the product version it covers, for example "3" or "3.6").
 */
public class LicenseFile {

	public static final String COMPANY_KEY = "company";
	public static final String USER_KEY = "user";
	public static final String EDITION_KEY = "edition";
	public static final String EXPIRATION_DATE_KEY = "expiration.date";
	public static final String PRODUCT_VERSION_KEY = "product.version";

	private static final String DATE_FORMAT = "yyyy-MM-dd";

	protected Properties properties;

	protected long expirationDate;

	/**
	 * Reads the licence values from the properties.
	 * 
	 * @throws IOException when the expiration date is not in the form yyyy-MM-dd
	 */
	public LicenseFile(Properties properties) throws IOException {
		this.properties = properties;
		String date = properties.getProperty(EXPIRATION_DATE_KEY, "").trim();
		if (date.length() == 0) {
			expirationDate = 0;
		} else {
			try {
				SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
				format.setLenient(false);
				// Good through the whole last day: it expires at the start of the day after.
				expirationDate = format.parse(date).getTime() + 24L * 60 * 60 * 1000;
			} catch (ParseException ex) {
				throw new IOException("Bad " + EXPIRATION_DATE_KEY + ": " + date);
			}
		}
	}

	/**
	 * Reads a licence file.
	 */
	public static LicenseFile load(File file) throws IOException {
		Properties properties = new Properties();
		InputStream in = new FileInputStream(file);
		try {
			properties.load(in);
		} finally {
			in.close();
		}
		return new LicenseFile(properties);
	}

	public String getCompanyName() {
		return properties.getProperty(COMPANY_KEY);
	}

	public String getUserName() {
		return properties.getProperty(USER_KEY);
	}

	public String getEditionName() {
		return properties.getProperty(EDITION_KEY);
	}

	/**
	 * Returns the moment the licence expires in milliseconds since the epoch; 0 for no expiry.
	 */
	public long getExpirationDate() {
		return expirationDate;
	}

	/**
	 * Returns the product version the licence covers, or null when it names none.
	 */
	public String getProductVersion() {
		return properties.getProperty(PRODUCT_VERSION_KEY);
	}

	public String toString() {
		return "LicenseFile[company=" + getCompanyName() + ", user=" + getUserName() + ", edition=" + getEditionName()
				+ ", expires=" + (expirationDate > 0 ? new Date(expirationDate).toString() : "never")
				+ ", product.version=" + getProductVersion() + "]";
	}

}
