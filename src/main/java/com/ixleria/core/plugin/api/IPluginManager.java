/*
 * Contract of the plugin manager module, which extends IConfigurableModule. It registers
 * listeners, plugin hosts and plugin providers, plugs and unplugs single plugins or whole groups,
 * keeps a per-group allowed flag and lists the groups. The two socket ids are built from OID.
 */
package com.ixleria.core.plugin.api;

import com.ixleria.core.module.api.IConfigurableModule;

import java.util.List;

public interface IPluginManager extends IConfigurableModule{

/**
 * OID equals the fully qualified name of this interface.
 */
public static final String OID="com.ixleria.core.plugin.api.IPluginManager";

/**
 * Both socket ids are built from OID, for example
 * "com.ixleria.core.plugin.api.IPluginManager.addPluginListener".
 */
public static final String ADD_PLUGIN_LISTENER_SOCKET_ID=OID+".addPluginListener";
public static final String REGISTER_PLUGIN_HOST_SOCKET_ID=OID+".registerPluginHost";

public void addPluginListener(com.ixleria.core.plugin.api.IPluginListener listener);

public void removePluginListener(com.ixleria.core.plugin.api.IPluginListener listener);

/**
 * Registering a host declares no checked exception, whereas unregistering one may throw
 * PluginException.
 */
public void registerPluginHost(com.ixleria.core.plugin.api.IPluginHost pluginHost);

public void unregisterPluginHost(com.ixleria.core.plugin.api.IPluginHost pluginHost)
	throws com.ixleria.core.plugin.api.PluginException;

public void registerPluginPovider(com.ixleria.core.plugin.api.IPluginProvider pluginProvider)
	throws com.ixleria.core.plugin.api.PluginException;

/**
 * Configures the plugins of the given module and reports failure as a PluginException.
 */
public void configureModulesPlugins(IConfigurableModule module)
		throws PluginException;

public void unregisterPluginProvider(com.ixleria.core.plugin.api.IPluginProvider pluginProvider)
	throws com.ixleria.core.plugin.api.PluginException;

public void plugin(com.ixleria.core.plugin.api.Plugin plugin)
 throws com.ixleria.core.plugin.api.PluginException;

public void unplug(com.ixleria.core.plugin.api.Plugin plugin)
 throws com.ixleria.core.plugin.api.PluginException;

public void plugInGroup(java.lang.String groupId)
 throws com.ixleria.core.plugin.api.PluginException;

public void unplugGroup(java.lang.String groupId)
 throws com.ixleria.core.plugin.api.PluginException;

/**
 * The group id here is the same key used by plugInGroup, unplugGroup and pluginIsAllowed.
 */
public void allowPlugin(java.lang.String groupId, boolean allowed)
 throws com.ixleria.core.plugin.api.PluginException;

public boolean pluginIsAllowed(java.lang.String groupId);

public List getPluginGroups();

}
