/*
 * Finds module descriptors in the module directories, creates and configures a module instance for
 * each, and keeps them in registeredModules by oid, in registration order. loadModules then loads
 * each module after the modules it requires, recursing through loadModule and using the runtime's
 * loading flag to stop cycles. Loaded oids go into loadedModules in completion order, so
 * unloadModules can stop dependents before the modules they require. Listeners are told before and
 * after registration, start and stop; the "will be" notifications can veto. registerModules must
 * run before loadModules, because loading only sees registered oids.
 */
package com.ixleria.core.module.impl;

import com.ixleria.core.Launcher;
import com.ixleria.core.application.api.NotificationSupport;
import com.ixleria.core.application.api.Notifier;
import com.ixleria.core.application.api.Progress;
import com.ixleria.core.application.api.VetoException;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.module.api.DefaultModule;
import com.ixleria.core.module.api.IConfigurableModule;
import com.ixleria.core.module.api.IModule;
import com.ixleria.core.module.api.IModuleListener;
import com.ixleria.core.module.api.IModuleManager;
import com.ixleria.core.module.api.ModuleAdapter;
import com.ixleria.core.module.api.ModuleConfiguration;
import com.ixleria.core.module.api.ModuleException;
import com.ixleria.core.plugin.api.PM;
import com.ixleria.core.plugin.api.Plugin;
import com.ixleria.core.plugin.api.PluginException;
import com.ixleria.core.plugin.rules.IxleriaObjectCreateRule;
import com.ixleria.core.plugin.rules.SimplePluginRuleSet;
import com.ixleria.license.runtime.LicensedArchiveClassLoader;
import com.ixleria.naming.ContextManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.digester.Digester;
import org.apache.commons.digester.RuleSet;
import org.apache.naming.resources.Resource;

/**
 * The module manager. It reads the descriptor modules/&lt;oid&gt;/module.xml of every module under
 * the module directories (module.dirs and the MODULES_DIR property), creates the modules, and loads
 * them with the modules they require first: init, Lookup, plugin host and provider registration,
 * plugin configuration and startup. Unloading goes in reverse order.
 */
public class ModuleManagerImpl extends DefaultModule implements IModuleManager {

	/** The System property listing the directories holding a modules directory (see Main). */
	public static final String MODULE_DIRS_PROPERTY_KEY = "module.dirs";

	/** The ModuleConfiguration properties copied onto a module, in this order. */
	protected static final String[] CONFIGURED_PROPERTIES = { "oid", "name", "description", "provider",
			"providerURL", "version", "buildNumber", "date", "seeClass", "required", "canBeStarted", "canBeStopped",
			"requiresRestart", "contextPath", "configFile", "requiredModules", "socketIds", "pluginSocketIds" };

	/** The configurations of the registered modules, by oid, in registration order. */
	protected Map registeredModules = new LinkedHashMap();

	/** The oids of the loaded modules, in load order. */
	protected List loadedModules = new ArrayList();

	/**
	 * Each notification goes through a copy of this list, so a listener may add or remove
	 * listeners while being notified.
	 */
	protected List moduleListeners = new ArrayList();

	public ModuleManagerImpl() {
		super();
	}

	public boolean isModuleRegistered(String oid) {
		return registeredModules.containsKey(oid);
	}

	public IModule getRegisteredModule(String oid) {
		ModuleConfiguration config = (ModuleConfiguration) registeredModules.get(oid);
		// Both register paths set the runtime before register is called, so a registered config
		// always has one; an unknown oid gives null.
		return config == null ? null : config.getRuntime().getModule();
	}

	public Iterator getRegisteredModules() {
		List modules = new ArrayList();
		for (Iterator it = registeredModules.values().iterator(); it.hasNext();) {
			modules.add(((ModuleConfiguration) it.next()).getRuntime().getModule());
		}
		return modules.iterator();
	}

	public int getRegisteredModuleCount() {
		return registeredModules.size();
	}

	/**
	 * Registers the module of every module.xml found in the module directories.
	 */
	public boolean registerModules() {
		// Keeps registering after a failure; the result is false if any module failed.
		boolean ok = true;
		for (Iterator dirs = getModulesDirectories().iterator(); dirs.hasNext();) {
			// listFiles gives null when the entry is missing or is not a directory, and that entry
			// is skipped.
			File[] moduleDirs = ((File) dirs.next()).listFiles();
			if (moduleDirs == null) {
				continue;
			}
			// Sorting by name fixes the registration order within a directory, and loadModules
			// follows that order; for example "alpha" is registered before "beta".
			Arrays.sort(moduleDirs);
			for (int i = 0; i < moduleDirs.length; i++) {
				File moduleFile = new File(moduleDirs[i], MODULE_FILE_NAME);
				if (moduleFile.isFile()) {
					ok &= registerConfigurableModule(moduleDirs[i].getName(), moduleFile.getAbsolutePath(), null);
				}
			}
		}
		return ok;
	}

	/**
	 * The modules directories: &lt;entry&gt;/modules for each entry of module.dirs (default "."),
	 * then each entry of the MODULES_DIR property.
	 */
	protected List getModulesDirectories() {
		List dirs = new ArrayList();
		// The default "." yields one entry; a value of "a, b" is trimmed to "a" and "b", giving
		// a/modules and b/modules, each resolved through ContextManager.
		String[] entries = System.getProperty(MODULE_DIRS_PROPERTY_KEY, ".").split(",");
		for (int i = 0; i < entries.length; i++) {
			dirs.add(new File(ContextManager.getContextPath(entries[i].trim()), "modules"));
		}
		Object modulesDir = getProperties().get(MODULES_DIR);
		if (modulesDir != null) {
			entries = modulesDir.toString().split(",");
			for (int i = 0; i < entries.length; i++) {
				// Unlike module.dirs entries, MODULES_DIR entries are used as given, with no
				// "modules" appended.
				dirs.add(new File(ContextManager.getContextPath(entries[i].trim())));
			}
		}
		return dirs;
	}

	/**
	 * Registers a module created by other means. Its creator has initialised it.
	 */
	public boolean registerPackagedModule(IModule module) {
		ModuleConfiguration config = new ModuleConfiguration();
		config.setOid(module.getOid());
		ModuleRuntime runtime = new ModuleRuntime(module);
		// Marked initialized so that loadModule skips init(); no config file is set, so a
		// descriptor with the same oid can still configure this instance later.
		runtime.initialized = true;
		config.setRuntime(runtime);
		return register(config);
	}

	/**
	 * Reads the module descriptor (from the resource when given, else from the file), creates its
	 * className and configures it. A module registered already as a packaged module keeps its
	 * instance and takes the configuration.
	 */
	public boolean registerConfigurableModule(String oid, String configFile, Resource configResource) {
		ModuleConfiguration config = new ModuleConfiguration();
		config.setOid(oid);
		File file = new File(configFile).getAbsoluteFile();
		try {
			// Opening the stream inside the try means a missing file is logged as a configuration
			// error and the method returns false.
			InputStream in = configResource != null ? configResource.streamContent() : new FileInputStream(file);
			try {
				createDigester(config).parse(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			new ModuleException(ModuleException.ERROR_CONFIGURING_MODULE, null, oid, e).logException();
			return false;
		}
		String moduleDir = file.getParent();
		// A descriptor without a contextPath gets the directory that holds it.
		if (config.getContextPath() == null || config.getContextPath().length() == 0) {
			config.setContextPath(moduleDir);
		}
		config.setConfigFile(file.getPath());

		ModuleConfiguration registered = (ModuleConfiguration) registeredModules.get(config.getOid());
		// The first descriptor for an oid wins, so an earlier modules directory overrides a later
		// one, and the later descriptor is skipped with true.
		if (registered != null && registered.getConfigFile() != null) {
			// already registered from a descriptor in an earlier modules directory
			return true;
		}
		try {
			IModule module;
			if (registered != null) {
				// A packaged module registered under this oid keeps its instance and only takes
				// the descriptor's properties.
				module = registered.getRuntime().getModule();
			} else {
				// The directory is added to the class loader before the class is loaded, so the
				// module's class can come from that directory.
				addModuleDir(moduleDir);
				module = (IModule) IxleriaObjectCreateRule.loadClass(config.getClassName()).newInstance();
			}
			configure(module, config);
			if (registered != null) {
				// The packaged runtime, with its initialized flag, is kept, and the entry is
				// replaced without new registration notifications.
				config.setRuntime(registered.getRuntime());
				registeredModules.put(config.getOid(), config);
				return true;
			}
			config.setRuntime(new ModuleRuntime(module));
		} catch (Exception e) {
			new ModuleException(ModuleException.ERROR_CONFIGURING_MODULE, null, config.getOid(), e).logException();
			return false;
		}
		return register(config);
	}

	/**
	 * The rules reading a module descriptor into a ModuleConfiguration.
	 */
	protected Digester createDigester(ModuleConfiguration config) {
		Digester digester = new Digester();
		digester.setValidating(false);
		// With the config on the stack, the module element's attributes set its properties, and
		// each requires, socket and plugin element calls the matching add method with its oid, id
		// or socketId attribute.
		digester.push(config);
		digester.addSetProperties("module");
		digester.addCallMethod("module/requires", "addRequiredModule", 1);
		digester.addCallParam("module/requires", 0, "oid");
		digester.addCallMethod("module/socket", "addSocket", 1);
		digester.addCallParam("module/socket", 0, "id");
		digester.addCallMethod("module/plugin", "addPlugin", 1);
		digester.addCallParam("module/plugin", 0, "socketId");
		return digester;
	}

	/**
	 * Copies the configuration's properties onto the module; properties the module lacks are
	 * skipped.
	 */
	protected void configure(IModule module, ModuleConfiguration config) throws Exception {
		for (int i = 0; i < CONFIGURED_PROPERTIES.length; i++) {
			Object value = PropertyUtils.getProperty(config, CONFIGURED_PROPERTIES[i]);
			// Null values are skipped, so the module keeps its own defaults; BeanUtils converts
			// each value to the target property's type.
			if (value != null) {
				BeanUtils.copyProperty(module, CONFIGURED_PROPERTIES[i], value);
			}
		}
	}

	/**
	 * Adds the module directory to the licensed class loader, when the modules are loaded by one.
	 */
	protected void addModuleDir(String moduleDir) {
		// The Launcher's class loader is used when a Launcher is in Lookup, otherwise the thread's
		// context loader.
		Object launcher = Lookup.get(Launcher.OID);
		ClassLoader cl = launcher != null ? launcher.getClass().getClassLoader()
				: Thread.currentThread().getContextClassLoader();
		if (cl instanceof LicensedArchiveClassLoader) {
			try {
				((LicensedArchiveClassLoader) cl).addModuleDir(moduleDir);
			} catch (Exception e) {
				// The failure is only logged; creating the module's class is still attempted
				// afterwards.
				log.error("Can't add module directory " + moduleDir, e);
			}
		}
	}

	/**
	 * Adds a configuration to the registered modules, unless a listener vetoes.
	 */
	protected boolean register(ModuleConfiguration config) {
		final IModule module = config.getRuntime().getModule();
		try {
			// A listener throwing VetoException stops the registration before the map is changed.
			NotificationSupport.notifyListenersThrowVeto(new Notifier() {
				public void notify(Object l) throws Exception {
					((IModuleListener) l).moduleWillBeRegistered(module);
				}
			}, new ArrayList(moduleListeners));
		} catch (VetoException ve) {
			new ModuleException(ModuleException.MODULE_NOT_REGISTERED, null, config.getOid(), ve).logException();
			return false;
		}
		// An entry with the same oid is replaced.
		registeredModules.put(config.getOid(), config);
		NotificationSupport.notifyListeners(new Notifier() {
			public void notify(Object l) throws Exception {
				((IModuleListener) l).moduleHasBeenRegistered(module);
			}
		}, new ArrayList(moduleListeners));
		return true;
	}

	public boolean isModuleLoaded(String oid) {
		return loadedModules.contains(oid);
	}

	public Iterator getLoadedModules() {
		List modules = new ArrayList();
		for (Iterator it = loadedModules.iterator(); it.hasNext();) {
			modules.add(getRegisteredModule((String) it.next()));
		}
		return modules.iterator();
	}

	public int getLoadedModuleCount() {
		return loadedModules.size();
	}

	/**
	 * Loads every registered module; returns false when one could not be loaded.
	 */
	public boolean loadModules() {
		// The maximum is the registered count; each module increments progress once, and only when
		// it loads.
		Progress.setMaximum(registeredModules.size());
		boolean ok = true;
		// Iterating a copy of the keys keeps the loop valid if modules are registered while others
		// load.
		for (Iterator it = new ArrayList(registeredModules.keySet()).iterator(); it.hasNext();) {
			ok &= loadModule((String) it.next());
		}
		return ok;
	}

	/**
	 * Loads the module after the modules it requires. A module requiring a module that is not
	 * registered or not loaded is reported and not started.
	 */
	public boolean loadModule(String oid) {
		ModuleConfiguration config = (ModuleConfiguration) registeredModules.get(oid);
		if (config == null) {
			new ModuleException(ModuleException.MODULE_NOT_LOADED, ModuleException.MODULE_NOT_REGISTERED, oid, oid)
					.logException();
			return false;
		}
		ModuleRuntime runtime = config.getRuntime();
		// A loaded module gives true at once; a module still loading means a cycle, for example A
		// requires B and B requires A, so the inner call for A returns false, B fails, and then A
		// fails too.
		if (runtime.loaded || runtime.loading) {
			return runtime.loaded;
		}
		final IModule module = runtime.getModule();
		runtime.loading = true;
		try {
			List required = module.getRequiredModules();
			for (int i = 0; required != null && i < required.size(); i++) {
				String requiredOid = (String) required.get(i);
				if (!isModuleRegistered(requiredOid)) {
					new ModuleException(ModuleException.MODULE_NOT_LOADED, ModuleException.MODULE_NOT_REGISTERED,
							oid, requiredOid).logException();
					// Returns inside the try still reach the finally, which clears loading, so the
					// module can be loaded again later.
					return false;
				}
				if (!loadModule(requiredOid)) {
					new ModuleException(ModuleException.MODULE_NOT_LOADED, "The required module " + requiredOid
							+ " was not loaded.", oid).logException();
					return false;
				}
			}
			if (!module.canBeStarted()) {
				new ModuleException(ModuleException.MODULE_NOT_LOADED, ModuleException.CAN_BE_STARTED_WAS_FALSE, oid)
						.logException();
				return false;
			}
			try {
				NotificationSupport.notifyListenersThrowVeto(new Notifier() {
					public void notify(Object l) throws Exception {
						((IModuleListener) l).moduleWillBeStarted(module);
					}
				}, new ArrayList(moduleListeners));
			} catch (VetoException ve) {
				new ModuleException(ModuleException.MODULE_NOT_LOADED, null, oid, ve).logException();
				return false;
			}
			// init runs once per load: unloadModule clears initialized, so a reload calls init
			// again.
			if (!runtime.initialized) {
				if (!module.init()) {
					new ModuleException(ModuleException.MODULE_FAILED_TO_INIT, null, oid).logException();
					return false;
				}
				runtime.initialized = true;
			}
			// The module is put into Lookup before its plugins are registered and before startup
			// runs.
			Lookup.put(oid, module);
			if (module instanceof IConfigurableModule) {
				IConfigurableModule configurable = (IConfigurableModule) module;
				// Order is host, then provider, then plugin configuration; unloadModule removes
				// the provider and then the host.
				PM.PM.registerPluginHost(configurable);
				PM.PM.registerPluginPovider(configurable);
				PM.PM.configureModulesPlugins(configurable);
			}
			if (!module.startup()) {
				new ModuleException(ModuleException.MODULE_FAILED_TO_START, null, oid).logException();
				return false;
			}
			// The oid is added only after a successful startup, so required modules always come
			// before the modules that need them in loadedModules.
			runtime.loaded = true;
			loadedModules.add(oid);
		} catch (PluginException e) {
			new ModuleException(ModuleException.MODULE_FAILED_TO_START, null, oid, e).logException();
			return false;
		} catch (RuntimeException e) {
			new ModuleException(ModuleException.MODULE_FAILED_TO_START, null, oid, e).logException();
			return false;
		} finally {
			runtime.loading = false;
		}
		// Progress and the started notification happen only on success, after the loading flag is
		// cleared.
		Progress.increment(module.getName() != null ? module.getName() : oid);
		NotificationSupport.notifyListeners(new Notifier() {
			public void notify(Object l) throws Exception {
				((IModuleListener) l).moduleHasBeenStarted(module);
			}
		}, new ArrayList(moduleListeners));
		return true;
	}

	/**
	 * Shuts the module down (which saves its properties) and removes it and its plugins from the
	 * plugin manager.
	 */
	public boolean unloadModule(String oid) {
		// Unknown or unloaded oids give false without notifying anyone.
		if (!loadedModules.contains(oid)) {
			return false;
		}
		ModuleRuntime runtime = ((ModuleConfiguration) registeredModules.get(oid)).getRuntime();
		final IModule module = runtime.getModule();
		try {
			NotificationSupport.notifyListenersThrowVeto(new Notifier() {
				public void notify(Object l) throws Exception {
					((IModuleListener) l).moduleWillBeStopped(module);
				}
			}, new ArrayList(moduleListeners));
		} catch (VetoException ve) {
			new ModuleException(ModuleException.MODULE_NOT_UNLOADED, null, oid, ve).logException();
			return false;
		}
		try {
			// A shutdown that returns false leaves the module loaded and registered with the
			// plugin manager.
			if (!module.shutdown()) {
				new ModuleException(ModuleException.MODULE_NOT_UNLOADED, ModuleException.CAN_BE_SHUTDOWN_WAS_FALSE, oid)
						.logException();
				return false;
			}
		} catch (RuntimeException e) {
			new ModuleException(ModuleException.MODULE_FAILED_TO_STOP, null, oid, e).logException();
			return false;
		}
		// A PluginException while unregistering is logged, and the module is still marked
		// unloaded.
		if (module instanceof IConfigurableModule && PM.PM != null) {
			try {
				PM.PM.unregisterPluginProvider((IConfigurableModule) module);
				PM.PM.unregisterPluginHost((IConfigurableModule) module);
			} catch (PluginException e) {
				e.logException();
			}
		}
		runtime.loaded = false;
		// Clearing initialized makes a later loadModule call init again, even for a packaged
		// module.
		runtime.initialized = false;
		loadedModules.remove(oid);
		NotificationSupport.notifyListeners(new Notifier() {
			public void notify(Object l) throws Exception {
				((IModuleListener) l).moduleHasBeenStopped(module);
			}
		}, new ArrayList(moduleListeners));
		return true;
	}

	/**
	 * Unloads the loaded modules in reverse load order.
	 */
	public void unloadModules() {
		// Reversing a copy of the load order means, for example, that loads [core, ui] unload ui
		// first; a vetoed or failed unload is ignored and that module stays loaded.
		List oids = new ArrayList(loadedModules);
		Collections.reverse(oids);
		for (Iterator it = oids.iterator(); it.hasNext();) {
			unloadModule((String) it.next());
		}
	}

	public void addModuleListener(IModuleListener listener) {
		// A listener already in the list (by equals) is not added twice, so it is notified once.
		if (!moduleListeners.contains(listener)) {
			moduleListeners.add(listener);
		}
	}

	public void removeModuleListener(IModuleListener listener) {
		moduleListeners.remove(listener);
	}

	/**
	 * Rules for the module listener socket.
	 */
	public RuleSet getParserRules(String socketId) {
		// Only the module listener socket is served; any other id is logged and gets null.
		if (ADD_MODULE_LISTENER_SOCKET_ID.equals(socketId)) {
			return new SimplePluginRuleSet("moduleListener", ModuleAdapter.class);
		}
		log.error("getParserRules() - received an invalid socketId: " + socketId);
		return null;
	}

	public void addPlugin(Plugin plugin) {
		if (ADD_MODULE_LISTENER_SOCKET_ID.equals(plugin.getSocketId())) {
			// The plugin object is cast to IModuleListener, so an object of another type throws
			// ClassCastException.
			addModuleListener((IModuleListener) plugin.getPluginObject());
		} else {
			log.error("addPlugin() received an invalid socketId: " + plugin.getSocketId());
		}
	}

	public void removePlugin(Plugin plugin) {
		// Unlike addPlugin, other socket ids are ignored without logging.
		if (ADD_MODULE_LISTENER_SOCKET_ID.equals(plugin.getSocketId())) {
			removeModuleListener((IModuleListener) plugin.getPluginObject());
		}
	}
}
