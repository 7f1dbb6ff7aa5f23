package com.ixleria.beans;

import java.util.List;

/**
 * An object carrying a list of stereotype names.
 */
public interface IStereotyped {

	/**
	 * @return the stereotype names, may be null
	 */
	public List getStereotypes();

	/**
	 * @param stereotype the stereotype name to add
	 */
	public void addStereotype(String stereotype);

	/**
	 * @param stereotypes the stereotype names
	 */
	public void setStereotypes(List stereotypes);

	/**
	 * @param stereotype a stereotype name
	 * @return true when the object carries it
	 */
	public boolean isStereotype(String stereotype);
}
