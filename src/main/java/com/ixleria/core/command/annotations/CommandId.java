package com.ixleria.core.command.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The id a command is registered under. On a method it makes the method a command of its own
 * (see Commands.getCommands); on a class the whole object is the command.
 */
@Retention( RetentionPolicy.RUNTIME )
@Target( { ElementType.TYPE, ElementType.METHOD } )
public @interface CommandId
{
	/**
	 * The command id.
	 */
	String id( );
}
