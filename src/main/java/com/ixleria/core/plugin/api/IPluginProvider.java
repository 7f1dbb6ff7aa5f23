/*
 * Context provider that also lists its plugin socket ids, returns the plugins for a socket id and
 * accepts configured plugins.
 */
package com.ixleria.core.plugin.api;

import com.ixleria.naming.IContextProvider;

import java.util.List;

public interface IPluginProvider extends IContextProvider{

public List getPluginSocketIds();

public List getPlugins(java.lang.String socketId);

public void addConfiguredPlugin(Plugin plugin);

}
