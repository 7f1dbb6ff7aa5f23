package com.ixleria.beans;

/**
 * An object known by a unique id (its oid).
 */
public interface IIdentifiable {

	/**
	 * @return the unique id of this object
	 */
	public String getOid();

	/**
	 * @param oid the unique id of this object
	 */
	public void setOid(String oid);
}
