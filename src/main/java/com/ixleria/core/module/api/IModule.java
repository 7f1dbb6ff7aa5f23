package com.ixleria.core.module.api;

import com.ixleria.beans.IIdentifiable;
import com.ixleria.beans.ILifecycle;
import com.ixleria.naming.IContextProvider;

import java.util.List;

/**
 * Interface implemented by all modules. All modules should extend
 * {@link DefaultModule} rather than implement this directly.
 * 
 */
public interface IModule extends IIdentifiable, ILifecycle, IContextProvider {

	/**
	 * Get the name of the module.
	 */
	public String getName();

	/**
	 * Returns a description of a module.
	 */
	public String getDescription();

	/**
	 * Get the provider of the module.
	 */
	public String getProvider();

	/**
	 * Returns the URL of the provider
	 */
	public String getProviderURL();

	/**
	 * Get the version of the module.
	 */
	public String getVersion();

	/**
	 * Get the buildNumber of the module.
	 */
	public String getBuildNumber();

	/**
	 * Get the date of the build.
	 */
	public String getDate();

	/**
	 * Get whether the module is required or not.
	 */
	public boolean isRequired();

	/**
	 * Get the list of modules (based on OIDs) that are required.
	 */
	public List getRequiredModules();

	/**
	 * Get whether a module can be started. This allows a module to control it's
	 * lifecycle.
	 */
	public boolean canBeStarted();

	/**
	 * Get whether a module can be stopped. This property is here so that a module
	 * has an added level of protection - that is a module may be started from
	 * another module, but it cannot be stopped.
	 */
	public boolean canBeStopped();

	/**
	 * Get whether the module requires a restart.
	 */
	public boolean requiresRestart();

	/**
	 * Initializes the module.
	 */
	public boolean init();

	/**
	 * Method to start this module.
	 */
	public boolean startup();

	/**
	 * Method to shut down this module.
	 */
	public boolean shutdown();

}
