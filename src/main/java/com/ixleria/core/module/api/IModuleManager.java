package com.ixleria.core.module.api;

import java.util.Iterator;

import org.apache.naming.resources.Resource;

/**
 * Interface for a module manager.
 * 
 */
public interface IModuleManager extends IConfigurableModule {

	/** The module manager's OID */
	public static final String OID = "com.ixleria.core.module.api.IModuleManager";

	/** Socket identifier */
	public static final String ADD_MODULE_LISTENER_SOCKET_ID = "com.ixleria.core.module.api.IModuleManager.addModuleListener";

	/** Property indicating where packaged modules are located */
	public static final String MODULES_DIR = "com.ixleria.core.module.api.IModuleManager.ModulesDirectory";

	/** Name of module file */
	public static final String MODULE_FILE_NAME = "module.xml";

	/**
	 * Returns true if a module with the given oid has been registered.
	 */
	public boolean isModuleRegistered(String oid);

	/**
	 * Returns the registered module with the given oid.
	 */
	public IModule getRegisteredModule(String oid);

	/**
	 * Returns the modules that have been registered.
	 */
	public Iterator getRegisteredModules();

	/**
	 * Returns the number of registered modules.
	 */
	public int getRegisteredModuleCount();

	/**
	 * Register all modules.
	 */
	public boolean registerModules();

	/**
	 * Registers unregistered modules. This means that the module was created by
	 * some other means.
	 */
	public boolean registerPackagedModule(IModule module);

	/**
	 * Registers a module from its configuration file.
	 */
	public boolean registerConfigurableModule(String oid, String configFile,
			Resource configResource);

	/**
	 * Is the module loaded?
	 */
	public boolean isModuleLoaded(String oid);

	/**
	 * Returns the modules that have been loaded or started.
	 */
	public Iterator getLoadedModules();

	/**
	 * Returns the number of loaded modules.
	 */
	public int getLoadedModuleCount();

	/**
	 * Load all modules. A listener may veto the actual load if they are not ready.
	 */
	public boolean loadModules();

	/**
	 * Load a module. A listener may veto the actual load if they are not ready.
	 */
	public boolean loadModule(String oid);

	/**
	 * Unload a module.
	 */
	public boolean unloadModule(String oid);

	/**
	 * Unloads the modules.
	 */
	public void unloadModules();

	/**
	 * Add a moduleListener.
	 */
	public void addModuleListener(IModuleListener listener);

	/**
	 * Remove a module Listener.
	 */
	public void removeModuleListener(IModuleListener listener);
}
