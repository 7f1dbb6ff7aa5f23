package com.ixleria.resources;

/**
 * Gives the localized strings stored under keys.
 */
public interface IStringManager {

	/**
	 * @param key the key of the string
	 * @return the string
	 */
	public String getString(String key);

	/**
	 * @param key the key of a MessageFormat pattern
	 * @param args the values for its {0}, {1}... places
	 * @return the formatted string
	 */
	public String getString(String key, Object[] args);
}
