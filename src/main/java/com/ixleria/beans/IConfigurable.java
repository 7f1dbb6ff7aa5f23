package com.ixleria.beans;

import java.beans.PropertyChangeListener;
import java.util.Map;
import java.util.Set;

/**
 * An object holding named properties that can be saved and restored.
 */
public interface IConfigurable {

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
	 * @return the properties as a map of name to value
	 */
	public Map getProperties();

	/**
	 * @param properties the name/value pairs to set
	 */
	public void setProperties(Map properties);

	/**
	 * @return the property names
	 */
	public Set keySet();

	/**
	 * Writes the properties to their persistent store.
	 */
	public void saveProperties();

	/**
	 * Reads the properties back from their persistent store.
	 */
	public void restoreProperties();

	/**
	 * @param listener told of every property change
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener);

	/**
	 * @param listener the listener to remove
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener);
}
