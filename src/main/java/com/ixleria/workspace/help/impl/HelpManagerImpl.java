package com.ixleria.workspace.help.impl;

import com.ixleria.core.module.api.DefaultModule;
import com.ixleria.core.plugin.api.Plugin;
import com.ixleria.core.plugin.rules.SimplePluginRuleSet;
import com.ixleria.workspace.help.api.HelpDocument;
import com.ixleria.workspace.help.api.IHelpManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.digester.RuleSet;

/**
 * The help manager module: keeps the help documents by help id. Modules register them through
 * addHelpDocument or as &lt;helpDocument helpId=".." url=".."/&gt; plugins, whose url is taken
 * relative to the providing module's directory.
 */
public class HelpManagerImpl extends DefaultModule implements IHelpManager {

	protected Map helpDocuments = new HashMap();

	/**
	 * Registers a help document under its help id, replacing one registered there before.
	 */
	public void addHelpDocument(HelpDocument help) {
		synchronized (helpDocuments) {
			helpDocuments.put(help.getHelpId(), help);
		}
	}

	/**
	 * @return the help document registered under the id, or null
	 */
	public HelpDocument getHelpDocument(String helpId) {
		synchronized (helpDocuments) {
			return (HelpDocument) helpDocuments.get(helpId);
		}
	}

	/**
	 * @return the url of the help document registered under the id, or null when there is none
	 */
	public String getHelpUrl(String helpId) {
		HelpDocument help = getHelpDocument(helpId);
		return help == null ? null : help.getUrl();
	}

	/**
	 * Parses &lt;helpDocument/&gt; plugins.
	 */
	public RuleSet getParserRules(String socketId) {
		if (ADD_HELP_DOCUMENT_SOCKET_ID.equals(socketId)) {
			return new SimplePluginRuleSet("helpDocument", HelpDocument.class);
		}
		log.error("getParserRules() - received an invalid socketId: " + socketId);
		return null;
	}

	public void addPlugin(Plugin plugin) {
		if (ADD_HELP_DOCUMENT_SOCKET_ID.equals(plugin.getSocketId())) {
			addHelpDocument((HelpDocument) plugin.getPluginObject());
		} else {
			log.error("addPlugin() - received an invalid socketId: " + plugin.getSocketId());
		}
	}

	/**
	 * Unregisters a help document plugged in before.
	 */
	public void removePlugin(Plugin plugin) {
		if (ADD_HELP_DOCUMENT_SOCKET_ID.equals(plugin.getSocketId())) {
			synchronized (helpDocuments) {
				helpDocuments.remove(((HelpDocument) plugin.getPluginObject()).getHelpId());
			}
		} else {
			log.error("removePlugin() - received an invalid socketId: " + plugin.getSocketId());
		}
	}
}
