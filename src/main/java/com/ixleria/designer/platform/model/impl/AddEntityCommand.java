/*
 * Adds an existing entity to a given project through the model manager. The add sits between a
 * will-be-added event, which listeners can veto, and a has-been-added event that fires only when
 * the add goes through.
 */
package com.ixleria.designer.platform.model.impl;

import com.ixleria.core.directory.Lookup;
import com.ixleria.core.mpc.annotations.InputNames;
import com.ixleria.designer.platform.model.api.EntityChangeEvent;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.IProjectManager;

public class AddEntityCommand {

   public static final String COMMAND_ID = "com.ixleria.designer.platform.model.api.IModelManager.addEntity";

   @InputNames(names={"entity", "project"})
   public IModelEntity execute(IModelEntity indexEntity, IProject indexProject) {
      EntityChangeEvent event = null; 
      IModelEntity modelEntity = null;
      ModelManagerImpl modelManager = null; 
      IProjectManager projectManager = null;
      
      modelManager = (ModelManagerImpl)Lookup.get("com.ixleria.designer.platform.model.api.IModelManager");
      projectManager = (IProjectManager)Lookup.get("com.ixleria.workspace.project.api.IProjectManager");

      // Restoring happens before the event, so will-be-added listeners see a live entity. The flag
      // stays cleared even if the add is then vetoed.
      if(indexEntity.isDeleted()) {
         indexEntity.markRestored();
      }
      
      // 100: entity added; -1: vetoed
      event = new EntityChangeEvent(indexEntity, null, null, null, 100);
   	// On a veto nothing is added or announced, yet the entity is still returned, unlike
   	// CreateEntityCommand, which returns null.
   	if (modelManager.fireEntityWillBeAdded(event) != -1) {
         modelManager.doAddEntity(indexEntity, indexProject);
   		modelManager.fireEntityHasBeenAdded(event);
   	}

      modelEntity = indexEntity;
      indexEntity = null;
      
      return modelEntity;
   }
}
