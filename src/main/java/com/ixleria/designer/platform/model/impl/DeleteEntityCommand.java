/*
 * Marks each model entity in a list as deleted. Entries that are not IModelEntity instances, nulls
 * included, are skipped, and a null list does nothing.
 */
package com.ixleria.designer.platform.model.impl;

import com.ixleria.core.command.api.ICommand;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.mpc.annotations.InputNames;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.IModelManager;

import java.util.List;

public class DeleteEntityCommand implements ICommand {

   public static final String COMMAND_ID = "com.ixleria.designer.platform.model.api.IModelManager.deleteEntity";

   @InputNames(names={"entities"})   
   public void execute(List entities) {
      IModelManager modelManager = (IModelManager)Lookup.get("com.ixleria.designer.platform.model.api.IModelManager");
      ModelManagerImpl modelManagerImpl = null;
      IModelEntity entity = null;

      for( int i=0; ((entities != null) && (i < entities.size())); i++) {
         if (entities.get(i) instanceof IModelEntity) {
            entity = (IModelEntity)entities.get(i); 
            if ( entity != null) {
               // The entity is only flagged: it is not removed from the manager or its project,
               // and no change event fires. AddEntityCommand restores such an entity when it is
               // added again.
               entity.markDeleted();
            }
         }
      }
   }
   
}
