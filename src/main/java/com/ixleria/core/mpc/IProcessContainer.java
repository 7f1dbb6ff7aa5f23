package com.ixleria.core.mpc;

/**
 * <b>IProcessContainer.java</b>
 *
 * <p>
 * The frame a command runs in: it holds the Params shared by the command and the sub-commands it runs
 * with doNow, so each step sees the inputs and the outputs of the steps before it.
 * </p>
 */
public interface IProcessContainer
{
	/**
	 * @return the Params shared by the steps of this process
	 */
	public Params getParams( );
	
	/**
	 * Runs a command now, on the current thread, in this container: its inputs are bound from and its
	 * outputs stored into getParams().
	 * 
	 * @param command a command object, a command id or a MethodTaskWrapper
	 * @param args the arguments of its execute method; when empty they are bound from the Params
	 */
	public void doNow( Object command, Object[] args ) throws Exception;
}
