package com.ixleria.core.module.api;

import com.ixleria.aop.AopUtils;
import com.ixleria.core.application.api.IApplicationManager;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.plugin.api.Plugin;
import com.ixleria.core.xmlcodec.api.XCM;
import com.ixleria.naming.ContextManager;
import com.ixleria.util.StringUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.Context;

import org.apache.commons.digester.RuleSet;
import org.apache.commons.logging.LogFactory;

/**
 * This is the default implementation of a Module.
 */
public class DefaultModule extends BaseModule implements IConfigurableModule {

	// Module Attributes
	protected String oid = null;

	protected String name = null;

	protected String description = null;

	protected String provider = null;

	protected String providerURL = null;

	protected String version = null;

	protected String buildNumber = null;

	protected String date = null;

	protected boolean required = false;

	protected boolean canBeStarted = true;

	protected boolean canBeStopped = true;

	protected boolean requiresRestart = false;

	protected String configFile = null;

	protected String contextPath = null;

	protected String homeDirectory = null;

	protected List requiredModules = new ArrayList();

	protected Map providedPlugins = new HashMap();

	protected List pluginSocketIds = new ArrayList();

	protected List socketIds = new ArrayList();

	/**
	 * Constructor for the DefaultModule. Creates the log if the oid is already
	 * known.
	 */
	public DefaultModule() {
		// The oid field initializer runs after super(), so getOid below is null unless a subclass
		// overrides it. The log is otherwise created in init or setOid.
		super(); // sets properties

		String oid = getOid();
		if (oid != null) {
			log = LogFactory.getLog(oid);
			trace = log.isTraceEnabled();
		}
	}

	/**
	 * This implementation of init returns true if the oid is not empty.
	 * 
	 * @see com.ixleria.beans.ILifecycle#init()
	 */
	public boolean init() {
		// the oid is needed every time our module does something

		String oid = getOid();
		// A null or empty oid fails init before any lookup, codec or property work is done.
		if (StringUtils.isEmpty(oid)) {
			return false;
		}
		// The log may already exist from the constructor or setOid. Both also set trace.
		if (log == null) {
			log = LogFactory.getLog(oid);
			trace = log.isTraceEnabled();
		}

		// Static lookups are published before the stored properties are restored.
		configureStaticLookups();
		// set the default XML codec library
		String libraryName = XCM.XCM.getDefaultLibraryName();
		// Set on configurableSupport before restoreProperties, which runs on the same object.
		configurableSupport.setXmlCodecLibraryName(libraryName);

		restoreProperties();

		return true;
	}

	/**
	 * This helper attempts to find static lookup members for all of the module's
	 * implemented interfaces. For every interface descended from IModule, a
	 * class named after the acronym of the interface (e.g. MM for IModuleManager)
	 * in the same package is expected to have a public static member of the same
	 * name, which is set to this module.
	 */
	public void configureStaticLookups() {
		Class[] interfaces = AopUtils.getTargetInterfaces(this.getClass());
		String interfaceName = null;
		Field field = null;
		// A null interface array means no lookups are set.
		for (int i = 0; interfaces != null && i < interfaces.length; i++) {
			if (IModule.class.isAssignableFrom(interfaces[i])) {
				// Now determine the acronym
				interfaceName = interfaces[i].getName();
				interfaceName = interfaceName.substring(interfaceName.lastIndexOf('.')
						+ 1, interfaceName.length());
				String acronymName = "";
				for (int j = 0; j < interfaceName.length(); j++) {
					if ((interfaceName.charAt(j) == 'I') && (j == 0)
							&& Character.isUpperCase(interfaceName.charAt(1))) {
						// skip the leading interface prefix
					} else if (Character.isUpperCase(interfaceName.charAt(j))) {
						acronymName += interfaceName.charAt(j);
					}
				}
				interfaceName = interfaces[i].getPackage().getName() + "." + acronymName;
				// Interfaces without a matching lookup class are skipped silently.
				try {
					Class lookupClass = Class.forName(interfaceName);
					// The lookup class needs a public no-argument constructor. The instance is
					// only used to reach the static field.
					Object instance = lookupClass.newInstance();

					field = instance.getClass().getField(acronymName);
					if (field != null) {
						field.set(instance, this);
					}
				} catch (ClassNotFoundException cnfe) {
					// Fall through
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * This module cannot be started if the module's context path is not defined.
	 * 
	 * @see com.ixleria.beans.ILifecycle#startup()
	 */
	public boolean startup() {
		// A missing contextPath throws rather than returning false. Otherwise canBeStarted decides
		// the result.
		if (this.contextPath == null || this.contextPath.equals("")) {
			String msg = "Trying to start a module \"" + this.oid
					+ "\" without contextPath";
			log.error(msg);
			throw new RuntimeException(msg);
		}
		return this.canBeStarted;
	}

	public boolean shutdown() {
		// Properties are saved before the stop result is returned, even when canBeStopped is
		// false.
		saveProperties();
		return this.canBeStopped;
	}

	/**
	 * Return the directory and catalog context for this module
	 */
	public Context getContext() {
		// Resolved through ContextManager on every call.
		return ContextManager.getContext(this);
	}

	/**
	 * Returns the JNDI context path (that identifies the directory location in
	 * the catalog where this module "lives").
	 * 
	 * @return String - the JNDI context path
	 */
	public String getContextPath() {
		return contextPath;
	}

	/**
	 * Sets the contextPath.
	 * 
	 * @param contextPath The contextPath to set
	 */
	public void setContextPath(String contextPath) {
		this.contextPath = contextPath;
	}

	/**
	 * Get the list of sockets provided by this module.
	 * 
	 * @return List of Socket OIDs as Strings
	 */
	public List getSocketIds() {
		// Returns a copy. The cast relies on setSocketIds always storing an ArrayList.
		return (List) ((ArrayList) socketIds).clone();
	}

	/**
	 * Set the sockets provided by this module.
	 * 
	 * @param socketIds List
	 */
	public void setSocketIds(List socketIds) {
		// Entries are copied, so later changes to the caller's list do not reach this module. A
		// null list throws NullPointerException.
		this.socketIds = new ArrayList();
		for (int i = 0; i < socketIds.size(); i++) {
			this.socketIds.add(socketIds.get(i));
		}
	}

	/**
	 * Returns no parser rules by default.
	 */
	public RuleSet getParserRules(String digesterPath) {
		return null;
	}

	/**
	 * Adds a plugin to the module. Does nothing by default.
	 * 
	 * @param plugin Plugin to add
	 */
	public void addPlugin(Plugin plugin) {
	}

	/**
	 * Removes a plugin from the module. Does nothing by default.
	 * 
	 * @param plugin Plugin to remove
	 */
	public void removePlugin(Plugin plugin) {
	}

	/**
	 * Returns a copy of the configured plugins for a socket.
	 * 
	 * @param pluginSocketId String plugin socket oid
	 * @return List plugins, or null if there are none
	 */
	public List getPlugins(String pluginSocketId) {
		// A shallow copy: the plugin objects are shared with this module.
		ArrayList alPlugin = (ArrayList) this.providedPlugins.get(pluginSocketId);
		if (alPlugin != null) {
			return (List) alPlugin.clone();
		} else {
			return null;
		}
	}

	/**
	 * Adds a configured plugin to the local plugin list.
	 * 
	 * @param plugin Plugin to add
	 */
	public void addConfiguredPlugin(Plugin plugin) {
		// Get the list of plugins for the socket
		List pluginList = (List) this.providedPlugins.get(plugin.getSocketId());

		// If we have not yet received a plugin for this socket
		if (pluginList == null) {
			pluginList = new ArrayList();
		}

		// Add the plugin
		pluginList.add(plugin);
		// Re-storing an existing list is harmless and is needed for a new one. The same plugin can
		// be added twice.
		this.providedPlugins.put(plugin.getSocketId(), pluginList);
	}

	/**
	 * This method is used to return what sockets the plugins are for, including
	 * the sockets of the configured plugins.
	 * 
	 * @return List
	 */
	public List getPluginSocketIds() {
		// Returns a fresh list with the declared IDs first, then unlisted configured-plugin
		// sockets. Example: declared [a] with plugins under a and b gives [a, b].
		List pluginSocketId = new ArrayList(pluginSocketIds);

		if (providedPlugins != null) {
			Set newPluginSocketIds = this.providedPlugins.keySet();
			for (Iterator it = newPluginSocketIds.iterator(); it.hasNext();) {
				String socketId = (String) it.next();
				if (!pluginSocketId.contains(socketId)) {
					pluginSocketId.add(socketId);
				}
			}
		}
		return pluginSocketId;
	}

	/**
	 * Adds the given pluginSocketIds that are not yet present.
	 * 
	 * @param pluginSocketIds The pluginSocketIds to set
	 */
	public void setPluginSocketIds(List pluginSocketIds) {
		// Merges into the existing list instead of replacing it. IDs already present are skipped.
		if (this.pluginSocketIds == null) {
			this.pluginSocketIds = new ArrayList();
		}

		for (int i = 0; i < pluginSocketIds.size(); i++) {
			if (!this.pluginSocketIds.contains(pluginSocketIds.get(i))) {
				this.pluginSocketIds.add(pluginSocketIds.get(i));
			}
		}
	}

	/**
	 * Sets the configuration file. The home directory is set to the parent
	 * directory of the file, or to the application directory if there is none.
	 */
	public void setConfigFile(String configFile) {
		this.configFile = configFile;
		try {
			// For a bare name such as module.xml, getParent is null and toString throws. A null
			// configFile also throws. In both cases the catch falls back to the application
			// directory.
			setHomeDirectory(new File(configFile).getParent().toString());
		} catch (Exception ex) {
			// Concatenating with "" turns a null directory into the text null.
			this.homeDirectory = ((IApplicationManager) Lookup.get("com.ixleria.core.application.api.IApplicationManager")).getApplicationDirectory()
					+ "";
		}
	}

	/**
	 * Returns the config file
	 */
	public String getConfigFile() {
		return this.configFile;
	}

	/**
	 * Returns the buildNumber.
	 * 
	 * @return String
	 */
	public String getBuildNumber() {
		return buildNumber;
	}

	/**
	 * Returns true if the module can be started.
	 * 
	 * @return boolean
	 */
	public boolean canBeStarted() {
		return canBeStarted;
	}

	/**
	 * Returns true if the module can be stopped.
	 * 
	 * @return boolean
	 */
	public boolean canBeStopped() {
		return canBeStopped;
	}

	/**
	 * Returns the date.
	 * 
	 * @return String
	 */
	public String getDate() {
		return date;
	}

	/**
	 * Returns the name.
	 * 
	 * @return String
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the oid.
	 * 
	 * @return String
	 */
	public String getOid() {
		return oid;
	}

	/**
	 * Returns the required.
	 * 
	 * @return boolean
	 */
	public boolean isRequired() {
		return required;
	}

	public List getRequiredModules() {
		// Returns the live list, unlike getSocketIds.
		return requiredModules;
	}

	/**
	 * Returns requiresRestart.
	 * 
	 * @return boolean
	 */
	public boolean requiresRestart() {
		return requiresRestart;
	}

	/**
	 * Returns the version.
	 * 
	 * @return String
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Sets the buildNumber.
	 * 
	 * @param buildNumber The buildNumber to set
	 */
	public void setBuildNumber(String buildNumber) {
		this.buildNumber = buildNumber;
	}

	/**
	 * Sets the canBeStarted.
	 * 
	 * @param canBeStarted The canBeStarted to set
	 */
	public void setCanBeStarted(boolean canBeStarted) {
		this.canBeStarted = canBeStarted;
	}

	/**
	 * Sets the canBeStopped.
	 * 
	 * @param canBeStopped The canBeStopped to set
	 */
	public void setCanBeStopped(boolean canBeStopped) {
		this.canBeStopped = canBeStopped;
	}

	/**
	 * Sets the date.
	 * 
	 * @param date The date to set
	 */
	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * Sets the homeDirectory.
	 * 
	 * @param homeDirectory The homeDirectory to set
	 */
	public void setHomeDirectory(String homeDirectory) {
		this.homeDirectory = homeDirectory;
	}

	/**
	 * Sets the name.
	 * 
	 * @param name The name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Sets the oid.
	 * 
	 * @param oid The oid to set
	 */
	public void setOid(String oid) {
		this.oid = oid;
		// Replaces the log and updates trace to match it.
		log = LogFactory.getLog(this.oid);
		trace = log.isTraceEnabled();
	}

	/**
	 * Sets the required.
	 * 
	 * @param required The required to set
	 */
	public void setRequired(boolean required) {
		this.required = required;
	}

	/**
	 * Sets the requiresRestart.
	 * 
	 * @param requiresRestart The requiresRestart to set
	 */
	public void setRequiresRestart(boolean requiresRestart) {
		this.requiresRestart = requiresRestart;
	}

	/**
	 * Sets the version.
	 * 
	 * @param version The version to set
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	public void setRequiredModules(List requiredModules) {
		this.requiredModules = requiredModules;
	}

	public String getProvider() {
		return provider;
	}

	public String getProviderURL() {
		return providerURL;
	}

	public void setProvider(String string) {
		provider = string;
	}

	public void setProviderURL(String string) {
		providerURL = string;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String string) {
		description = string;
	}

	/*
	 * @see Object#toString()
	 */
	@Override
	public String toString() {
		// Returns null while the oid is unset.
		return getOid();
	}

	/**
	 * Lists only the declared plugin socket IDs, not the sockets of configured plugins.
	 */
	public String dump() {
		StringBuffer buf = new StringBuffer("\r\n");

		buf.append("----------------------------------\r\n");
		buf.append("- Module:" + getName() + "\r\n");
		buf.append("----------------------------------\r\n");
		buf.append("  class           = " + this.getClass().getName() + "\r\n");
		buf.append("  oid             = " + this.oid + "\r\n");
		buf.append("\r\n");
		buf.append("  name            = " + this.name + "\r\n");
		buf.append("  provider        = " + this.provider + "\r\n");
		buf.append("  providerURL     = " + this.providerURL + "\r\n");
		buf.append("  description     = " + this.description + "\r\n");
		buf.append("  homeDirectory   = " + this.homeDirectory + "\r\n");
		buf.append("  version         = " + this.version + "\r\n");
		buf.append("  buildNumber     = " + this.buildNumber + "\r\n");
		buf.append("  date            = " + this.date + "\r\n");
		buf.append("  required        = " + this.required + "\r\n");
		buf.append("  canBeStarted    = " + this.canBeStarted + "\r\n");
		buf.append("  canBeStopped    = " + this.canBeStopped + "\r\n");
		buf.append("  requiresRestart = " + this.requiresRestart + "\r\n");
		buf.append("  configFile      = " + this.configFile + "\r\n");
		buf.append("\r\n");

		buf.append("  sockets: ");
		buf.append("\r\n");
		for (Iterator socketIds = this.socketIds.iterator(); socketIds.hasNext();) {
			buf.append("    ");
			buf.append(socketIds.next());
			buf.append("\r\n");
		}
		buf.append("\r\n");

		buf.append("  plugins: ");
		buf.append("\r\n");
		for (Iterator pluginSocketIds = this.pluginSocketIds.iterator(); pluginSocketIds.hasNext();) {
			buf.append("    ");
			buf.append(pluginSocketIds.next());
			buf.append("\r\n");
		}
		buf.append("----------------------------------");
		buf.append("\r\n");
		buf.append("\r\n");
		return buf.toString();
	}
}
