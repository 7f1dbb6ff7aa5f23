package com.ixleria.core.command.api;

import com.ixleria.core.module.api.IConfigurableModule;
import com.ixleria.core.mpc.Params;

import java.util.concurrent.Future;

/**
 * <b>ICommandManager.java</b>
 *
 * <p>
 * ICommandManager is an interface to a Command Manager. ICommandManager supports executing actual commands via arguments, 
 * allowing listeners and exposing the naming context.
 * </p>
 * 
 */

public interface ICommandManager extends IConfigurableModule
{
	//
	// keys
	//
	
	public static final String OID = "com.ixleria.core.command.api.ICommandManager";
	public static final String ADD_COMMAND_SOCKET_ID = "com.ixleria.core.command.api.ICommandManager.addCommand";
	public static final String ADD_COMMAND_LISTENER_SOCKET_ID = "com.ixleria.core.command.api.ICommandManager.addCommandListener";
	
	//
	// methods
	//
	
	public Params execute( Object command ) throws CommandException;
    
	/**
	 * args go to the command, and the returned Params carry its outputs. The facade in Commands
	 * reads its return values from these Params.
	 */
	public Params execute( Object command, Params args ) throws CommandException;
	
	/**
	 * This does not wait for the command. Results come through the returned Future.
	 */
	public Future executeLater( Object command );
	
	public Future executeLater( Object command, Params args );
	
	/**
	 * This looks up a command by the id it was registered under in addCommand.
	 */
	public Object getCommand( String id );
	
	public void addCommandListener( ICommandListener listener );
	
	public void removeCommandListener( ICommandListener listener );
	
	//
	// Naming support
	//
    
    public void addCommand( String commandId, Object command );
    
    /**
     * The argument is a String id like the first argument of addCommand, not the command object.
     */
    public void removeCommand( String command );
}
