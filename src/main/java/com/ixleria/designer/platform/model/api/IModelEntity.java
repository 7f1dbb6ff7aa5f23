package com.ixleria.designer.platform.model.api;

import com.ixleria.beans.IIdentifiable;
import com.ixleria.beans.IReflectiveBean;
import com.ixleria.beans.IStereotyped;
import com.ixleria.beans.ITypedObject;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.IProjectMember;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The IModelEntity is the interface for all manipulation of ModelEntities and ModelElement
 *
 */
public interface IModelEntity extends
		IIdentifiable,
		IStereotyped,
		ITypedObject,
		Cloneable,
		Serializable,
		IReflectiveBean,
		IProjectMember {

	/**
	 * Property key qualified with this interface's full name, the same pattern ModelElement uses
	 * for its keys. Entity values live under string keys like this one and are read back through
	 * getProperty or the typed getters. The typed getters take a default to return in place of a
	 * missing value. Relationship operations that take an IModelEntity have a do* twin that takes
	 * the oid string, or the map key, instead. doSetProperty returns an Object where setProperty
	 * returns nothing.
	 */
	public static final String PATH = "com.ixleria.designer.platform.model.api.IModelEntity.path";

	/**
	 * Returns The Unique String Id of the Entity Type of this Model Entity
	 * 
	 * @return The Unique String Id of the Entity Type of this Model Entity
	 */
	public String getTypeId();

	/*
	 * Sets The Unique String Id of the Entity Type of this Model Entity
	 */
	public void setTypeId(String entityTypeId);

	/**
	 * Returns The IEntityType of this Model Entity
	 * 
	 * @return The IEntityType of this Model Entity
	 */
	public IEntityType getType();

	/**
	 * Returns The Version of this Model Entity
	 * 
	 * @return The Version of this Model Entity
	 */
	public String getVersion();

	/**
	 * Sets The Version of this Model Entity
	 */
	public void setVersion(String version);

	/**
	 * Returns True or False Depending on if an Entity is Equal to this Entity
	 * 
	 * @return True or False Depending on if an Entity is Equal to this Entity
	 */
	public boolean matches(IModelEntity obj);

	/**
	 * ImportUtils.importAll compares this result with the target project by reference. Any entity
	 * whose getProject() is not that very instance counts as foreign, and is imported together
	 * with its folder contents and related entities. An equal but distinct project instance
	 * therefore still causes an import.
	 */
	public IProject getProject();

	/**
	 * The project link in oid form. ModelEntityBeanInfo lists it as the projectOid property, and
	 * uses a read-only descriptor with getProjectOid when introspection finds no setter.
	 */
	public void setProjectOid(String oid);

	public String getProjectOid();

	/**
	 * Returns The TimeStamp of this Model Entity
	 * 
	 * @return The TimeStamp of this Model Entity
	 */
	public long getTimeStamp();

	/*
	 * Sets The TimeStamp of this Model Entity
	 */
	public long setTimeStamp(long timestamp);

	/*
	 * Returns a boolean indicating if this Model Entity has changed
	 */
	public boolean isChanged();

	/*
	 * Returns a boolean indicating a change to this Model Entity and sets the change flag to true
	 */
	public boolean setChanged();

	/*
	 * Sets the changed field for this Model Entity to false
	 */
	public void setUnchanged();

	/*
	 * Marks this ModelEntity As Deleted
	 */
	public void markDeleted();

	/*
	 * Marks this ModelEntity As Restored
	 */
	public void markRestored();

	/*
	 * Returns a boolean indicating if this Model Entity has been deleted
	 */
	public boolean isDeleted();

	/*
	 * Returns a boolean indicating if this Model Entity is read only
	 */
	public boolean isReadOnly();

	/**
	 * Copies the data from the passed IModelEntity to this IModelEntity.
	 *
	 * @param modelEntity The IModelEntity to copy from, must of the same typeId
	 */
	public void copyFrom(IModelEntity modelEntity);

	/*
	 * Returns a Set of keys for the group of property values for this Model Entity
	 */
	public Set keySet();

	/*
	 * Returns a list of property values for this Model Entity
	 */
	public List values();

	/*
	 * Sets the indicated Object Value property of the provided Object Name for this Model Entity
	 */
	public void setProperty(String propertyId, Object value);

	/*
	 * Sets the indicated Object Value property of the provided Object Name for this Model Entity
	 */
	public Object doSetProperty(String propertyId, Object value);

	/*
	 * Returns the specified property of the provided Object Name for this Model Entity
	 */
	public Object getProperty(String propertyId);

	/*
	 * Returns a boolean for the specified boolean property of the provided Object Name for this Model Entity. Defaults to the
	 * second specified property.
	 */
	public boolean getBooleanProperty(String propertyId, boolean def);

	/*
	 * Returns a byte for the specified byte property of the provided Object Name for this Model Entity. Defaults to the
	 * second specified property.
	 */
	public byte getByteProperty(String propertyId, byte def);

	/*
	 * Returns a char for the specified char property of the provided Object Name for this Model Entity. Defaults to the
	 * second specified property.
	 */
	public char getCharProperty(String propertyId, char def);

	/*
	 * Returns a int for the specified int property of the provided Object Name for this Model Entity. Defaults to the
	 * second specified property.
	 */
	public int getIntProperty(String propertyId, int def);

	/*
	 * Returns a float for the specified float property of the provided Object Name for this Model Entity. Defaults to the
	 * second specified property.
	 */
	public float getFloatProperty(String propertyId, float def);

	/*
	 * Returns a long for the specified long property of the provided Object Name for this Model Entity. Defaults to the
	 * second specified property.
	 */
	public long getLongProperty(String propertyId, long def);

	/*
	 * Returns a double for the specified double property of the provided Object Name for this Model Entity. Defaults to the
	 * second specified property.
	 */
	public double getDoubleProperty(String propertyId, double def);

	/*
	 * Removes the specified property of the provided Object Name for this Model Entity.
	 */
	public Object removeProperty(String propertyId);

	/*
	 * Removes the specified property of the provided Object Name for this Model Entity.
	 */
	public Object doRemoveProperty(String propertyId);

	/*
	 * Sets the relationship for the indicated Relation-Name to the proved Model Entity. If this is a self referrential
	 * relationship, it should be named: setRelationship(SELF_REFERRENCE, modelEntity);
	 */
	public IModelEntity setRelationship(String relationName, IModelEntity modelEntity);

	/*
	 * Sets the relationship for the indicated Relation-Name to the proved Model Entity. If this is a self referrential
	 * relationship, it should be named: setRelationship(SELF_REFERRENCE, modelEntity);
	 */
	public String doSetRelationship(String relationName, String modelEntityOid);

	/*
	 * Returns the relationship for the indicated Relation-Name. If this is a self referrential relationship, it should be
	 * named: getRelationship(SELF_REFERRENCE);
	 */
	public IModelEntity getRelationship(String relationName);

	/*
	 * Adds the a relationship for the indicated Relation-Name to the proved Model Entity to a List of relationships.
	 */
	public void addToRelationshipList(String relationName, IModelEntity modelEntity);

	/*
	 * Adds the a relationship for the indicated Relation-Name to the proved Model Entity to a List of relationships.
	 */
	public void doAddToRelationshipList(String relationName, String modelEntityOid);

	/*
	 * Adds the a relationship for the indicated Relation-Name to the proved Model Entity to a List of relationships.
	 */
	public void addToRelationshipList(String relationName, int index, IModelEntity modelEntity);

	/*
	 * Adds the a relationship for the indicated Relation-Name to the proved Model Entity to a List of relationships.
	 */
	public void doAddToRelationshipList(String relationName, int index, String modelEntityOid);

	/*
	 * Removes a relationship for the indicated Relation-Name to the proved Model Entity to a List of relationships.
	 */
	public void removeFromRelationshipList(String relationName, IModelEntity modelEntity);

	/*
	 * Removes a relationship for the indicated Relation-Name to the proved Model Entity to a List of relationships.
	 */
	public void doRemoveFromRelationshipList(String relationName, String oid);

	/*
	 * Removes a relationship for the indicated Relation-Name to the proved Model Entity to a List of relationships.
	 */
	public void removeFromRelationshipList(String relationName, int index);

	/*
	 * Removes a relationship for the indicated Relation-Name to the proved Model Entity to a List of relationships.
	 */
	public void doRemoveFromRelationshipList(String relationName, int index);

	/*
	 * Returns a list of relationships for this Model Entity
	 */
	public List getRelationshipList(String relationName);

	/*
	 * Puts a relationship into a Map of relationships for this Model Entity
	 */
	public IModelEntity putInRelationshipMap(String relationName, Object key, IModelEntity modelEntity);

	/*
	 * Puts a relationship into a Map of relationships for this Model Entity
	 */
	public void doPutInRelationshipMap(String relationName, Object key, String modelEntityOid);

	/*
	 * Removes a relationship from a Map of relationships for this Model Entity
	 */
	public void removeFromRelationshipMap(String relationName, IModelEntity modelEntity);

	/*
	 * Removes a relationship from a Map of relationships for this Model Entity
	 */
	public void doRemoveFromRelationshipMap(String relationName, Object key);

	/*
	 * Returns a Map of relationships for this Model Entity
	 */
	public Map getRelationshipMap(String relationName);

	/*
	 * Returns a Map of relationships for this Model Entity
	 */
	public Map getRelationshipsMap();

	/*
	 * Returns a Map of the list relationships for this Model Entity
	 */
	public Map getRelationshipsList();

	/*
	 * Returns a Map of the one to one relationships for this Model Entity
	 */
	public Map getRelationshipsOneToOne();

	/**
	 * The listener gets the add and remove callbacks. Because IEntityChangeListener extends both
	 * VetoableChangeListener and PropertyChangeListener, the same object can also take property
	 * change events. Of its callbacks, only the will-be ones and vetoableChange declare
	 * VetoException.
	 */
	public void addEntityChangeListener(IEntityChangeListener entityChangeListener);

	public void removeEntityChangeListener(IEntityChangeListener entityChangeListener);

	/**
	 * Takes all listeners as one raw List. The signature does not enforce IEntityChangeListener
	 * elements, although the add and remove methods take only that type.
	 */
	public void setEntityChangeListeners(List entityChangeListeners);

	public List getEntityChangeListeners();

	/**
	 * Plain and vetoable property listeners are exposed as two separate lists, beside the entity
	 * change listeners.
	 */
	public List getPropertyChangeListeners();

	public List getVetoableChangeListeners();

}
