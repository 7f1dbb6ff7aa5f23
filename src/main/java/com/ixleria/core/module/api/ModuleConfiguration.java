package com.ixleria.core.module.api;

import com.ixleria.core.module.impl.ModuleRuntime;
import com.ixleria.core.plugin.api.DefaultConfigurable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class supports the storage of module information in the stored format of
 * the module configuration file. Module configuration files allow for static
 * definition of a module. The attributes are weakly typed so that this can be
 * easily persisted via XML.
 */
public class ModuleConfiguration extends DefaultConfigurable {

	// Module attributes
	public String oid = null;

	/**
	 * The module class used when the configuration names no other class.
	 */
	public String className = "com.ixleria.core.module.api.DefaultModule";

	/**
	 * Starts as an empty string rather than null, unlike the other string attributes.
	 */
	public String seeClass = "";

	public String name = null;

	public String description = null;

	public String provider = null;

	public String providerURL = null;

	public String version = null;

	public String buildNumber = null;

	public String date = null;

	public boolean required = false;

	public boolean canBeStarted = true;

	public boolean canBeStopped = true;

	public boolean requiresRestart = false;

	public String configFile = null;

	public String contextPath = null;

	/**
	 * The lists start empty, so the add methods and toString need no null check as long as no
	 * setter stores null.
	 */
	public List pluginSocketIds = new ArrayList();

	public List socketIds = new ArrayList();

	public List requiredModules = new ArrayList();

	// Runtime information of the module
	public ModuleRuntime runtime = null;

	/**
	 * Prints a creation message. Note that this is a method, not a constructor.
	 */
	public void ModuleConfigration() {
		System.out.println("Crated ModuleConfiguration");
	}

	/**
	 * Adds a plugin socketId to the live list of plugins.
	 * 
	 * @param socketId as a String
	 */
	public void addPlugin(String socketId) {
		// Only add it if it is not already in the list
		if (!this.pluginSocketIds.contains(socketId)) {
			// The duplicate check uses equals and scans the whole list.
			this.pluginSocketIds.add(socketId);
		}
	}

	/**
	 * Adds a socketId to the list of live sockets.
	 * 
	 * @param socketId String
	 */
	public void addSocket(String socketId) {
		// Only add it if it is not already in the list
		if (!this.socketIds.contains(socketId)) {
			this.socketIds.add(socketId);
		}
	}

	/**
	 * Adds a required moduleId.
	 * 
	 * @param moduleOid the oid of the required module
	 */
	public void addRequiredModule(String moduleOid) {
		// Unlike addPlugin and addSocket, duplicates are kept here.
		this.requiredModules.add(moduleOid);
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
	 * Returns the canBeStarted.
	 * 
	 * @return boolean
	 */
	public boolean isCanBeStarted() {
		// The is prefix lets bean introspection pair this getter with setCanBeStarted as one
		// property. The same holds for the other boolean getters.
		return canBeStarted;
	}

	/**
	 * Returns the canBeStopped.
	 * 
	 * @return boolean
	 */
	public boolean isCanBeStopped() {
		return canBeStopped;
	}

	/**
	 * Returns the configFile.
	 * 
	 * @return String
	 */
	public String getConfigFile() {
		return configFile;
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
	 * Returns the plugins.
	 * 
	 * @return List
	 */
	public List getPluginSocketIds() {
		// Returns the live list, so changes made by the caller change this configuration.
		return pluginSocketIds;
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
		return requiredModules;
	}

	/**
	 * Returns the requiresRestart.
	 * 
	 * @return boolean
	 */
	public boolean isRequiresRestart() {
		return requiresRestart;
	}

	/**
	 * Returns the runtime.
	 * 
	 * @return ModuleRuntime
	 */
	public ModuleRuntime getRuntime() {
		return runtime;
	}

	/**
	 * Returns the sockets.
	 * 
	 * @return List
	 */
	public List getSocketIds() {
		return socketIds;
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
	 * Sets the configFile.
	 * 
	 * @param configFile The configFile to set
	 */
	public void setConfigFile(String configFile) {
		this.configFile = configFile;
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
	}

	/**
	 * Sets the plugins.
	 * 
	 * @param plugins The plugins to set
	 */
	public void setPluginSocketIds(List plugins) {
		// Copies the argument, unlike setSocketIds and setRequiredModules. A null argument throws
		// NullPointerException.
		pluginSocketIds = new ArrayList(plugins);
	}

	/**
	 * Sets the required.
	 * 
	 * @param required The required to set
	 */
	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setRequiredModules(List requiredModules) {
		// Stores the caller's list itself, so both sides share later changes.
		this.requiredModules = requiredModules;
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
	 * Sets the runtime.
	 * 
	 * @param runtime The runtime to set
	 */
	public void setRuntime(ModuleRuntime runtime) {
		this.runtime = runtime;
	}

	/**
	 * Sets the sockets.
	 * 
	 * @param sockets The sockets to set
	 */
	public void setSocketIds(List sockets) {
		// Stores the caller's list itself. A null value makes toString throw when it iterates the
		// sockets.
		this.socketIds = sockets;
	}

	/**
	 * Sets the version.
	 * 
	 * @param version The version to set
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Returns the className.
	 * 
	 * @return String
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * Sets the className.
	 * 
	 * @param className The className to set
	 */
	public void setClassName(String className) {
		this.className = className;
	}

	/**
	 * Returns the description.
	 * 
	 * @return String
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the description.
	 * 
	 * @param description The description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/*
	 * @see Object#toString()
	 */
	@Override
	public String toString() {
		// Prints a subset of the attributes. Provider, description, className and contextPath are
		// left out.
		StringBuffer buf = new StringBuffer("\r\n");

		buf.append("----------------------------------\r\n");
		// A missing name prints as null.
		buf.append("- MODULE CONFIGURATION FOR Module:" + getName() + "\r\n");
		buf.append("----------------------------------\r\n");
		buf.append("  class           = " + this.getClass().getName() + "\r\n");
		buf.append("  oid             = " + this.oid + "\r\n");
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

	public String getContextPath() {
		return contextPath;
	}

	public void setContextPath(String string) {
		contextPath = string;
	}

	public String getSeeClass() {
		return seeClass;
	}

	public void setSeeClass(String string) {
		seeClass = string;
	}

}
