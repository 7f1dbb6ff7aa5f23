package com.ixleria.beans;

import java.beans.PropertyChangeListener;
import java.beans.VetoableChangeListener;
import java.util.Map;
import java.util.Set;

/**
 * A bean whose properties are reached by name, and whose changes can be watched and vetoed.
 */
public interface IReflectiveBean {

	/**
	 * @param key the property name
	 * @return the value, or null when there is none
	 */
	public Object getProperty(String key);

	/**
	 * @param key the property name
	 * @param value the new value
	 */
	public void setProperty(String key, Object value);

	/**
	 * @return the property names
	 */
	public Set keySet();

	/**
	 * @return the properties as a map of name to value
	 */
	public Map getProperties();

	/**
	 * @param properties the name/value pairs to set
	 */
	public void setProperties(Map properties);

	/**
	 * @param listener told of every property change
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener);

	/**
	 * @param listener the listener to remove
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener);

	/**
	 * @param listener asked before every property change; it may veto it
	 */
	public void addVetoableChangeListener(VetoableChangeListener listener);

	/**
	 * @param listener the listener to remove
	 */
	public void removeVetoableChangeListener(VetoableChangeListener listener);
}
