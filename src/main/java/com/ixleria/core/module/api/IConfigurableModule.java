package com.ixleria.core.module.api;

import com.ixleria.beans.IConfigurable;
import com.ixleria.core.plugin.api.IPluginHost;
import com.ixleria.core.plugin.api.IPluginProvider;

/**
 * Joins configuration, module lifecycle, and plugin hosting and providing in one type, as
 * DefaultModule implements.
 */
public interface IConfigurableModule
	extends
		IConfigurable,
		IModule,
		IPluginHost,
		IPluginProvider {

	/**
	 * This method returns the configuration file for this module.
	 */
	String getConfigFile();
}
