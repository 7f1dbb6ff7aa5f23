package com.ixleria.core.module.api;

import com.ixleria.core.application.api.VetoException;

/**
 * Handlers for certain module events can be updated by implementing this
 * interface. Modules may register a listener by implementing IModuleListener
 * and adding +com.ixleria.core.module.api.IModuleManager.addModuleListener+ as
 * a socket with the IModuleManager.
 * 
 */
public interface IModuleListener {

	/**
	 * Method moduleWillBeRegistered.
	 */
	public void moduleWillBeRegistered(IModule module) throws VetoException;

	/**
	 * Method moduleHasBeenRegistered.
	 */
	public void moduleHasBeenRegistered(IModule module);

	/**
	 * Method moduleWillBeStarted.
	 */
	public void moduleWillBeStarted(IModule module) throws VetoException;

	/**
	 * Method moduleHasBeenStarted.
	 */
	public void moduleHasBeenStarted(IModule module);

	/**
	 * Method moduleWillBeStopped.
	 */
	public void moduleWillBeStopped(IModule module) throws VetoException;

	/**
	 * Method moduleHasBeenStopped.
	 */
	public void moduleHasBeenStopped(IModule module);

}
