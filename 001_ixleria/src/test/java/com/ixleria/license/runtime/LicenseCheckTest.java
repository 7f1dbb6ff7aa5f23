package com.ixleria.license.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ixleria.license.exceptions.LicenseException;
import com.ixleria.util.VersionInfo;

import java.io.File;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each refusal of the licence check. No licence file is written: the missing one is looked for
 * where none exists, and the expired and other-version licences exist only in memory.
 */
public class LicenseCheckTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private static LicenseFile license(String expirationDate, String productVersion) throws Exception {
		Properties properties = new Properties();
		properties.setProperty(LicenseFile.COMPANY_KEY, "Example Company");
		properties.setProperty(LicenseFile.EXPIRATION_DATE_KEY, expirationDate);
		properties.setProperty(LicenseFile.PRODUCT_VERSION_KEY, productVersion);
		return new LicenseFile(properties);
	}

	@Test
	public void classLoaderRefusesWhenNoLicenceIsFound() throws Exception {
		String old = System.getProperty(LicenseManager.LICENSE_FILE_KEY);
		System.setProperty(LicenseManager.LICENSE_FILE_KEY, new File(temp.getRoot(), "none/license.properties").getPath());
		LicenseManager.getLicenseManager().deactivateLicense();
		try {
			new LicensedArchiveClassLoader(getClass().getClassLoader());
			fail("the check passed without a licence");
		} catch (LicenseException ex) {
			assertEquals(70, ex.getType());
		} finally {
			if (old == null)
				System.clearProperty(LicenseManager.LICENSE_FILE_KEY);
			else
				System.setProperty(LicenseManager.LICENSE_FILE_KEY, old);
		}
		assertEquals(true, LicenseManager.getLicenseManager().activationRequired());
	}

	@Test
	public void expiredLicenceIsRefused() throws Exception {
		try {
			LicenseManager.getLicenseManager().validateExpirationDate(license("2000-01-31", "3.6"));
			fail("an expired licence passed");
		} catch (LicenseException ex) {
			assertEquals(10, ex.getType());
		}
	}

	@Test
	public void licenceForOtherVersionIsRefused() throws Exception {
		try {
			// "3.6" covers 3.6.x, not 3.65
			LicenseManager.getLicenseManager().validateProductVersion(license("", "3.6"), new VersionInfo("3.65"));
			fail("a licence for another version passed");
		} catch (LicenseException ex) {
			assertEquals(20, ex.getType());
		}
	}

}
