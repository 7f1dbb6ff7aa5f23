package com.ixleria.core.mpc.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the Params entries bound, in order, to the parameters of a command method.
 */
@Retention( RetentionPolicy.RUNTIME )
@Target( ElementType.METHOD )
public @interface InputNames
{
	/**
	 * The Params keys.
	 */
	String[] names( );
}
