package com.ixleria.core.mpc.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the Params entries the result of a command method is stored under (the first name; several names take the elements of an Object[] result).
 */
@Retention( RetentionPolicy.RUNTIME )
@Target( ElementType.METHOD )
public @interface OutputNames
{
	/**
	 * The Params keys.
	 */
	String[] names( );
}
