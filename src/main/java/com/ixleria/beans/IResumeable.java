package com.ixleria.beans;

/**
 * An object whose set-up is finished later, once everything it refers to exists (for example
 * after decoding).
 */
public interface IResumeable {

	/**
	 * Finishes the set-up.
	 * 
	 * @return true on success
	 */
	public boolean resume();
}
