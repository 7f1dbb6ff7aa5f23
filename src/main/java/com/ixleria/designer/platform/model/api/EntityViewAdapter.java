/*
 * A base listener that keeps, for each open project, a ListMap that subclasses can fill through
 * the add, remove and changed hooks. When a project opens, it registers an empty map for it and
 * feeds every entity the model manager reports for that project through add. When a project
 * closes, its map is dropped. Entity added and removed events are routed to the same hooks. The
 * veto callbacks and most other project callbacks do nothing, so subclasses override only what
 * they need.
 */
package com.ixleria.designer.platform.model.api;

import com.ixleria.core.application.api.VetoException;
import com.ixleria.core.directory.Lookup;
import com.ixleria.util.ListMap;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.IProjectListener;
import com.ixleria.workspace.project.api.IProjectManager;

import java.beans.PropertyChangeEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EntityViewAdapter implements IEntityView, IProjectListener
{
	protected String oid = null;
	/**
	 * Both managers are fetched once when the class loads, so they must already be registered with
	 * Lookup by then.
	 */
	protected static IModelManager modelManager = (IModelManager) Lookup.get(IModelManager.class.getName());
	protected static IProjectManager projectManager = (IProjectManager) Lookup.get(IProjectManager.class.getName());
	/**
	 * Keyed by IProject, each value being that project's ListMap; an entry exists only between
	 * open and close.
	 */
	protected Map projects = new HashMap();

	/**
	 * Empty hooks for subclasses; add and remove receive the entity from events and from project
	 * opening.
	 */
	protected void add(IModelEntity entity)
	{}

	protected void remove(IModelEntity entity)
	{}

	protected void changed(PropertyChangeEvent evt)
	{}

	/**
	 * A null project means the current project; the result is null for a project that has not been
	 * opened.
	 */
	protected ListMap getProjectEntities(IProject project)
	{
		if (project == null)
			project = projectManager.getCurrentProject();
			
		return (ListMap)projects.get(project);
	}
	
	/**
	 * Any exception from the add hook is printed and swallowed, so it does not reach the code that
	 * fired the event.
	 */
	public void entityHasBeenAdded(EntityChangeEvent evt)
	{
		try 
		{
			add(evt.getEntity());
		}
		catch (Exception e) 
		{
		   	e.printStackTrace();
		}
	}

	public void entityHasBeenRemoved(EntityChangeEvent evt)
	{
		try 
		{
			remove(evt.getEntity());
		}
		catch (Exception e) 
		{
		   	e.printStackTrace();
		}
	}


	public void entityWillBeAdded(EntityChangeEvent evt) throws VetoException
	{
	}
	
	public void entityWillBeRemoved(EntityChangeEvent evt) throws VetoException
	{
	}
	
	public void propertyChange(PropertyChangeEvent evt)
	{
	}
	
	public void vetoableChange(PropertyChangeEvent evt) throws VetoException
	{
	}

	public void projectHasBeenOpened(IProject project)
	{
		// The map is registered before the loop so that add overrides can already find it through
		// getProjectEntities.
		ListMap entities = new ListMap();
		projects.put(project, entities);
		
		List list = modelManager.getProjectEntities(project);
		
		IModelEntity first = null;
		IModelEntity second = null;
	
		for (Iterator it = list.iterator(); it.hasNext();)
			add((IModelEntity)it.next());
	}

	/**
	 * Only the map is discarded; remove is not called for the project's entities.
	 */
	public void projectHasBeenClosed(IProject project)
	{
		projects.remove(project);
	}
	
	public void projectWillBeCreated(IProject project) throws VetoException
	{
	}
	
	public void projectHasBeenCreated(IProject project)
	{
	}
	
	public void projectWillBeOpened(IProject project) throws VetoException
	{
	}
	
	public void projectWillBeSaved(IProject project) throws VetoException
	{
	}

	public void projectHasBeenSaved(IProject project)
	{
	}

	public void projectWillBeClosed(IProject project) throws VetoException
	{
	}

	public void projectPropertyWillBeChanged(IProject project, String key, Object oldValue, Object newValue) throws VetoException
	{
	}

	public void projectPropertyHasBeenChanged(IProject project, String key, Object oldValue, Object newValue)
	{
	}

	/**
	 * Returns the oid.
	 * @return String
	 */
	public String getOid()
	{
		return oid;
	}

	/**
	 * Sets the oid.
	 * @param oid The oid to set
	 */
	public void setOid(String oid)
	{
		this.oid = oid;
	}

	/**
	 * Empty defaults for the view's open and save operations.
	 */
	public void open(IProject project)
	{
		
	}

	public void save(IProject project)
	{
		
	}

	public void saveAs(IProject project)
	{
		
	}
}
