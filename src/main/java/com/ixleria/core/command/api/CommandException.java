/*
 * Signals command failures using resource keys that name the standard failure kinds. Each
 * constructor but the no-argument one forwards to the six-argument superclass constructor with
 * unused slots set to null. The slot order there is message, local message, first parameter,
 * second parameter, parameter array, cause.
 */
package com.ixleria.core.command.api;

import com.ixleria.core.application.api.ApplicationRuntimeException;

/**
 * <b>CommandException.java</b>
 *
 * <p>
 * CommandException is the standard exception thrown when working with commands.
 * </p>
 */

public class CommandException  extends ApplicationRuntimeException
{
	//
	// resource keys
	//
	
	public static String COMMAND_NOT_FOUND = "com.ixleria.core.commnad.api.CommandException.commandNotFound";
	public static String INVALID_COMMAND_ARGUMENTS = "com.ixleria.core.commnad.api.CommandException.invalidCommandArguments";
	public static String EXECUTE_EXCEPTION = "com.ixleria.core.commnad.api.CommandException.exceptionException";
	public static String UNDO_EXCEPTION = "com.ixleria.core.commnad.api.CommandException.undoException";
	public static String REDO_EXCEPTION = "com.ixleria.core.commnad.api.CommandException.redoException";
	public static String REASON_FORBIDDEN_VETO_EXCEPTION = "com.ixleria.core.commnad.api.CommandException.forbiddenVeto";
	
	//
	// ctors
	//
	
	public CommandException( )
	{
		// Unlike the other constructors, this uses the superclass's no-argument form instead of
		// passing six nulls.
		super( );
	}
	
	public CommandException( String message )
	{
		// Only the message is set; local message, both parameter slots, the array and the cause
		// are null.
		super( message, null, null, null, null, null );
	}
	
	public CommandException( String message, String localMessage )
	{
		super( message, localMessage, null, null, null, null );
	}
	
	public CommandException( String message, String localMessage, Object param1 )
	{
		// A single parameter goes in the third slot, and the second-parameter slot stays null.
		super( message, localMessage, param1, null, null, null );
	}
	
	public CommandException( String message, String localMessage, Object param1, Object param2 )
	{
		super( message, localMessage, param1, param2, null, null );
	}
	
	public CommandException( String message, String localMessage, Object[] params )
	{
		// The array goes in the fifth slot and both single-parameter slots stay null, so across
		// these constructors parameters come either singly or as an array, never both.
		super( message, localMessage, null, null, params, null );
	}
	
	public CommandException( Throwable cause )
	{
		// Only the cause is passed; message and local message are null.
		super( null, null, null, null, null, cause );
	}
	
	public CommandException( String message, Throwable cause )
	{
		super( message, null, null, null, null, cause );
	}
	
	public CommandException( String message, String localMessage, Throwable cause )
	{
		super( message, localMessage, null, null, null, cause );
	}
	
	public CommandException( String message, String localMessage, Object param1, Throwable cause )
	{
		super( message, localMessage, param1, null, null, cause );
	}
	
	public CommandException( String message, String localMessage, Object param1, Object param2, Throwable cause )
	{
		super( message, localMessage, param1, param2, null, cause );
	}
	
	public CommandException( String message, String localMessage, Object[] params, Throwable cause )
	{
		super( message, localMessage, null, null, params, cause );
	}
}
