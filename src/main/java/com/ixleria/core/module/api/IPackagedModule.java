package com.ixleria.core.module.api;

/**
 * This interface is used to mark a module as a packaged module.
 */
public interface IPackagedModule extends IModule {
	// just a marker interface
}
