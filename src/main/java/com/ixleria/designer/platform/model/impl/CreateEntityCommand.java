/*
 * Builds a new entity of a type id, fills in its initial properties and relationships, and adds it
 * to the current project unless a listener vetoes. An entity that implements ILifecycle gets two
 * calls: init right after creation, before any values are set, and startup only once the add
 * passes the veto check, just before it joins the project. Values are set through the do-methods
 * before any event fires, so will-be-added listeners see the filled entity. On a veto the method
 * returns null.
 */
package com.ixleria.designer.platform.model.impl;

import com.ixleria.beans.ILifecycle;
import com.ixleria.core.command.api.ICommand;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.mpc.annotations.InputNames;
import com.ixleria.designer.platform.model.api.EntityChangeEvent;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.IModelManager;
import com.ixleria.workspace.project.api.IProjectManager;

import java.util.Map;

public class CreateEntityCommand implements ICommand {

    public static final String COMMAND_ID = "com.ixleria.designer.platform.model.api.IModelManager.createEntity";

    @InputNames(names = {"oid", "typeId", "initialProperties", "initialRelationships"})
    public IModelEntity execute(String oid, String typeId, Map initialProperties, Map initialRelationships) {
        EntityChangeEvent event = null;
        IProjectManager projectManager = null;
        IModelEntity indexEntity = null;
        IModelManager indexModelManager = null;

        indexModelManager = (IModelManager) Lookup.get("com.ixleria.designer.platform.model.api.IModelManager");

        // An oid passed as a parameter wins; otherwise the properties' "oid" entry is used. That
        // entry is also set as an ordinary property by the loop below.
        if (oid == null && initialProperties != null) {
            oid = (String) initialProperties.get("oid");
        }
        indexEntity = ((ModelManagerImpl) indexModelManager).doCreateEntity(typeId, oid);
        if (indexEntity instanceof ILifecycle) {
            ((ILifecycle) indexEntity).init();
        }
        if (initialProperties != null) {
            Object name = null;
            for (Object loopCtr3 : initialProperties.keySet()) {
                name = loopCtr3;
                indexEntity.doSetProperty((String) name, initialProperties.get(name));
            }
        }
        if (initialRelationships != null) {
            String key = null;
            for (Object loopCtr3 : initialRelationships.keySet()) {
                key = (String) loopCtr3;
                // Each relationship value must be an IModelEntity, or this cast fails; only its
                // oid is stored on the new entity.
                indexEntity.doSetRelationship((String) key, ((IModelEntity) initialRelationships.get(key)).getOid());
            }
        }

        // 100: entity added; -1: vetoed
        event = new EntityChangeEvent(indexEntity, null, null, null,
                100);
        if (indexModelManager.fireEntityWillBeAdded(event) != -1) {
            if (indexEntity instanceof ILifecycle) {
                ((ILifecycle) indexEntity).startup();
            }
            projectManager = (IProjectManager) Lookup.get("com.ixleria.workspace.project.api.IProjectManager");
            ((ModelManagerImpl) indexModelManager).doAddEntity(indexEntity, projectManager.getCurrentProject());
            indexModelManager.fireEntityHasBeenAdded(event);
        } else {
            indexEntity = null;
        }
        return indexEntity;
    }
}
