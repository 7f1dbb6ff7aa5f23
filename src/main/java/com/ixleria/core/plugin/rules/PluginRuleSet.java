package com.ixleria.core.plugin.rules;

import org.apache.commons.digester.RuleSetBase;

/**
 * Base of the rule sets a plugin host returns from getParserRules(socketId). Subclasses add their
 * rules in addRuleInstances(Digester); the plugin manager parses each plugin section of a module
 * descriptor with the rule set of the section's socket.
 */
public abstract class PluginRuleSet extends RuleSetBase {
}
