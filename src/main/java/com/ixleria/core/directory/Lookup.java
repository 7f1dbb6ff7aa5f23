package com.ixleria.core.directory;

import com.ixleria.beans.IIdentifiable;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <b>Lookup.java</b>
 *
 * <p>
 * Lookup is the global directory of the application: it maps oids to objects (the modules under their
 * interface names, configured plugin objects under their oids). It is static and usable before any
 * manager exists. An oid it does not hold is asked of the chained ILookups in the order they were added.
 * </p>
 */
public class Lookup
{
	protected static final Map objects = new ConcurrentHashMap( );
	protected static final List lookups = new CopyOnWriteArrayList( );
	
	/**
	 * @param oid the oid of the object
	 * @return the object registered under the oid, else the first found by a chained ILookup, else null
	 */
	public static Object get( String oid )
	{
		Object o = getLocal( oid );
		for( int i = 0; o == null && oid != null && i < lookups.size( ); i++ )
		{
			o = ((ILookup)lookups.get( i )).get( oid );
		}
		return o;
	}
	
	/**
	 * @param oid the oid of the object
	 * @return the object registered under the oid, or null; chained ILookups are not asked
	 */
	public static Object getLocal( String oid )
	{
		return oid == null ? null : objects.get( oid );
	}
	
	/**
	 * Registers an object under an oid, replacing an earlier one. A null object removes the entry.
	 */
	public static void put( String oid, Object object )
	{
		if( oid == null )
		{
			return;
		}
		if( object == null )
		{
			objects.remove( oid );
		}
		else
		{
			objects.put( oid, object );
		}
	}
	
	/**
	 * Removes the entry under an oid.
	 */
	public static void remove( String oid )
	{
		if( oid != null )
		{
			objects.remove( oid );
		}
	}
	
	/**
	 * Removes the entry under the object's oid, if it is this object.
	 */
	public static void remove( IIdentifiable object )
	{
		if( object != null && object.getOid( ) != null )
		{
			objects.remove( object.getOid( ), object );
		}
	}
	
	/**
	 * Chains an ILookup: it is asked for the oids not registered here.
	 */
	public static void addLookup( ILookup lookup )
	{
		if( lookup != null && ! lookups.contains( lookup ) )
		{
			lookups.add( lookup );
		}
	}
}
