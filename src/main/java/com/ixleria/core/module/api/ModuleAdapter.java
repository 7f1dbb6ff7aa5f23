package com.ixleria.core.module.api;

import com.ixleria.core.application.api.VetoException;

/**
 * This module adapter is a no-op to ease implementation of IModuleListener
 * interface.
 * 
 */
public class ModuleAdapter implements IModuleListener {

	/**
	 * Every callback is empty, so subclasses override only the events they need. A veto happens
	 * only by throwing VetoException.
	 */
	public void moduleWillBeRegistered(IModule module) throws VetoException {
	}

	public void moduleHasBeenRegistered(IModule module) {
	}

	public void moduleWillBeStarted(IModule module) throws VetoException {
	}

	public void moduleHasBeenStarted(IModule module) {
	}

	public void moduleWillBeStopped(IModule module) throws VetoException {
	}

	public void moduleHasBeenStopped(IModule module) {
	}
}
