/*
 * Combo box model whose items are the entities of one type id, taken from the model manager's
 * entities-by-type view. Its selection is the target of a named relationship on a bound entity
 * rather than a stored value. Set the entity, type id and relationship key before startup, which
 * registers for the entity's property changes and for model-wide add and remove events and then
 * loads the list; shutdown undoes both registrations. Choosing an item writes the relationship,
 * and a property change for that key fires a contents change so the combo box redraws the
 * selection.
 */
package com.ixleria.designer.platform.model.api;

import com.ixleria.core.application.api.VetoException;
import com.ixleria.core.directory.Lookup;
import com.ixleria.ui.components.XComboBoxModel;
import com.ixleria.util.StringComparator;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RelatedElementsComboBoxModel extends XComboBoxModel implements IEntityAwareModel, IEntityChangeListener
{
	IModelManager 	modelManager 		= (IModelManager)Lookup.get("com.ixleria.designer.platform.model.api.IModelManager");
	protected String relationshipKey	= null;
	protected IModelEntity entity		= null;
	String listElementTypeId			= null;
	List entityList						= new ArrayList();

	public RelatedElementsComboBoxModel()
	{
	}

	/**
	 * @see com.ixleria.designer.platform.model.api.IEntityAwareModel#setEntity(com.ixleria.designer.platform.model.api.IModelEntity)
	 */
	public void setEntity(IModelEntity entity)
	{
		this.entity = entity;
	}

	public boolean init()
	{
		return(true);
	}
	
	public boolean startup()
	{
		// startup needs a non-null entity here, while shutdown tolerates a null one.
		entity.addPropertyChangeListener(this);
		modelManager.addEntityChangeListener(this);
		updateEntities();
		return(true);
	}

	public boolean shutdown()
	{
		modelManager.removeEntityChangeListener(this);
		if (entity != null)
		{
			entity.removePropertyChangeListener(this);
		}
		return(true);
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

	public int getIndexOf(Object element)
	{
		return(entityList.indexOf(element));
	}

	public Object getSelectedItem() 
	{
		if (entity == null)
		{
			return(null);
		}
		else
		{
			// Nothing is cached: the selection is read from the entity on each call, so it
			// reflects changes made elsewhere.
			return(entity.getRelationship(relationshipKey));
		}
	}

	public void setSelectedItem(Object anItem)
	{
		// An item that is not an entity fails the cast with ClassCastException; null passes the
		// cast and is handed to setRelationship as is.
		this.entity.setRelationship(relationshipKey, (IModelEntity)anItem);
	}

	public void propertyChange(PropertyChangeEvent evt)
	{
		if (evt.getPropertyName().equals(relationshipKey))
		{
			this.fireContentsChanged(this, 0, entityList.size());
		}
	}

	protected void updateEntities()
	{
		ViewEntitiesByType view = (ViewEntitiesByType)modelManager.getView("com.ixleria.designer.platform.model.api.IModelManager.viewEntitiesByType");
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
		// Refreshes only for entities whose type id equals listElementTypeId; while that is null,
		// no event matches.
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
	
	public String getRelationshipKey()
	{
		return relationshipKey;
	}
	
	public void setRelationshipKey(String relationshipKey)
	{
		this.relationshipKey = relationshipKey;
	}
}
