package com.ixleria.license.exceptions;

/**
 * Thrown when the licence check refuses to run the product. The type tells why.
 */
public class LicenseException extends Exception {

	private static final long serialVersionUID = 1L;

	/** The licence has expired. */
	public static final int EXPIRED = 10;

	/** The licence does not cover this version of the product. */
	public static final int INCOMPATIBLE_VERSION = 20;

	/** No licence was found. */
	public static final int NOT_FOUND = 70;

	protected int type;

	/**
	 * @param type why the check refused (EXPIRED, INCOMPATIBLE_VERSION or NOT_FOUND)
	 * @param message the detail message
	 */
	public LicenseException(int type, String message) {
		super(message);
		this.type = type;
	}

	/**
	 * Returns why the check refused: 10 expired, 20 version not covered, 70 not found.
	 */
	public int getType() {
		return type;
	}

}
