package com.ixleria.core.plugin.rules;

import com.ixleria.core.plugin.api.Plugin;
import com.ixleria.naming.IContextual;

import org.apache.commons.digester.Rule;
import org.xml.sax.Attributes;

/**
 * Creates the object named by the element's className attribute, or the default class, with the
 * thread's context class loader (the module class loader) and pushes it. An IContextual object
 * gets the module that provides the plugin as its context provider.
 */
public class IxleriaObjectCreateRule extends Rule {

	/** The attribute naming the class to create. */
	public static final String CLASS_NAME_ATTRIBUTE = "className";

	protected Class defaultClass = null;

	/**
	 * @param defaultClass the class created when the element has no className attribute; null when
	 *            the className attribute is required
	 */
	public IxleriaObjectCreateRule(Class defaultClass) {
		this.defaultClass = defaultClass;
	}

	/**
	 * Creates and pushes the object.
	 */
	public void begin(String namespace, String name, Attributes attributes) throws Exception {
		Object object = createObject(attributes);
		setContextProvider(object);
		digester.push(object);
	}

	/**
	 * Pops the object.
	 */
	public void end(String namespace, String name) throws Exception {
		digester.pop();
	}

	/**
	 * Creates an instance of the className attribute's class, or of the default class.
	 */
	protected Object createObject(Attributes attributes) throws Exception {
		String className = attributes.getValue(CLASS_NAME_ATTRIBUTE);
		if (className == null || className.trim().length() == 0) {
			if (defaultClass == null) {
				throw new ClassNotFoundException("No " + CLASS_NAME_ATTRIBUTE + " given for <" + digester.getCurrentElementName() + ">");
			}
			return defaultClass.newInstance();
		}
		return loadClass(className.trim()).newInstance();
	}

	/**
	 * Loads a class with the context class loader, falling back to this class's loader.
	 */
	public static Class loadClass(String className) throws ClassNotFoundException {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		if (cl != null) {
			try {
				return cl.loadClass(className);
			} catch (ClassNotFoundException e) {
				// try the loader of the core classes
			}
		}
		return Class.forName(className);
	}

	/**
	 * Gives an IContextual object the providing module (from the Plugin at the bottom of the
	 * digester stack) as its context provider.
	 */
	protected void setContextProvider(Object object) {
		Object root = digester.getRoot();
		if (object instanceof IContextual && root instanceof Plugin
				&& ((Plugin) root).getPluginProvider() != null) {
			((IContextual) object).setContextProvider(((Plugin) root).getPluginProvider());
		}
	}
}
