package com.ixleria.beans;

import java.util.List;

/**
 * An object that can be placed in order among others: by priority and by the keys it must come
 * after or before.
 */
public interface IOrderable {

	/**
	 * @return the key other objects name in their place-after and place-before lists
	 */
	public String getOrderKey();

	/**
	 * @return the priority; lower comes first
	 */
	public int getPriority();

	/**
	 * @return the order keys this object must come after
	 */
	public List getPlaceAfterList();

	/**
	 * @return the order keys this object must come before
	 */
	public List getPlaceBeforeList();
}
