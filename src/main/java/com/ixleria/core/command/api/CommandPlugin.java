package com.ixleria.core.command.api;

import com.ixleria.beans.IIdentifiable;
import com.ixleria.naming.IContextProvider;
import com.ixleria.naming.IContextual;

/**
 * <b>CommandPlugin.java</b>
 *
 * <p>
 * CommandPlugin provides a plugin for passing the context provider to the command (IContextual) and matching the naming interface (IIdentifiable) for registering and
 * unregistering commands into the Command Manager Naming Context.
 * </p>
 */

public class CommandPlugin implements IContextual, IIdentifiable
{
	//
	// i-vars
	//
	
	String oid = null;
	String commandId = null;
	Object command = null;
	
	//
	// properties
	//
	
	public Object getCommand( )
	{
		return command;
	}

	public void setCommand( Object command )
	{
		this.command = command;
	}

	public String getCommandId( )
	{
		return commandId;
	}

	public void setCommandId( String commandId )
	{
		this.commandId = commandId;
	}

	//
	// IIdentifiable
	//
	
	public String getOid( )
	{
		return oid;
	}

	public void setOid( String oid )
	{
		this.oid = oid;
	}

	//
	// IContextual
	//
	
	public IContextProvider getContextProvider( )
	{
		// Delegates to the wrapped command. It returns null when the command is not IContextual,
		// including when it is null.
		return command instanceof IContextual ? ((IContextual)command).getContextProvider( ) : null;
	}

	public void setContextProvider( IContextProvider contextProvider )
	{
		// The provider is dropped when the command cannot take it.
		if( command instanceof IContextual )
		{
			((IContextual)command).setContextProvider( contextProvider );
		}
	}

	//
	// Object
	//
	
	public String toString( )
	{
		// A null commandId prints as "null", and a null command leaves the class part empty.
		return "command: \"" + commandId + "\" " + ( command != null ? command.getClass( ).getName( ) : "" );
	}
}
