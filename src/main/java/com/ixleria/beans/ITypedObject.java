package com.ixleria.beans;

/**
 * An object of a named type that can make instances.
 */
public interface ITypedObject {

	/**
	 * @return the id of the type
	 */
	public String getTypeId();

	/**
	 * Makes an instance of this type.
	 * 
	 * @param args the arguments or constraint for the instance, may be null
	 * @return the new instance
	 */
	public Object getInstance(Object args) throws IllegalAccessException, InstantiationException, ClassNotFoundException;
}
