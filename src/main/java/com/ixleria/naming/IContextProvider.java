package com.ixleria.naming;

import javax.naming.Context;

/**
 * An object that lives in a directory of its own (a module, for instance) and
 * provides the naming context over that directory.
 * 
 * @see ContextManager
 */
public interface IContextProvider {

	/**
	 * Returns the naming context over this provider's directory.
	 * 
	 * @return the provider's context
	 */
	public Context getContext();

	/**
	 * Returns the path of this provider's directory, absolute or relative to
	 * the working directory.
	 * 
	 * @return the context path
	 */
	public String getContextPath();
}
