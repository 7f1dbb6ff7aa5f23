/*
 * Common contract for graph elements: identifiable, holding keyed properties, observable through
 * property change listeners, and disposable.
 */
package com.ixleria.designer.platform.diagram.api.graph;

import com.ixleria.beans.IIdentifiable;

import java.beans.PropertyChangeListener;

public interface IGraphPrimitive extends IIdentifiable
{
public void setProperty(String aKey, Object aValue);

public Object getProperty(String aKey);
    
public void addPropertyChangeListener(PropertyChangeListener aListener);

public void removePropertyChangeListener(PropertyChangeListener aListener);

public void dispose();
}
