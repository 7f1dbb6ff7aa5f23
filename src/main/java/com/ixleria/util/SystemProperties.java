package com.ixleria.util;

import com.ixleria.beans.IReflectiveBean;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The Java system properties as a bean, so editors and forms can show and change them. Changes
 * go to System's properties and are told to the listeners; a veto stops a change.
 */
public class SystemProperties implements IReflectiveBean {

	/**
	 * The one instance.
	 */
	protected static SystemProperties instance;

	/**
	 * Tells the property change listeners.
	 */
	protected PropertyChangeSupport pcs = new PropertyChangeSupport(this);

	/**
	 * Asks the vetoable change listeners.
	 */
	protected VetoableChangeSupport vcs = new VetoableChangeSupport(this);

	/**
	 * @return the bean of the system properties
	 */
	public static synchronized SystemProperties getSystemProperties() {
		if (instance == null) {
			instance = new SystemProperties();
		}
		return instance;
	}

	/**
	 * @see com.ixleria.beans.IReflectiveBean#getProperty(java.lang.String)
	 */
	public Object getProperty(String key) {
		return key == null ? null : System.getProperty(key);
	}

	/**
	 * Sets a system property to the value's text; a null value removes it.
	 *
	 * @see com.ixleria.beans.IReflectiveBean#setProperty(java.lang.String, java.lang.Object)
	 */
	public void setProperty(String key, Object value) {
		Object old = getProperty(key);
		String text = value == null ? null : value.toString();
		try {
			vcs.fireVetoableChange(key, old, text);
		} catch (PropertyVetoException e) {
			return;
		}
		if (text == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, text);
		}
		pcs.firePropertyChange(key, old, text);
	}

	/**
	 * @see com.ixleria.beans.IReflectiveBean#keySet()
	 */
	public Set keySet() {
		return System.getProperties().stringPropertyNames();
	}

	/**
	 * @see com.ixleria.beans.IReflectiveBean#getProperties()
	 */
	public Map getProperties() {
		return new HashMap(System.getProperties());
	}

	/**
	 * @see com.ixleria.beans.IReflectiveBean#setProperties(java.util.Map)
	 */
	public void setProperties(Map properties) {
		for (Iterator it = properties.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			setProperty(String.valueOf(e.getKey()), e.getValue());
		}
	}

	/**
	 * @see com.ixleria.beans.IReflectiveBean#addPropertyChangeListener(java.beans.PropertyChangeListener)
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(listener);
	}

	/**
	 * @see com.ixleria.beans.IReflectiveBean#removePropertyChangeListener(java.beans.PropertyChangeListener)
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(listener);
	}

	/**
	 * @see com.ixleria.beans.IReflectiveBean#addVetoableChangeListener(java.beans.VetoableChangeListener)
	 */
	public void addVetoableChangeListener(VetoableChangeListener listener) {
		vcs.addVetoableChangeListener(listener);
	}

	/**
	 * @see com.ixleria.beans.IReflectiveBean#removeVetoableChangeListener(java.beans.VetoableChangeListener)
	 */
	public void removeVetoableChangeListener(VetoableChangeListener listener) {
		vcs.removeVetoableChangeListener(listener);
	}
}
