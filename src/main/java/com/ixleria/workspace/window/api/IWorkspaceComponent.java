package com.ixleria.workspace.window.api;

import com.ixleria.beans.IIdentifiable;
import com.ixleria.beans.ILifecycle;
import com.ixleria.naming.IContextual;

import java.beans.PropertyChangeListener;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

/**
 * A configurable part of the workspace with a lifecycle, an oid, a title and an icon, such as an
 * editor.
 */
public interface IWorkspaceComponent extends IIdentifiable, ILifecycle, IContextual {

	public Object getProperty(String key);

	public void setProperty(String key, Object value);

	public Map getProperties();

	public void setProperties(Map properties);

	public Set keySet();

	public void addPropertyChangeListener(PropertyChangeListener listener);

	public void removePropertyChangeListener(PropertyChangeListener listener);

	public String getTitle();

	public void setTitle(String title);

	public Icon getIcon();

	/**
	 * @param icon the resource key of the icon
	 */
	public void setIcon(String icon);
}
