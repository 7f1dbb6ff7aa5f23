/*
 * Callbacks for the lifecycle of plugin hosts, plugin providers and plugins. Each event comes as a
 * pair: a will-be method that may throw VetoException before the change, and a has-been method
 * without a checked exception after it. Hosts are reported with their host id as well as the host
 * object.
 */
package com.ixleria.core.plugin.api;

import com.ixleria.core.application.api.VetoException;

public interface IPluginListener{

/**
 * Only the will-be methods declare VetoException, so a listener can object only before a change
 * and not after it has been made.
 */
public void pluginHostWillBeRegistered(String hostId,com.ixleria.core.plugin.api.IPluginHost pluginHost)
   throws VetoException;

/**
 * The has-been methods declare no checked exception.
 */
public void pluginHostHasBeenRegistered(String hostId,com.ixleria.core.plugin.api.IPluginHost pluginHost);

public void pluginHostWillBeUnregistered(String hostId,com.ixleria.core.plugin.api.IPluginHost pluginHost)
   throws VetoException;

public void pluginHostHasBeenUnregistered(String hostId,com.ixleria.core.plugin.api.IPluginHost pluginHost);

public void pluginProviderWillBeRegistered(com.ixleria.core.plugin.api.IPluginProvider pluginProvider)
   throws VetoException;

public void pluginProviderHasBeenRegistered(com.ixleria.core.plugin.api.IPluginProvider IPluginProvider);

public void pluginProviderWillBeUnregistered(com.ixleria.core.plugin.api.IPluginProvider pluginProvider)
   throws VetoException;

public void pluginProviderHasBeenUnregistered(com.ixleria.core.plugin.api.IPluginProvider pluginProvider);

public void pluginWillBeAdded(com.ixleria.core.plugin.api.Plugin plugin)
   throws VetoException;

public void pluginHasBeenAdded(com.ixleria.core.plugin.api.Plugin plugin);

public void pluginWillBeRemoved(com.ixleria.core.plugin.api.Plugin plugin)
   throws VetoException;

public void pluginHasBeenRemoved(com.ixleria.core.plugin.api.Plugin plugin);


}
