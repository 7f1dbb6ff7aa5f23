package com.ixleria.beans;

/**
 * The lifecycle of a managed object: init once, then startup, and shutdown at the end.
 */
public interface ILifecycle {

	/**
	 * Prepares the object.
	 * 
	 * @return true on success
	 */
	public boolean init();

	/**
	 * Starts the object.
	 * 
	 * @return true on success
	 */
	public boolean startup();

	/**
	 * Stops the object and releases what it holds.
	 * 
	 * @return true on success
	 */
	public boolean shutdown();
}
