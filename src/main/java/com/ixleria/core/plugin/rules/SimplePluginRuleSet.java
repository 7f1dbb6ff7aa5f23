package com.ixleria.core.plugin.rules;

import org.apache.commons.digester.Digester;

/**
 * Rule set for a plugin given by one element: the element's className attribute (or the default
 * class) is created, its attributes are set as bean properties and the object is plugged in.
 */
public class SimplePluginRuleSet extends PluginRuleSet {

	protected String elementName = null;

	protected Class defaultClass = null;

	/**
	 * @param elementName the name of the plugin element
	 * @param defaultClass the class created when the element has no className attribute
	 */
	public SimplePluginRuleSet(String elementName, Class defaultClass) {
		this.elementName = elementName;
		this.defaultClass = defaultClass;
	}

	/**
	 * Adds the create, set-properties and plugin rules for the element.
	 */
	public void addRuleInstances(Digester digester) {
		String pattern = "*/" + elementName;
		digester.addRule(pattern, new IxleriaObjectCreateRule(defaultClass));
		digester.addSetProperties(pattern);
		digester.addRule(pattern, new PluginObjectCreatedRule());
	}
}
