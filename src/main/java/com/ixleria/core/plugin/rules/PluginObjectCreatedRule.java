package com.ixleria.core.plugin.rules;

import com.ixleria.beans.IIdentifiable;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.plugin.api.IPluginProvider;
import com.ixleria.core.plugin.api.PM;
import com.ixleria.core.plugin.api.Plugin;

import org.apache.commons.digester.Rule;

/**
 * Ends a plugin element: wraps the object on top of the digester stack in a Plugin for the socket,
 * provider, group, name and description of the plugin section being parsed (the Plugin at the
 * bottom of the stack), puts an identified object into Lookup, stores the plugin with its provider
 * and plugs it in.
 */
public class PluginObjectCreatedRule extends Rule {

	public PluginObjectCreatedRule() {
	}

	/**
	 * Creates, records and plugs in the plugin.
	 */
	public void end(String namespace, String name) throws Exception {
		Object object = digester.peek();
		if (object instanceof IIdentifiable && ((IIdentifiable) object).getOid() != null) {
			Lookup.put(((IIdentifiable) object).getOid(), object);
		}
		if (!(digester.getRoot() instanceof Plugin)) {
			return;
		}
		Plugin section = (Plugin) digester.getRoot();
		IPluginProvider provider = section.getPluginProvider();
		Plugin plugin = new Plugin(section.getSocketId(), object, provider);
		plugin.setGroupId(section.getGroupId());
		plugin.setName(section.getName());
		plugin.setDescription(section.getDescription());
		if (provider != null) {
			provider.addConfiguredPlugin(plugin);
		}
		PM.PM.plugin(plugin);
	}
}
