package com.ixleria.core.command.api;

import com.ixleria.core.directory.Lookup;
import com.ixleria.core.mpc.Params;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * <b>CommandActionAdapter.java</b>
 *
 * <p>
 * CommandActionAdapter provides a class for bridging the Command interface with the swing pattern.
 * </p>
 */

public class CommandActionAdapter extends AbstractAction
{
	//
	// i-vars
	//
	
	protected String commandId = null;
	protected Object command = null;
	
	//
	// ctors
	//
	public CommandActionAdapter( )
	{ }
	
	public CommandActionAdapter( Object command )
	{ 
		this.command = command;
		
		// The command's class name becomes the action's display name, so command must not be null
		// here.
		putValue( AbstractAction.NAME, this.command.getClass( ).getName( ) );
	}
	
	public CommandActionAdapter( String commandId )
	{ 
		this.commandId = commandId;
		
		putValue( AbstractAction.NAME, commandId );
	}
	
	public CommandActionAdapter( String name, Object command )
	{ 
		this.command = command;
		
		putValue( AbstractAction.NAME, name );
	}
	
	public CommandActionAdapter( String name, String commandId )
	{ 
		this.commandId = commandId;
		
		putValue( AbstractAction.NAME, name );
	}
	
	//
	// methods
	//
	
	/**
	 * Executes the command, or else the command with the given id, through the command manager,
	 * passing this action as the "action" parameter.
	 * 
	 * @param event	  the event that triggered the action
	 */
	public void actionPerformed( ActionEvent event )
	{ 
    	// The manager is looked up on every event rather than cached.
    	ICommandManager manager = (ICommandManager)Lookup.get( ICommandManager.OID );
		// A command object takes precedence over commandId. With neither set, the event does
		// nothing.
		if( command  != null )
		{
			try
			{
		    	// The command receives this adapter under the "action" parameter. Failures are
		    	// logged and not passed on to Swing.
		    	manager.execute( command, new Params( new Object[]{"action", this} ) ); 
			}
			catch( CommandException exc )
			{
				exc.logException( );
			}
		}
		//
		// otherwise execute the command by id
		//
		else if( commandId != null )
		{
			try
			{
				manager.execute( commandId, new Params( new Object[]{"action", this} ) ); 
			}
			catch( CommandException exc )
			{
				exc.logException( );
			}
		}
	}
	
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
}
