/*
 * Base for graph elements. It holds an identifier, a property map created on first use and a
 * PropertyChangeSupport that announces changes to registered listeners. Setting a property stores
 * the value and then fires a change event with the old and new values.
 */
package com.ixleria.designer.platform.diagram.api.graph;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.HashMap;

public class GraphPrimitive implements IGraphPrimitive, Serializable
{
  protected PropertyChangeSupport _changeSup;
  protected String oid = null;
  protected HashMap properties = null;

  public GraphPrimitive()
  {
    _changeSup = new PropertyChangeSupport(this);
  }

  public String getOid()
  {
    return oid;
  }

  public void setOid(String oid)
  {
    this.oid = oid;
  }

  public void dispose()
  {
  }

  public void setProperty(String aPropName, Object aValue)
  {
    Object oldValue;

    // The map exists only after the first set, so getProperty and getProperties must cope with
    // null until then.
    if (properties == null)
    {
      properties = new HashMap();
    }
    // put returns the previous value or null, and that becomes the event's old value;
    // PropertyChangeSupport sends no event when the old and new values are equal and non-null.
    oldValue = properties.put(aPropName, aValue);
    firePropertyChange(aPropName, oldValue, aValue);
  }

  public Object getProperty(String aPropName)
  {
    if (properties == null)
      return null;

    return properties.get(aPropName);
  }

  public HashMap getProperties()
  {
    return properties;
  }

  public void setProperties(HashMap properties)
  {
    // Replaces the whole map and fires no events.
    this.properties = properties;
  }

  public void addPropertyChangeListener(PropertyChangeListener aListener)
  {
    _changeSup.addPropertyChangeListener(aListener);
  }

  public void removePropertyChangeListener(PropertyChangeListener aListener)
  {
    _changeSup.removePropertyChangeListener(aListener);
  }

  public void firePropertyChange(String aPropName, Object aOldVal, Object aNewVal)
  {
    _changeSup.firePropertyChange(aPropName, aOldVal, aNewVal);
  }

  public void firePropertyChange(String aPropName, boolean aOldVal, boolean aNewVal)
  {
    _changeSup.firePropertyChange(aPropName,
        aOldVal ? Boolean.TRUE : Boolean.FALSE,
        aNewVal ? Boolean.TRUE : Boolean.FALSE);
  }

  public void firePropertyChange(String aPropName, int aOldVal, int aNewVal)
  {
    _changeSup.firePropertyChange(aPropName,
        new Integer(aOldVal),
        new Integer(aNewVal));
  }

  public PropertyChangeListener[] getPropertyChangeListeners()
  {
    return _changeSup.getPropertyChangeListeners();
  }

  /**
   * Adds each listener to those already registered rather than replacing them; a null array adds
   * nothing.
   */
  public void setPropertyChangeListeners(PropertyChangeListener[] listeners)
  {
    if (listeners != null)
    {
      for (int i = 0; i < listeners.length; i++)
      {
        _changeSup.addPropertyChangeListener(listeners[i]);
      }
    }
  }

}
