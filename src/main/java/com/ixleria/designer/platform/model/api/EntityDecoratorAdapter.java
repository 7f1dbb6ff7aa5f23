/*
 * Wraps an IModelEntity and forwards the entity calls to it, so a subclass can override selected
 * methods while the rest pass through. The wrapped entity is set with setModelEntity and may be
 * swapped or cleared at any time. While it is null, the forwarding methods skip the call and
 * return null, false or 0. Besides forwarding, the class holds a context provider for IContextual
 * and fetches a model manager from Lookup when it is built. It also reads typed property values by
 * going through getProperty.
 */
package com.ixleria.designer.platform.model.api;

import com.ixleria.core.directory.Lookup;
import com.ixleria.naming.IContextProvider;
import com.ixleria.naming.IContextual;
import com.ixleria.workspace.project.api.IProject;

import java.beans.PropertyChangeListener;
import java.beans.VetoableChangeListener;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Decorator that forwards the IModelEntity calls to a wrapped entity. When no entity is attached,
 * most methods do nothing and return null, false or 0.
 */
public class EntityDecoratorAdapter implements IModelEntityDecorator, IContextual
{
	/**
	 * The wrapped entity. It is null until setModelEntity is called, and each forwarding method
	 * below checks it before delegating.
	 */
	protected IModelEntity entity;
	/**
	 * Filled by the constructor from the Lookup registry under the interface's class name. The
	 * cast throws ClassCastException if the registry returns some other type.
	 */
	protected IModelManager modelManager = null;
	/**
	 * Starts null, and this class sets and reads it only through the two accessors below.
	 */
	protected IContextProvider contextProvider = null;
	
	public EntityDecoratorAdapter()
	{
		super();
		
		// The lookup runs once per instance, at construction, so the registry must already hold a
		// model manager when a decorator is created. A model manager registered later is not seen
		// by this instance.
		modelManager = (IModelManager) Lookup.get(IModelManager.class.getName());
	}

	public void setContextProvider(IContextProvider contextProvider)
	{
		this.contextProvider = contextProvider;
	}

	public IContextProvider getContextProvider()
	{
		return contextProvider;
	}

	/**
	 * Replaces the wrapped entity without moving anything across. Listeners, properties and
	 * relationships stay on the old entity, because the decorator stores none of its own. Passing
	 * null detaches the decorator.
	 */
	public void setModelEntity(IModelEntity entity)
	{
		this.entity = entity;
	}

	public IModelEntity getModelEntity()
	{
		return entity;
	}

	/**
	 * Here and in several methods below, the parameter shadows the field. this.entity names the
	 * wrapped entity and entity names the argument, so dropping the this. prefix would call the
	 * argument instead. With no wrapped entity the result is false, whatever is passed.
	 */
	public boolean matches(IModelEntity entity)
	{
		if (this.entity != null)
			return this.entity.matches(entity);
		else
			return false;
	}

	/**
	 * Listeners are registered on the wrapped entity itself, not on the decorator. With nothing
	 * attached the listener is dropped without notice, so attach an entity before adding
	 * listeners.
	 */
	public void addEntityChangeListener(IEntityChangeListener listener)
	{
		if (entity != null)
			entity.addEntityChangeListener(listener);
	}

	public void addToRelationshipList(String relatName, IModelEntity entity)
	{
		// Appends by passing -1 as the index. Like the other methods, this one does nothing
		// when no entity is attached.
		if (this.entity != null)
			this.entity.addToRelationshipList(relatName, -1, entity);
	}

	public void addToRelationshipList(String relatName, int index, IModelEntity entity)
	{
		if (this.entity != null)
			this.entity.addToRelationshipList(relatName, index, entity);
	}

	public void copyFrom(IModelEntity source)
	{
		if (this.entity != null)
			this.entity.copyFrom(source);
	}

	/**
	 * The do-prefixed methods take an oid string rather than an entity object and pass their
	 * arguments through unchanged.
	 */
	public void doAddToRelationshipList(String relatName, int idx, String oid)
	{
		if (entity != null)
			entity.doAddToRelationshipList(relatName, idx, oid);
	}

	public void doAddToRelationshipList(String relatName, String oid)
	{
		if (entity != null)
			entity.doAddToRelationshipList(relatName, oid);
	}

	public void doPutInRelationshipMap(String relatName, Object key, String oid)
	{
		if (entity != null)
			entity.doPutInRelationshipMap(relatName, key, oid);
	}

	public void doRemoveFromRelationshipList(String relatName, int idx)
	{
		if (entity != null)
			entity.doRemoveFromRelationshipList(relatName, idx);
	}

	public void doRemoveFromRelationshipList(String relatName, String oid)
	{
		if (entity != null)
			entity.doRemoveFromRelationshipList(relatName, oid);
	}

	public void doRemoveFromRelationshipMap(String relatName, Object key)
	{
		if (entity != null)
			entity.doRemoveFromRelationshipMap(relatName, key);
	}

	/**
	 * Returns what the wrapped entity returns, or null when detached. A null result alone
	 * therefore cannot tell a detached decorator from a null returned by the entity.
	 */
	public Object doRemoveProperty(String name)
	{
		if (entity != null)
			return entity.doRemoveProperty(name);
		else
			return null;
	}
	
	public Object doSetProperty(String name, Object value)
	{
		if (entity != null)
			return entity.doSetProperty(name, value);
		else
			return null;
	}

	/**
	 * Always returns null here. Subclasses can override it.
	 */
	public Object getInstance(Object object)
	{
		return null;
	}
	public String doSetRelationship(String relatName, String oid)
	{
		if (entity != null)
			return entity.doSetRelationship(relatName, oid);
		else
			return null;
	}

	/**
	 * Equality is by identity, and hashCode below matches it. Two decorators that wrap the same
	 * entity are therefore not equal.
	 */
	public boolean equals(Object obj)
	{
		return this == obj;
	}

	/**
	 * Returns the list that the entity hands back, without copying it here; null when detached.
	 */
	public List getEntityChangeListeners()
	{
		if (entity != null)
			return entity.getEntityChangeListeners();
		else
			return null;
	}

	public String getOid()
	{
		if (entity != null)
			return entity.getOid();
		else
			return null;
	}

	public IProject getProject()
	{
		if (entity != null)
			return entity.getProject();
		else
			return null;
	}

	public String getProjectOid()
	{
		if (entity != null)
			return entity.getProjectOid();
		else
			return null;
	}

	/**
	 * The typed getters below all read through this method, so a subclass that overrides
	 * getProperty changes what they see as well.
	 */
	public Object getProperty(String key)
	{
		if (entity != null)
			return entity.getProperty(key);
		else
			return null;
	}
	public boolean getBooleanProperty(String key, boolean def)
	{
		// A non-Boolean value is turned into text and compared with "true", ignoring case. "TRUE"
		// gives true, while "yes" or the Integer 1 give false. def is used only when nothing is
		// stored.
		Object value = getProperty(key);
			
		// Example: a stored String "True" becomes Boolean.TRUE, while an Integer 0 becomes the
		// text "0" and then false.
		if (value != null && !(value instanceof Boolean))
			value = new Boolean(("" + value).equalsIgnoreCase("true"));
			
		// A null value can only arrive here when the key holds nothing or no entity is attached,
		// because any non-null value was already converted to a Boolean above.
		if (value == null)
			return def;
		else
			return ((Boolean)value).booleanValue();
	}

	public int getIntProperty(String key, int def)
	{
		// The stored value must be an Integer or null; any other type throws ClassCastException.
		// The getters below follow the same rule, each for its own wrapper type.
		Integer value = (Integer)getProperty(key);
		
		if (value == null)
			return def;
		else
			return value.intValue();
	}

	public float getFloatProperty(String key, float def)
	{
		Float value = (Float)getProperty(key);
		
		if (value == null)
			return def;
		else
			return value.floatValue();
	}

	/**
	 * The cast does no widening. A stored Integer 5 is not read as 5L; it throws
	 * ClassCastException, just as a Float would in getDoubleProperty.
	 */
	public long getLongProperty(String key, long def)
	{
		Long value = (Long)getProperty(key);
		
		if (value == null)
			return def;
		else
			return value.longValue();
	}

	public double getDoubleProperty(String key, double def)
	{
		Double value = (Double)getProperty(key);
		
		if (value == null)
			return def;
		else
			return value.doubleValue();
	}

	/**
	 * An Integer stored under the key throws here even when its value would fit in a byte.
	 */
	public byte getByteProperty(String key, byte def)
	{
		Byte value = (Byte)getProperty(key);
		
		if (value == null)
			return def;
		else
			return value.byteValue();
	}

	public char getCharProperty(String key, char def)
	{
		Character value = (Character)getProperty(key);
		
		if (value == null)
			return def;
		else
			return value.charValue();
	}

	public IModelEntity getRelationship(String relatName)
	{
		if (entity != null)
			return entity.getRelationship(relatName);
		else
			return null;
	}

	public List getRelationshipList(String relatName)
	{
		if (entity != null)
			return entity.getRelationshipList(relatName);
		else
			return null;
	}

	public Map getRelationshipMap(String relatName)
	{
		if (entity != null)
			return entity.getRelationshipMap(relatName);
		else
			return null;
	}

	/**
	 * Despite its name, this returns a Map, passed straight from the wrapped entity.
	 */
	public Map getRelationshipsList()
	{
		if (entity != null)
			return entity.getRelationshipsList();
		else
			return null;
	}

	public Map getRelationshipsMap()
	{
		if (entity != null)
			return entity.getRelationshipsMap();
		else
			return null;
	}

	public Map getRelationshipsOneToOne()
	{
		if (entity != null)
			return entity.getRelationshipsOneToOne();
		else
			return null;
	}

	public long getTimeStamp()
	{
		// Returns 0 when no entity is attached. setTimeStamp also returns 0 in that case.
		if (entity != null)
			return entity.getTimeStamp();
		else
			return 0;
	}

	public String getTypeId()
	{
		if (entity != null)
			return entity.getTypeId();
		else
			return null;
	}
	public IEntityType getType()
	{
		if (entity != null)
			return entity.getType();
		else
			return null;
	}

	public String getVersion()
	{
		if (entity != null)
			return entity.getVersion();
		else
			return null;
	}

	public boolean isChanged()
	{
		if (entity != null)
			return entity.isChanged();
		else
			return false;
	}

	/**
	 * Using the identity hash keeps this consistent with equals, and the hash does not change when
	 * the wrapped entity is swapped.
	 */
	public int hashCode()
	{
		return System.identityHashCode(this);
	}

	public boolean isDeleted()
	{
		if (entity != null)
			return entity.isDeleted();
		else
			return false;
	}

	/**
	 * When detached, the decorator reports neither deleted nor read-only. Callers that gate edits
	 * on these checks will allow the edit, but the setters then do nothing.
	 */
	public boolean isReadOnly()
	{
		if (entity != null)
			return entity.isReadOnly();
		else
			return false;
	}

	public Set keySet()
	{
		if (entity != null)
			return entity.keySet();
		else
			return null;
	}

	/**
	 * Returns the entity's result for the put, or null when detached.
	 */
	public IModelEntity putInRelationshipMap(String relatName, Object key, IModelEntity value)
	{
		if (this.entity != null)
			return this.entity.putInRelationshipMap(relatName, key, value);
		else
			return null;
	}

	public void removeEntityChangeListener(IEntityChangeListener listener)
	{
		if (entity != null)
			entity.removeEntityChangeListener(listener);
	}

	/**
	 * this.entity is the wrapped entity, and entity is the one to remove from the named list.
	 */
	public void removeFromRelationshipList(String relatName, IModelEntity entity)
	{
		if (this.entity != null)
			this.entity.removeFromRelationshipList(relatName, entity);
	}

	public void removeFromRelationshipList(String relatName, int index)
	{
		if (entity != null)
			entity.removeFromRelationshipList(relatName, index);
	}

	public void removeFromRelationshipMap(String relatName, IModelEntity entity)
	{
		if (this.entity != null)
			this.entity.removeFromRelationshipMap(relatName, entity);
	}

	public Object removeProperty(String key)
	{
		if (entity != null)
			return entity.removeProperty(key);
		else
			return null;
	}

	/**
	 * Returns the wrapped entity's result. It is false when detached, so a false result alone does
	 * not show whether an entity is attached.
	 */
	public boolean setChanged()
	{
		if (entity != null)
			return entity.setChanged();
		else
			return false;
	}

	public void setEntityChangeListeners(List entityChangeListeners)
	{
		if (entity != null)
			entity.setEntityChangeListeners(entityChangeListeners);
	}

	public void setOid(String oid)
	{
		if (entity != null)
			entity.setOid(oid);
	}

	public void setProjectOid(String projectOid)
	{
		if (entity != null)
			entity.setProjectOid(projectOid);
	}

	public void setProperty(String name, Object value)
	{
		if (entity != null)
			entity.setProperty(name, value);
	}

	public IModelEntity setRelationship(String relatName, IModelEntity value)
	{
		if (entity != null)
			return entity.setRelationship(relatName, value);
		else
			return null;	
	}

	public long setTimeStamp(long timeStamp)
	{
		if (entity != null)
			return entity.setTimeStamp(timeStamp);
		else
			return 0l;
	}

	public void setTypeId(String typeId)
	{
		if (entity != null)
			entity.setTypeId(typeId);
	}

	public void setUnchanged()
	{
		if (entity != null)
			entity.setUnchanged();
	}

	public void setVersion(String version)
	{
		if (entity != null)
			entity.setVersion(version);
	}

	/**
	 * When detached this returns null rather than a string, so code that uses the result as text
	 * must handle null.
	 */
	public String toString()
	{
		if (entity != null)
			return entity.toString();
		else
			return null;
	}

	public List values()
	{
		if (entity != null)
			return entity.values();
		else
			return null;
	}

	/**
	 * markDeleted and markRestored keep no state of their own. isDeleted reflects them only
	 * through the wrapped entity.
	 */
	public void markDeleted()
	{
		if (entity != null)
			entity.markDeleted();
	}

	public List getPropertyChangeListeners()
	{
		if (entity != null)
			return entity.getPropertyChangeListeners();
		else
			return null;
	}

	public List getVetoableChangeListeners()
	{
		if (entity != null)
			return entity.getVetoableChangeListeners();
		else
			return null;
	}

	public void markRestored()
	{
		if (entity != null)
			entity.markRestored();
	}

	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		if (entity != null)
			entity.addPropertyChangeListener(listener);
	}

	public void addVetoableChangeListener(VetoableChangeListener listener)
	{
		if (entity != null)
			entity.addVetoableChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		if (entity != null)
			entity.removePropertyChangeListener(listener);
	}

	public void removeVetoableChangeListener(VetoableChangeListener listener)
	{
		if (entity != null)
			entity.removeVetoableChangeListener(listener);
	}

	/**
	 * getProperties and setProperties forward to the entity. The typed getters above read single
	 * values through getProperty instead.
	 */
	public Map getProperties()
	{
		if (entity != null)
			return entity.getProperties();
		else
			return null;
	}

	public void setProperties(Map properties)
	{
		if (entity != null)
			entity.setProperties(properties);
	}

	public List getStereotypes()
	{
		if (entity != null)
			return entity.getStereotypes();
		else
			return null;
	}

	public void addStereotype(String stereotype)
	{
		if (entity != null)
			entity.addStereotype(stereotype);
	}

	public void setStereotypes(List stereotypes)
	{
		if (entity != null)
			entity.setStereotypes(stereotypes);
	}

	/**
	 * Stereotype calls go to the wrapped entity. A detached decorator gives false here, null from
	 * getStereotypes, and ignores addStereotype and setStereotypes.
	 */
	public boolean isStereotype(String stereotype)
	{
		if (entity != null)
			return entity.isStereotype(stereotype);
		else
			return false;
	}

}
