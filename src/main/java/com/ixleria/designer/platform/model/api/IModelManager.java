package com.ixleria.designer.platform.model.api;

import com.ixleria.core.module.api.IConfigurableModule;
import com.ixleria.workspace.project.api.IProject;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The IModelManager Interface Defines an API for the Model Manager. The Model Manager implements functionality for the creation,
 * manipulation and management of Custom Model Elements.
 *
 */


public interface IModelManager extends IConfigurableModule {
    /** Unique Identification to the Objct or it's function * */
    public static final String OID = "com.ixleria.designer.platform.model.api.IModelManager";

    /**
     * Each socket id is OID followed by an operation suffix. Ids are compared as plain strings, so
     * renaming one changes which socket it names.
     */
    public static final String ADD_ENTITY_LISTENER_SOCKET_ID = "com.ixleria.designer.platform.model.api.IModelManager.addEntityListener";

    public static final String REGISTER_ENTITY_TYPE_SOCKET_ID = "com.ixleria.designer.platform.model.api.IModelManager.registerEntityType";

    public static final String REGISTER_STEREOTYPE_SOCKET_ID = "com.ixleria.designer.platform.model.api.IModelManager.registerStereotype";

    public static final String REGISTER_ENTITY_VIEW_SOCKET_ID = "com.ixleria.designer.platform.model.api.IModelManager.registerEntityView";

    /**
     * Create a New Model Entity based upon the type, property and relationship map
     *
     */
    public IModelEntity createEntity(String typeId);

    /**
     * Create a New Model Entity based upon the type, property and relationship map
     *
     */
    public IModelEntity createEntity(String typeId, Map properties);

    /**
     * Create a New Model Entity based upon the type, property and relationship map
     *
     */
    public IModelEntity createEntity(String typeId, Map properties, Map relatives);

    /**
     * Adds an entity to the ModelManager
     */
    public void addEntity(IModelEntity entity, IProject project);

    /**
     * Imports a Model Entity into the indicated Project
     *
     * @return A List of entities that are the imported entities from this import
     */
    public List importEntity(IModelEntity modelEntity, IProject heldIn);

    /**
     * Imports a Map of Model Entities into the indicated Project
     *
     * @return A List of entities that are the imported entities from this import
     */
    public List importEntities(Map modelEntityMap, IProject heldIn);

    /**
     * Returns the Entity with the indicated oid
     */
    public IModelEntity getEntity(String oid);

    /**
     * Type lookup either by type id or by the type of an existing entity.
     */
    public IEntityType getEntityType(String entityTypeId);

    public IEntityType getEntityType(IModelEntity entity);

    /**
     * Oid lookup with the project to search given explicitly.
     */
    public IModelEntity getEntity(String oid, IProject heldIn);

    /**
     * The rebuild is per project, but clearRelationshipCache takes no project, so it drops the
     * cache as a whole.
     */
    public void rebuildRelationshipCache(IProject heldIn);

    public void clearRelationshipCache();

    /* This operation adds the indicated View to the Model */
    public void addView(IEntityView view);

    /* This operation removes the indicated View from the Model */
    public void removeView(IEntityView view);

    /* This operation returns the View with the indicated id */
    public IEntityView getView(String viewUID);

    /**
     * This operation adds the indicated EntityChangeListener to every EntityView
     *
     * @param entityChangeListener
     *            The provided EntityChangeListener
     */
    public void addEntityChangeListener(IEntityChangeListener entityChangeListener);

    /**
     * This operation removes the indicated EntityChangeListener from every EntityView
     *
     * @param entityChangeListener
     *            The provided EntityChangeListener
     */
    public void removeEntityChangeListener(IEntityChangeListener entityChangeListener);

    public Map getReverseRelatedEntities(IModelEntity entity);

    /**
     * Same lookup as the one-argument form, narrowed to a single relation name.
     */
    public Map getReverseRelatedEntities(IModelEntity entity, String relationName);

    /**
     * Registered types as a map, and the same types as a set of ids.
     */
    public Map getCurrentEntityTypes();

    public Set getCurrentEntityTypeIds();

    public List getProjectEntities(IProject inLayer);

    /**
     * Adds and removes are fired as a will-be event before the change and a has-been event after
     * it, matching the IEntityChangeListener callbacks. Changes follow the same pair. Each fire
     * method returns an int.
     */
    public int fireEntityWillBeAdded(EntityChangeEvent event);

    public int fireEntityHasBeenAdded(EntityChangeEvent event);

    public int fireEntityWillBeRemoved(EntityChangeEvent event);

    public int fireEntityHasBeenRemoved(EntityChangeEvent event);

    public int fireEntityWillBeChanged(EntityChangeEvent event);

    public int fireEntityHasBeenChanged(EntityChangeEvent event);

}
