package com.ixleria.core.directory;

/**
 * A source of objects by oid that can be chained to the global Lookup, so it finds objects it
 * does not hold itself.
 * 
 * @see Lookup#addLookup(ILookup)
 */
public interface ILookup
{
	/**
	 * @param oid the oid of the object
	 * @return the object, or null when this lookup does not know it
	 */
	public Object get( String oid );
}
