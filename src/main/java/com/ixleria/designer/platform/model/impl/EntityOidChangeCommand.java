package com.ixleria.designer.platform.model.impl;

import com.ixleria.core.command.api.ICommand;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.mpc.annotations.InputNames;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.IModelEntityDecorator;
import com.ixleria.designer.platform.model.api.IModelManager;
import com.ixleria.designer.platform.model.api.ModelEntity;
import com.ixleria.workspace.project.api.IProjectManager;

import java.util.Iterator;
import java.util.Map;

/**
 * Re-registers an entity under a new oid and notifies the entities that refer to it. Afterwards it
 * rebuilds the project's relationship cache.
 */
public class EntityOidChangeCommand implements ICommand
{
	@InputNames(names = { "entity", "oldOid", "newOid"})
	public void execute(IModelEntity entity, String oldOid, String newOid)
	{

		// The entity's project becomes the current project and stays current after the command
		// ends.
		IProjectManager projectManager = (IProjectManager) Lookup.get(IProjectManager.class.getName());
		projectManager.setCurrentProject(entity.getProject());

		// The registered model manager must be ModelManagerImpl or this cast throws.
		ModelManagerImpl modelManager = (ModelManagerImpl) Lookup.get(IModelManager.class.getName());
		// Reverse relations are collected before the entity is removed and its oid changes, so
		// they reflect the old oid.
		Map reverseEntitys = modelManager.getRelationshipHelper().getReverseRelatedEntities(entity);

		// remove the entity from the model manager for the old oid
		modelManager.doRemoveEntity(oldOid, entity.getProject());

		// change the oid
		entity.setOid(newOid);

		// add the entity to the model manager for the new oid
		modelManager.doAddEntity(entity, entity.getProject());

		IModelEntity relatedEntity = null;
		IModelEntity theEntity = null;

		// update other entities that point to this one
		for (Iterator i = reverseEntitys.values().iterator(); i.hasNext();)
		{
			theEntity = null;
			relatedEntity = (IModelEntity) i.next();
			// Decorators are unwrapped; only ModelEntity instances are notified, and others are
			// skipped.
			if (relatedEntity instanceof IModelEntityDecorator)
			{
				theEntity = ((IModelEntityDecorator) relatedEntity).getModelEntity();
			}
			else
			{
				theEntity = relatedEntity;
			}

			if (theEntity instanceof ModelEntity)
			{
				((ModelEntity) theEntity).relatedEntityOidChanged(oldOid, newOid, entity);
			}
		}

		// rebuild the relationship cache for the project
		modelManager.rebuildRelationshipCache(entity.getProject());
	}
}
