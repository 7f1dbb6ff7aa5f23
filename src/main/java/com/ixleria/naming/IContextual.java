package com.ixleria.naming;

/**
 * An object that finds its resources through the context provider it was
 * given (usually the module that declared it).
 */
public interface IContextual {

	/**
	 * Returns the context provider of this object.
	 * 
	 * @return the context provider, or null if none was set
	 */
	public IContextProvider getContextProvider();

	/**
	 * Sets the context provider of this object.
	 * 
	 * @param contextProvider the context provider
	 */
	public void setContextProvider(IContextProvider contextProvider);
}
