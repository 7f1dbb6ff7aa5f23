package com.ixleria.core.plugin.impl;

import com.ixleria.beans.IIdentifiable;
import com.ixleria.core.application.api.NotificationSupport;
import com.ixleria.core.application.api.Notifier;
import com.ixleria.core.application.api.VetoException;
import com.ixleria.core.module.api.DefaultModule;
import com.ixleria.core.module.api.IConfigurableModule;
import com.ixleria.core.plugin.api.IPluginHost;
import com.ixleria.core.plugin.api.IPluginListener;
import com.ixleria.core.plugin.api.IPluginManager;
import com.ixleria.core.plugin.api.IPluginProvider;
import com.ixleria.core.plugin.api.Plugin;
import com.ixleria.core.plugin.api.PluginAdapter;
import com.ixleria.core.plugin.api.PluginException;
import com.ixleria.core.plugin.api.PluginHostPlugin;
import com.ixleria.core.plugin.rules.IxleriaObjectCreateRule;
import com.ixleria.core.plugin.rules.PluginObjectCreatedRule;
import com.ixleria.core.plugin.rules.PluginRuleSet;
import com.ixleria.core.plugin.rules.SimplePluginRuleSet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.RuleSet;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The plugin manager. Hosts register the sockets they serve, providers the plugins they configure.
 * Each plugin section of a provider's module descriptor is parsed with the rule set its host gives
 * for the section's socket; sections and plugins whose host is not registered yet wait for it.
 * Plugins of a group can be switched off as a whole; the switch is kept in this module's properties.
 */
public class PluginManagerImpl extends DefaultModule implements IPluginManager {

	/** Prefix of the property keeping whether a plugin group is allowed. */
	public static final String PLUGIN_ALLOWED_PREFIX = OID + ".pluginAllowed.";

	/** The hosts by socket id. */
	protected Map hosts = new LinkedHashMap();

	protected List providers = new ArrayList();

	protected List listeners = new ArrayList();

	/** Plugins that are plugged into their host. */
	protected List pluggedPlugins = new ArrayList();

	/** Plugins waiting for the host of their socket. */
	protected List waitingPlugins = new ArrayList();

	/** Unparsed plugin sections waiting for the host of their socket. */
	protected List waitingSections = new ArrayList();

	/** The plugins of each group, by group id. */
	protected Map groups = new LinkedHashMap();

	/**
	 * A plugin section of a module descriptor: the plugin element and where it came from.
	 */
	protected static class PluginSection {
		String socketId;
		String groupId;
		String name;
		String description;
		IPluginProvider provider;
		byte[] xml;
	}

	public PluginManagerImpl() {
		super();
	}

	public void addPluginListener(IPluginListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removePluginListener(IPluginListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Registers a host for the sockets it lists, then parses and plugs in what waits for them.
	 */
	public void registerPluginHost(IPluginHost pluginHost) {
		registerPluginHost(pluginHost, pluginHost.getSocketIds());
	}

	/**
	 * Registers a host for the given sockets.
	 */
	protected void registerPluginHost(final IPluginHost pluginHost, List socketIds) {
		final String hostId = getHostId(pluginHost);
		try {
			NotificationSupport.notifyListenersThrowVeto(new Notifier() {
				public void notify(Object l) throws Exception {
					((IPluginListener) l).pluginHostWillBeRegistered(hostId, pluginHost);
				}
			}, new ArrayList(listeners));
		} catch (VetoException ve) {
			new PluginException(PluginException.PLUGIN_HOST_COULD_NOT_BE_REGISTERED, null, hostId, ve).logException();
			return;
		}
		for (Iterator it = socketIds.iterator(); it.hasNext();) {
			hosts.put(it.next(), pluginHost);
		}
		NotificationSupport.notifyListeners(new Notifier() {
			public void notify(Object l) throws Exception {
				((IPluginListener) l).pluginHostHasBeenRegistered(hostId, pluginHost);
			}
		}, new ArrayList(listeners));

		// parse the sections and plug in the plugins that waited for this host
		for (Iterator it = new ArrayList(waitingSections).iterator(); it.hasNext();) {
			PluginSection section = (PluginSection) it.next();
			if (hosts.get(section.socketId) != null && waitingSections.remove(section)) {
				parseSection(section);
			}
		}
		for (Iterator it = new ArrayList(waitingPlugins).iterator(); it.hasNext();) {
			Plugin plugin = (Plugin) it.next();
			if (hosts.get(plugin.getSocketId()) != null) {
				waitingPlugins.remove(plugin);
				try {
					plugin(plugin);
				} catch (PluginException e) {
					e.logException();
				}
			}
		}
	}

	/**
	 * Unplugs the host's plugins, which wait for the host again, and removes the host.
	 */
	public void unregisterPluginHost(final IPluginHost pluginHost) throws PluginException {
		final String hostId = getHostId(pluginHost);
		try {
			NotificationSupport.notifyListenersThrowVeto(new Notifier() {
				public void notify(Object l) throws Exception {
					((IPluginListener) l).pluginHostWillBeUnregistered(hostId, pluginHost);
				}
			}, new ArrayList(listeners));
		} catch (VetoException ve) {
			throw new PluginException(PluginException.PLUGIN_HOST_COULD_NOT_BE_UNREGISTERED, null, hostId, ve);
		}
		for (Iterator it = new ArrayList(pluggedPlugins).iterator(); it.hasNext();) {
			Plugin plugin = (Plugin) it.next();
			if (hosts.get(plugin.getSocketId()) == pluginHost) {
				unplug(plugin);
				waitingPlugins.add(plugin);
			}
		}
		for (Iterator it = hosts.values().iterator(); it.hasNext();) {
			if (it.next() == pluginHost) {
				it.remove();
			}
		}
		NotificationSupport.notifyListeners(new Notifier() {
			public void notify(Object l) throws Exception {
				((IPluginListener) l).pluginHostHasBeenUnregistered(hostId, pluginHost);
			}
		}, new ArrayList(listeners));
	}

	public void registerPluginPovider(final IPluginProvider pluginProvider) throws PluginException {
		if (providers.contains(pluginProvider)) {
			return;
		}
		try {
			NotificationSupport.notifyListenersThrowVeto(new Notifier() {
				public void notify(Object l) throws Exception {
					((IPluginListener) l).pluginProviderWillBeRegistered(pluginProvider);
				}
			}, new ArrayList(listeners));
		} catch (VetoException ve) {
			throw new PluginException(PluginException.PLUGIN_PROVIDER_COULD_NOT_BE_REGISTERED, null, pluginProvider, ve);
		}
		providers.add(pluginProvider);
		NotificationSupport.notifyListeners(new Notifier() {
			public void notify(Object l) throws Exception {
				((IPluginListener) l).pluginProviderHasBeenRegistered(pluginProvider);
			}
		}, new ArrayList(listeners));
	}

	/**
	 * Unplugs and forgets every plugin of the provider.
	 */
	public void unregisterPluginProvider(final IPluginProvider pluginProvider) throws PluginException {
		try {
			NotificationSupport.notifyListenersThrowVeto(new Notifier() {
				public void notify(Object l) throws Exception {
					((IPluginListener) l).pluginProviderWillBeUnregistered(pluginProvider);
				}
			}, new ArrayList(listeners));
		} catch (VetoException ve) {
			throw new PluginException(PluginException.PLUGIN_PROVIDER_COULD_NOT_BE_UNREGISTERED, null, pluginProvider, ve);
		}
		for (Iterator it = new ArrayList(pluggedPlugins).iterator(); it.hasNext();) {
			Plugin plugin = (Plugin) it.next();
			if (plugin.getPluginProvider() == pluginProvider) {
				unplug(plugin);
			}
		}
		for (Iterator it = waitingPlugins.iterator(); it.hasNext();) {
			if (((Plugin) it.next()).getPluginProvider() == pluginProvider) {
				it.remove();
			}
		}
		for (Iterator it = waitingSections.iterator(); it.hasNext();) {
			if (((PluginSection) it.next()).provider == pluginProvider) {
				it.remove();
			}
		}
		for (Iterator it = groups.values().iterator(); it.hasNext();) {
			List group = (List) it.next();
			for (Iterator p = group.iterator(); p.hasNext();) {
				if (((Plugin) p.next()).getPluginProvider() == pluginProvider) {
					p.remove();
				}
			}
			if (group.isEmpty()) {
				it.remove();
			}
		}
		providers.remove(pluginProvider);
		NotificationSupport.notifyListeners(new Notifier() {
			public void notify(Object l) throws Exception {
				((IPluginListener) l).pluginProviderHasBeenUnregistered(pluginProvider);
			}
		}, new ArrayList(listeners));
	}

	/**
	 * Parses the plugin sections of the module's descriptor (its config file). A section whose
	 * host is registered is parsed now, the others when their host registers.
	 */
	public void configureModulesPlugins(IConfigurableModule module) throws PluginException {
		String configFile = module.getConfigFile();
		if (configFile == null || !new File(configFile).isFile()) {
			return;
		}
		List sections = new ArrayList();
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(configFile))
					.getDocumentElement();
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && "plugin".equals(((Element) n).getTagName())) {
					Element e = (Element) n;
					PluginSection section = new PluginSection();
					section.socketId = e.getAttribute("socketId");
					section.groupId = attribute(e, "group");
					section.name = attribute(e, "name");
					section.description = attribute(e, "description");
					section.provider = module;
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					transformer.transform(new DOMSource(e), new StreamResult(out));
					section.xml = out.toByteArray();
					sections.add(section);
				}
			}
		} catch (Exception e) {
			throw new PluginException(PluginException.UNABLE_TO_PARSE_MODULE_XML, null, configFile, e);
		}
		for (Iterator it = sections.iterator(); it.hasNext();) {
			PluginSection section = (PluginSection) it.next();
			if (hosts.get(section.socketId) != null) {
				parseSection(section);
			} else {
				waitingSections.add(section);
			}
		}
	}

	/**
	 * Returns the attribute's value, or null when it is missing or empty.
	 */
	protected static String attribute(Element e, String name) {
		String value = e.getAttribute(name);
		return (value == null || value.length() == 0) ? null : value;
	}

	/**
	 * Parses a plugin section with its host's rules. The rules create the plugin objects and
	 * plug them in (PluginObjectCreatedRule).
	 */
	protected void parseSection(PluginSection section) {
		IPluginHost host = (IPluginHost) hosts.get(section.socketId);
		RuleSet rules = host.getParserRules(section.socketId);
		if (rules == null) {
			new PluginException(PluginException.PLUGIN_COULD_NOT_BE_LOADED, null, section.socketId,
					section.provider).logException();
			return;
		}
		Plugin sectionPlugin = new Plugin(section.socketId, null, section.provider);
		sectionPlugin.setGroupId(section.groupId);
		sectionPlugin.setName(section.name);
		sectionPlugin.setDescription(section.description);
		Digester digester = new Digester();
		digester.setValidating(false);
		digester.setUseContextClassLoader(true);
		digester.push(sectionPlugin);
		digester.addRuleSet(rules);
		try {
			digester.parse(new ByteArrayInputStream(section.xml));
		} catch (Exception e) {
			new PluginException(PluginException.UNABLE_TO_PARSE_MODULE_XML, null, section.provider, e).logException();
		}
	}

	/**
	 * Plugs the plugin into the host of its socket; it waits when the host is not registered and
	 * stays out when its group is not allowed.
	 */
	public void plugin(final Plugin plugin) throws PluginException {
		String groupId = plugin.getGroupId();
		if (groupId != null) {
			List group = (List) groups.get(groupId);
			if (group == null) {
				group = new ArrayList();
				groups.put(groupId, group);
			}
			if (!group.contains(plugin)) {
				group.add(plugin);
			}
			if (!pluginIsAllowed(groupId)) {
				return;
			}
		}
		IPluginHost host = (IPluginHost) hosts.get(plugin.getSocketId());
		if (host == null) {
			if (!waitingPlugins.contains(plugin)) {
				waitingPlugins.add(plugin);
			}
			return;
		}
		if (pluggedPlugins.contains(plugin)) {
			return;
		}
		try {
			NotificationSupport.notifyListenersThrowVeto(new Notifier() {
				public void notify(Object l) throws Exception {
					((IPluginListener) l).pluginWillBeAdded(plugin);
				}
			}, new ArrayList(listeners));
		} catch (VetoException ve) {
			throw new PluginException(PluginException.PLUGIN_COULD_NOT_BE_LOADED, null, plugin.getSocketId(),
					plugin.getPluginObject(), ve);
		}
		host.addPlugin(plugin);
		pluggedPlugins.add(plugin);
		NotificationSupport.notifyListeners(new Notifier() {
			public void notify(Object l) throws Exception {
				((IPluginListener) l).pluginHasBeenAdded(plugin);
			}
		}, new ArrayList(listeners));
	}

	/**
	 * Removes the plugin from its host.
	 */
	public void unplug(final Plugin plugin) throws PluginException {
		waitingPlugins.remove(plugin);
		if (!pluggedPlugins.contains(plugin)) {
			return;
		}
		try {
			NotificationSupport.notifyListenersThrowVeto(new Notifier() {
				public void notify(Object l) throws Exception {
					((IPluginListener) l).pluginWillBeRemoved(plugin);
				}
			}, new ArrayList(listeners));
		} catch (VetoException ve) {
			throw new PluginException(PluginException.PLUGIN_COULD_NOT_BE_UNLOADED, null, plugin.getSocketId(),
					plugin.getPluginObject(), ve);
		}
		IPluginHost host = (IPluginHost) hosts.get(plugin.getSocketId());
		if (host != null) {
			host.removePlugin(plugin);
		}
		pluggedPlugins.remove(plugin);
		NotificationSupport.notifyListeners(new Notifier() {
			public void notify(Object l) throws Exception {
				((IPluginListener) l).pluginHasBeenRemoved(plugin);
			}
		}, new ArrayList(listeners));
	}

	/**
	 * Plugs in every plugin of the group.
	 */
	public void plugInGroup(String groupId) throws PluginException {
		List group = (List) groups.get(groupId);
		if (group != null) {
			for (Iterator it = new ArrayList(group).iterator(); it.hasNext();) {
				plugin((Plugin) it.next());
			}
		}
	}

	/**
	 * Unplugs every plugin of the group.
	 */
	public void unplugGroup(String groupId) throws PluginException {
		List group = (List) groups.get(groupId);
		if (group != null) {
			for (Iterator it = new ArrayList(group).iterator(); it.hasNext();) {
				unplug((Plugin) it.next());
			}
		}
	}

	/**
	 * Switches the group on or off and keeps the switch in this module's properties.
	 */
	public void allowPlugin(String groupId, boolean allowed) throws PluginException {
		setProperty(PLUGIN_ALLOWED_PREFIX + groupId, Boolean.valueOf(allowed));
		if (allowed) {
			plugInGroup(groupId);
		} else {
			unplugGroup(groupId);
		}
	}

	/**
	 * A group is allowed unless it has been switched off.
	 */
	public boolean pluginIsAllowed(String groupId) {
		Object allowed = getProperties().get(PLUGIN_ALLOWED_PREFIX + groupId);
		return allowed == null || !"false".equalsIgnoreCase(allowed.toString());
	}

	/**
	 * Returns one list of plugins per group.
	 */
	public List getPluginGroups() {
		List result = new ArrayList();
		for (Iterator it = groups.values().iterator(); it.hasNext();) {
			result.add(new ArrayList((List) it.next()));
		}
		return result;
	}

	/**
	 * Rules for the plugin listener and plugin host sockets.
	 */
	public RuleSet getParserRules(String socketId) {
		if (ADD_PLUGIN_LISTENER_SOCKET_ID.equals(socketId)) {
			return new SimplePluginRuleSet("pluginListener", PluginAdapter.class);
		} else if (REGISTER_PLUGIN_HOST_SOCKET_ID.equals(socketId)) {
			return new PluginRuleSet() {
				public void addRuleInstances(Digester digester) {
					digester.addRule("*/pluginHost", new IxleriaObjectCreateRule(PluginHostPlugin.class));
					digester.addSetProperties("*/pluginHost");
					digester.addCallMethod("*/pluginHost/socket", "addSocketId", 1);
					digester.addCallParam("*/pluginHost/socket", 0, "id");
					digester.addRule("*/pluginHost", new PluginObjectCreatedRule());
				}
			};
		}
		log.error("getParserRules() - received an invalid socketId: " + socketId);
		return null;
	}

	/**
	 * Adds plugin listeners and registers plugin hosts.
	 */
	public void addPlugin(Plugin plugin) {
		Object object = plugin.getPluginObject();
		if (ADD_PLUGIN_LISTENER_SOCKET_ID.equals(plugin.getSocketId())) {
			addPluginListener((IPluginListener) object);
		} else if (REGISTER_PLUGIN_HOST_SOCKET_ID.equals(plugin.getSocketId())) {
			PluginHostPlugin hostPlugin = (PluginHostPlugin) object;
			IPluginHost host = (IPluginHost) hostPlugin.getHost();
			registerPluginHost(host, hostPlugin.getSocketIds().isEmpty() ? host.getSocketIds() : hostPlugin.getSocketIds());
		} else {
			log.error("addPlugin() received an invalid socketId: " + plugin.getSocketId());
		}
	}

	/**
	 * Removes plugin listeners and unregisters plugin hosts.
	 */
	public void removePlugin(Plugin plugin) {
		Object object = plugin.getPluginObject();
		if (ADD_PLUGIN_LISTENER_SOCKET_ID.equals(plugin.getSocketId())) {
			removePluginListener((IPluginListener) object);
		} else if (REGISTER_PLUGIN_HOST_SOCKET_ID.equals(plugin.getSocketId())) {
			try {
				unregisterPluginHost((IPluginHost) ((PluginHostPlugin) object).getHost());
			} catch (PluginException e) {
				e.logException();
			}
		}
	}

	/**
	 * The id listeners get for a host: its oid, or its class name.
	 */
	protected static String getHostId(IPluginHost host) {
		if (host instanceof IIdentifiable && ((IIdentifiable) host).getOid() != null) {
			return ((IIdentifiable) host).getOid();
		}
		return host.getClass().getName();
	}
}
