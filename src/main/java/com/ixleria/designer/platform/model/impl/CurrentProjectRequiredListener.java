/*
 * Acts as an entity change listener whose only check is in entityWillBeAdded; every other callback
 * is empty.
 */
package com.ixleria.designer.platform.model.impl;

import com.ixleria.core.application.api.VetoException;
import com.ixleria.core.directory.Lookup;
import com.ixleria.designer.platform.model.api.EntityChangeEvent;
import com.ixleria.designer.platform.model.api.IEntityChangeListener;
import com.ixleria.workspace.project.api.IProjectManager;

import java.beans.PropertyChangeEvent;

/**
 * Vetoes the addition of entities while there is no current project.
 *
 */
public class CurrentProjectRequiredListener implements IEntityChangeListener
{
	IProjectManager projectManager = null;

	public CurrentProjectRequiredListener()
	{
		// Looked up once, when the listener is built, so the directory must already hold a project
		// manager at that point, and every later add check asks this same instance.
		projectManager =
			(IProjectManager) Lookup.get(IProjectManager.class.getName());
	}

	public void entityWillBeAdded(EntityChangeEvent event) throws VetoException
	{
		// Veto if there is no current project.
		if (projectManager.getCurrentProject() == null)
			throw new VetoException();
	}

	/**
	 * These empty callbacks mean removals and property changes are never vetoed by this listener.
	 */
	public void entityHasBeenAdded(EntityChangeEvent event) {}
	public void entityWillBeRemoved(EntityChangeEvent event) throws VetoException {}
	public void entityHasBeenRemoved(EntityChangeEvent event) {}
	public void vetoableChange(PropertyChangeEvent event) throws VetoException {}
	public void propertyChange(PropertyChangeEvent event) {}
}
