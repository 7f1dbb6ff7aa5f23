package com.ixleria.beans;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyDescriptor;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.logging.LogFactory;

/**
 * A bean whose properties are reached by name. A name the configured object has a getter or
 * setter for goes to that getter or setter; any other name is kept in a map of its own. Every
 * change is offered to the vetoable change listeners first and then told to the property change
 * listeners, with the configured object as the source.
 */
public class ReflectiveBean implements IReflectiveBean, Cloneable, Serializable {

	/** The object whose getters and setters back the properties; this bean itself by default. */
	protected Object objectToConfigure = null;

	/** The properties that have no getter or setter on the configured object; made on first use. */
	protected Map properties = null;

	/** The property change listeners. */
	protected PropertyChangeSupport pcs = null;

	/** The vetoable change listeners. */
	protected VetoableChangeSupport vcs = null;

	/**
	 * Makes a bean configuring itself.
	 */
	public ReflectiveBean() {
		this(null);
	}

	/**
	 * Makes a bean configuring the given object.
	 * 
	 * @param objectToConfigure the object whose getters and setters back the properties; null
	 *            means this bean
	 */
	public ReflectiveBean(Object objectToConfigure) {
		this.objectToConfigure = objectToConfigure != null ? objectToConfigure : this;
		pcs = new PropertyChangeSupport(this.objectToConfigure);
		vcs = new VetoableChangeSupport(this.objectToConfigure);
	}

	/**
	 * Finds the bean property of the configured object with exactly this name.
	 * 
	 * @param name the property name
	 * @return the descriptor, or null when there is none
	 */
	protected PropertyDescriptor getDescriptor(String name) {
		if (name == null || "class".equals(name))
			return null;
		PropertyDescriptor[] pds = IxleriaBeanUtils.getPropertyDescriptors(objectToConfigure.getClass());
		for (int i = 0; i < pds.length; i++) {
			if (pds[i].getName().equals(name))
				return pds[i];
		}
		return null;
	}

	/**
	 * Reads a property: through the configured object's getter when it has one, otherwise from
	 * the map.
	 * 
	 * @see com.ixleria.beans.IReflectiveBean#getProperty(java.lang.String)
	 */
	public Object getProperty(String key) {
		PropertyDescriptor pd = getDescriptor(key);
		if (pd != null && pd.getReadMethod() != null) {
			try {
				return pd.getReadMethod().invoke(objectToConfigure, new Object[0]);
			} catch (Exception e) {
				LogFactory.getLog(getClass()).debug("Can't read property " + key, e);
				return null;
			}
		}
		return properties != null ? properties.get(key) : null;
	}

	/**
	 * Writes a property: through the configured object's setter when it has one (a String is
	 * converted to the setter's type), otherwise into the map. The change is offered to the
	 * vetoable change listeners first; a veto leaves the property unchanged. Then the property
	 * change listeners are told.
	 * 
	 * @see com.ixleria.beans.IReflectiveBean#setProperty(java.lang.String, java.lang.Object)
	 */
	public void setProperty(String key, Object value) {
		Object oldValue = getProperty(key);
		try {
			vcs.fireVetoableChange(key, oldValue, value);
		} catch (PropertyVetoException e) {
			LogFactory.getLog(getClass()).debug("Change of " + key + " vetoed", e);
			return;
		}
		PropertyDescriptor pd = getDescriptor(key);
		if (pd != null && pd.getWriteMethod() != null) {
			Class type = pd.getPropertyType();
			Object arg = value;
			if (value instanceof String && type != String.class && type != Object.class)
				arg = ConvertUtils.convert((String) value, type);
			try {
				pd.getWriteMethod().invoke(objectToConfigure, new Object[] { arg });
			} catch (Exception e) {
				LogFactory.getLog(getClass()).warn("Can't write property " + key, e);
				return;
			}
		} else {
			if (properties == null)
				properties = new HashMap();
			properties.put(key, value);
		}
		pcs.firePropertyChange(key, oldValue, value);
	}

	/**
	 * @return the map of the properties that have no getter or setter on the configured object
	 * @see com.ixleria.beans.IReflectiveBean#getProperties()
	 */
	public Map getProperties() {
		if (properties == null)
			properties = new HashMap();
		return properties;
	}

	/**
	 * Sets each entry as by setProperty.
	 * 
	 * @see com.ixleria.beans.IReflectiveBean#setProperties(java.util.Map)
	 */
	public void setProperties(Map newProperties) {
		if (newProperties == null)
			return;
		for (Iterator it = new HashMap(newProperties).entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			setProperty(String.valueOf(entry.getKey()), entry.getValue());
		}
	}

	/**
	 * @return the names of the properties held in the map
	 * @see com.ixleria.beans.IReflectiveBean#keySet()
	 */
	public Set keySet() {
		return getProperties().keySet();
	}

	/**
	 * Tells the property change listeners of a change.
	 * 
	 * @param propertyName the property name
	 * @param oldValue the value before
	 * @param newValue the value after
	 */
	public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		pcs.firePropertyChange(propertyName, oldValue, newValue);
	}

	/**
	 * Tells the property change listeners of a change.
	 * 
	 * @param event the change
	 */
	public void firePropertyChange(PropertyChangeEvent event) {
		pcs.firePropertyChange(event);
	}

	/** @see com.ixleria.beans.IReflectiveBean#addPropertyChangeListener(java.beans.PropertyChangeListener) */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(listener);
	}

	/** @see com.ixleria.beans.IReflectiveBean#removePropertyChangeListener(java.beans.PropertyChangeListener) */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(listener);
	}

	/** @see com.ixleria.beans.IReflectiveBean#addVetoableChangeListener(java.beans.VetoableChangeListener) */
	public void addVetoableChangeListener(VetoableChangeListener listener) {
		vcs.addVetoableChangeListener(listener);
	}

	/** @see com.ixleria.beans.IReflectiveBean#removeVetoableChangeListener(java.beans.VetoableChangeListener) */
	public void removeVetoableChangeListener(VetoableChangeListener listener) {
		vcs.removeVetoableChangeListener(listener);
	}

	/**
	 * Drops all listeners.
	 * 
	 * @return true
	 */
	public boolean shutdown() {
		PropertyChangeListener[] pl = pcs.getPropertyChangeListeners();
		for (int i = 0; i < pl.length; i++)
			pcs.removePropertyChangeListener(pl[i]);
		VetoableChangeListener[] vl = vcs.getVetoableChangeListeners();
		for (int i = 0; i < vl.length; i++)
			vcs.removeVetoableChangeListener(vl[i]);
		return true;
	}

	/**
	 * Copies the bean with its own property map and no listeners. A bean configuring itself
	 * makes a copy configuring the copy.
	 */
	public Object clone() throws CloneNotSupportedException {
		ReflectiveBean copy = (ReflectiveBean) super.clone();
		if (objectToConfigure == this)
			copy.objectToConfigure = copy;
		if (properties != null)
			copy.properties = new HashMap(properties);
		copy.pcs = new PropertyChangeSupport(copy.objectToConfigure);
		copy.vcs = new VetoableChangeSupport(copy.objectToConfigure);
		return copy;
	}
}
