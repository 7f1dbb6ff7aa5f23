/*
 * Pulls entities from other projects into an entity's project when a relationship to them is about
 * to be made. It reacts to vetoable changes with state 300, 400 or 500, which
 * PropertyChangeCommand fires before it sets a relationship, adds to a relationship list or puts
 * into a relationship map; the event's new value is the target oid. If that oid is unknown in the
 * source entity's project, each project from the project manager is searched in order, and the
 * first match is imported through ModelManagerImpl.
 */
package com.ixleria.designer.platform.model.impl;

import com.ixleria.core.application.api.VetoException;
import com.ixleria.core.directory.Lookup;
import com.ixleria.designer.platform.model.api.EntityChangeAdapter;
import com.ixleria.designer.platform.model.api.EntityChangeEvent;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.IModelManager;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.IProjectManager;

import java.beans.PropertyChangeEvent;
import java.util.List;

public class EntityImportListener extends EntityChangeAdapter {

   /**
    * Method called to *any* attribute indication that we might need to import the referred to entity
    */
   public void vetoableChange( PropertyChangeEvent event) throws VetoException {
      IModelManager modelManager = (IModelManager) Lookup.get("com.ixleria.designer.platform.model.api.IModelManager");
      IProjectManager projectManager = (IProjectManager) Lookup.get("com.ixleria.workspace.project.api.IProjectManager");
      // The event must be an EntityChangeEvent; a plain PropertyChangeEvent fails this cast.
      EntityChangeEvent entChangeEvent = (EntityChangeEvent) event;
      IModelEntity index = (IModelEntity)event.getSource();
      int stateChange = entChangeEvent.getStateChange();

      // Relationship set, added to a relationship list or put in a relationship map
      if ((stateChange == 300) ||
         (stateChange == 400) ||
         (stateChange == 500)) {

         String oid = (String) event.getNewValue();
         IModelEntity foreignEntity = modelManager.getEntity(oid, index.getProject());
         if (foreignEntity == null) {
            List projects = projectManager.getProjects();
            for (int i = 0; i < projects.size(); i++) {
               foreignEntity = modelManager.getEntity(oid, (IProject)projects.get(i));
               if (foreignEntity != null) {
                  break;
               }
            }
            // An oid found nowhere is left alone and the change goes ahead; this listener never
            // throws VetoException.
            if (foreignEntity != null) {
               ((ModelManagerImpl)modelManager).importEntity(foreignEntity, index.getProject());
            }
         }
      }
   }
}
