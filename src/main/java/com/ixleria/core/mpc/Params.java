package com.ixleria.core.mpc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * <b>Params.java</b>
 *
 * <p>
 * Params carries the inputs and outputs of a command: a Map of names to values that keeps the order the
 * entries were added in. Besides by name, a value can be got by type.
 * </p>
 */
public class Params extends LinkedHashMap
{
	/**
	 * An empty Params.
	 */
	public Params( )
	{ }
	
	/**
	 * A Params holding the pairs of the array: key, value, key, value...
	 * 
	 * @param keysAndValues alternating keys and values; a trailing key without value gets null
	 */
	@SuppressWarnings("unchecked")
	public Params( Object[] keysAndValues )
	{
		for( int i = 0; keysAndValues != null && i < keysAndValues.length; i += 2 )
		{
			put( keysAndValues[i], i + 1 < keysAndValues.length ? keysAndValues[i + 1] : null );
		}
	}
	
	/**
	 * Gets a value by type: the value stored under the class itself as key, else the value added last
	 * that is an instance of the class.
	 * 
	 * @param type the wanted type
	 * @return the value, or null when there is none
	 */
	public Object get( Class type )
	{
		if( containsKey( type ) )
		{
			return super.get( type );
		}
		Object found = null;
		List values = new ArrayList( values( ) );
		for( int i = values.size( ) - 1; found == null && i >= 0; i-- )
		{
			if( type.isInstance( values.get( i ) ) )
			{
				found = values.get( i );
			}
		}
		return found;
	}
	
	/**
	 * Gets the value under the key if it is of the type.
	 * 
	 * @param key the name
	 * @param type the wanted type
	 * @return the value, or null when it is missing or of another type
	 */
	public Object get( String key, Class type )
	{
		Object value = super.get( key );
		return type.isInstance( value ) ? value : null;
	}
}
