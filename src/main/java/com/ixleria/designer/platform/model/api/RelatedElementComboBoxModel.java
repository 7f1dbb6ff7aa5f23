/*
 * Combo box model that lists the entities the model manager's entities-by-type view returns for
 * one type id, sorted with StringComparator, and rebuilds that list whenever an entity of that
 * type is added or removed. It wraps the superclass lifecycle: startup runs the superclass's
 * startup first and only then registers here and loads the list, and shutdown unregisters only
 * after the superclass has shut down. Its fields hide the superclass fields of the same names.
 * getElementAt, getSize and updateEntities therefore read this class's copies, while methods not
 * overridden here, such as getIndexOf and the selection methods, use the superclass's state.
 */
package com.ixleria.designer.platform.model.api;

import com.ixleria.core.application.api.VetoException;
import com.ixleria.core.directory.Lookup;
import com.ixleria.util.StringComparator;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RelatedElementComboBoxModel extends RelatedElementsComboBoxModel implements IEntityChangeListener
{
	IModelManager modelManager 	= (IModelManager)Lookup.get("com.ixleria.designer.platform.model.api.IModelManager");
	String listElementTypeId	= null;
	List  entityList			= new ArrayList();

	public RelatedElementComboBoxModel()
	{
		super();
	}

	public boolean startup()
	{
		if (super.startup())
		{
			modelManager.addEntityChangeListener(this);
			updateEntities();
			return(true);
		}
		else
		{
			return(false);
		}
	}

	public boolean shutdown()
	{
		if (super.shutdown())
		{
			modelManager.removeEntityChangeListener(this);
			return(true);
		}
		else
		{
			return(false);
		}

	}

	/**
	 * @see javax.swing.ListModel#getElementAt(int)
	 */
	public Object getElementAt(int index)
	{
		return(entityList.get(index));
	}

	/**
	 * @see javax.swing.ListModel#getSize()
	 */
	public int getSize()
	{
		return(entityList.size());
	}

	protected void updateEntities()
	{
		ViewEntitiesByType view = (ViewEntitiesByType)modelManager.getView("com.ixleria.designer.platform.model.api.IModelManager.viewEntitiesByType");
		// The list is rebuilt from scratch each time, and a null result from the view leaves it
		// empty.
		entityList.clear();
		List list = view.getElements(listElementTypeId);
		if (list != null)
		{
			entityList.addAll(list);
		}
		Collections.sort(entityList, new StringComparator());
		
		this.fireContentsChanged(this, 0, entityList.size());
	}

	public void entityHasBeenAdded(EntityChangeEvent entityChangeEvent)
	{
		// A null listElementTypeId never matches, so no refresh happens until the type id is set.
		if (entityChangeEvent.getEntity().getTypeId().equals(listElementTypeId))
		{
			updateEntities();
		}
	}

	public void entityHasBeenRemoved(EntityChangeEvent entityChangeEvent)
	{
		if (entityChangeEvent.getEntity().getTypeId().equals(listElementTypeId))
		{
			updateEntities();
		}
	}

	public void entityWillBeAdded(EntityChangeEvent entityChangeEvent) throws VetoException
	{
	}

	public void entityWillBeRemoved(EntityChangeEvent entityChangeEvent) throws VetoException
	{
	}

	public void vetoableChange(PropertyChangeEvent propetyChangeEvent) throws VetoException
	{
	}

	public String getListElementTypeId()
	{
		return listElementTypeId;
	}

	public void setListElementTypeId(String listElementTypeId)
	{
		this.listElementTypeId = listElementTypeId;
	}
}
