package com.ixleria.util;

import java.util.UUID;

/**
 * Makes unique ids.
 */
public class UuidUtils {

	/**
	 * @return a new random UUID as text, e.g. "3f2b6c1e-8d4a-4f6e-9b1a-2c3d4e5f6a7b"
	 */
	public static String createOid() {
		return UUID.randomUUID().toString();
	}
}
