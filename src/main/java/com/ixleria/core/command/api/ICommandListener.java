package com.ixleria.core.command.api;

import com.ixleria.core.application.api.VetoException;

/**
 * <b>ICommandListener.java</b>
 *
 * <p>
 * ICommandListener is a listener interface for watching commands. The commandWillExecute is fired before the command is executed giving 
 * a listener the ability to veto the execution of the command. The commandHasExecuted is fired after the command has been executed.
 * </p>
 */

public interface ICommandListener
{
	/**
	 * Throwing VetoException here is how a listener stops the command from running. Listeners see
	 * both the id and the command object.
	 */
	public void commandWillExecute( String commandId, Object command ) throws VetoException;
	public void commandHasExecuted( String commandId, Object command );
}
