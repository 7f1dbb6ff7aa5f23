package com.ixleria.core.application.impl;

import com.ixleria.beans.ReflectiveBean;
import com.ixleria.core.application.api.ApplicationAdapter;
import com.ixleria.core.application.api.IApplicationListener;
import com.ixleria.core.application.api.IApplicationManager;
import com.ixleria.core.application.api.NotificationSupport;
import com.ixleria.core.application.api.Notifier;
import com.ixleria.core.application.api.VetoException;
import com.ixleria.core.directory.ILookup;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.module.api.DefaultModule;
import com.ixleria.core.module.api.MM;
import com.ixleria.core.plugin.api.Plugin;
import com.ixleria.core.plugin.rules.SimplePluginRuleSet;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.digester.RuleSet;

/**
 * The application manager. start() registers and loads the modules between the "will be started"
 * and "has been started" notifications; exit() unloads them between the "will be exited" and "has
 * been exited" notifications and then ends the virtual machine, unless the property EXIT_VM is
 * "false". The preferences are kept in this module's properties.
 */
public class ApplicationManagerImpl extends DefaultModule implements IApplicationManager {

	/** The property that, set to "false", keeps exit() from ending the virtual machine. */
	public static final String EXIT_VM = OID + ".exitVM";

	/** The property holding the preferences. */
	protected static final String PREFERENCES = OID + ".preferences";

	protected List applicationListeners = new ArrayList();

	protected ReflectiveBean preferences = new ReflectiveBean();

	protected boolean running = false;

	protected boolean exited = false;

	public ApplicationManagerImpl() {
		super();
	}

	public File getApplicationDirectory() {
		return APPLICATION_DIRECTORY;
	}

	public boolean isRunning() {
		return running;
	}

	public boolean exited() {
		return exited;
	}

	/**
	 * Restores the preferences with the module's properties.
	 */
	public boolean init() {
		boolean ok = super.init();
		Object stored = getProperties().get(PREFERENCES);
		if (stored instanceof Map) {
			preferences.setProperties((Map) stored);
		}
		return ok;
	}

	/**
	 * Keeps the preferences in the module's properties, which are saved.
	 */
	public boolean shutdown() {
		setProperty(PREFERENCES, new HashMap(preferences.getProperties()));
		return super.shutdown();
	}

	/**
	 * Starts the application: unless a listener vetoes, all modules are registered and loaded,
	 * then the listeners learn that the application has been started.
	 */
	public void start() {
		if (running) {
			return;
		}
		try {
			NotificationSupport.notifyListenersThrowVeto(new Notifier() {
				public void notify(Object l) throws Exception {
					((IApplicationListener) l).applicationWillBeStarted();
				}
			}, new ArrayList(applicationListeners));
		} catch (VetoException ve) {
			ve.logException();
			return;
		}
		MM.MM.registerModules();
		MM.MM.loadModules();
		running = true;
		exited = false;
		NotificationSupport.notifyListeners(new Notifier() {
			public void notify(Object l) throws Exception {
				((IApplicationListener) l).applicationHasBeenStarted();
			}
		}, new ArrayList(applicationListeners));
	}

	/**
	 * Exits the application: unless a listener vetoes, all modules are unloaded (saving their
	 * properties), the listeners learn that the application has been exited and the virtual
	 * machine ends.
	 */
	public void exit() {
		List listeners = new ArrayList(applicationListeners);
		try {
			NotificationSupport.notifyListenersThrowVeto(new Notifier() {
				public void notify(Object l) throws Exception {
					((IApplicationListener) l).applicationWillBeExited();
				}
			}, listeners);
		} catch (VetoException ve) {
			ve.logException();
			return;
		}
		// the listeners are kept before unloading, which unplugs them
		MM.MM.unloadModules();
		running = false;
		exited = true;
		NotificationSupport.notifyListeners(new Notifier() {
			public void notify(Object l) throws Exception {
				((IApplicationListener) l).applicationHasBeenExited();
			}
		}, listeners);
		if (!"false".equalsIgnoreCase(String.valueOf(getProperties().get(EXIT_VM)))) {
			System.exit(0);
		}
	}

	public ReflectiveBean getPreferences() {
		return preferences;
	}

	public void setPreference(String name, Object property) {
		preferences.setProperty(name, property);
	}

	public Object getPreference(String name) {
		return preferences.getProperty(name);
	}

	public void addApplicationListener(IApplicationListener listener) {
		if (!applicationListeners.contains(listener)) {
			applicationListeners.add(listener);
		}
	}

	public void removeApplicationListener(IApplicationListener listener) {
		applicationListeners.remove(listener);
	}

	/**
	 * Lookup falls back to the lookup given for objects it does not hold.
	 */
	public void addLookup(ILookup lookup) {
		Lookup.addLookup(lookup);
	}

	/**
	 * Rules for the application listener socket.
	 */
	public RuleSet getParserRules(String socketId) {
		if (ADD_APPLICATION_LISTENER_SOCKET_ID.equals(socketId)) {
			return new SimplePluginRuleSet("applicationListener", ApplicationAdapter.class);
		}
		log.error("getParserRules() - received an invalid socketId: " + socketId);
		return null;
	}

	public void addPlugin(Plugin plugin) {
		if (ADD_APPLICATION_LISTENER_SOCKET_ID.equals(plugin.getSocketId())) {
			addApplicationListener((IApplicationListener) plugin.getPluginObject());
		} else {
			log.error("addPlugin() received an invalid socketId: " + plugin.getSocketId());
		}
	}

	public void removePlugin(Plugin plugin) {
		if (ADD_APPLICATION_LISTENER_SOCKET_ID.equals(plugin.getSocketId())) {
			removeApplicationListener((IApplicationListener) plugin.getPluginObject());
		}
	}
}
