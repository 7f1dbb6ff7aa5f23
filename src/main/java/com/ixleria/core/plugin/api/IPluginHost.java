/*
 * Contract for an object that lists its socket ids, supplies Digester parser rules for each
 * socket, and accepts or drops plugins.
 */
package com.ixleria.core.plugin.api;

import java.util.List;

import org.apache.commons.digester.RuleSet;

public interface IPluginHost{
public List getSocketIds();
public RuleSet getParserRules(String socketId);
public void addPlugin(Plugin plugin);
public void removePlugin(Plugin plugin);
}
