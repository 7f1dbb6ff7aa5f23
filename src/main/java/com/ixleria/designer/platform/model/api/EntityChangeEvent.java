package com.ixleria.designer.platform.model.api;

import com.ixleria.core.directory.Lookup;

import java.beans.PropertyChangeEvent;

/**
 * Event raised when a model entity changes. It keeps its own copies of the name, values and kind,
 * and the getters below return those copies.
 */
public class EntityChangeEvent extends PropertyChangeEvent
{
	/**
	 * Change kinds. In decimal they come in blocks of a hundred, one per kind of change, with
	 * steps of ten inside each block. For example 0x0A = 10 is FILE_ADDED, 0x64 = 100 is
	 * ENTITY_ADDED and 0x012C = 300 is RELATIONSHIP_ONE_TO_ONE_ADDED.
	 */
	public static final int NO_STATE_CHANGE = 0x1;
	public static final int FILE_ADDED = 0x0A;
	public static final int FILE_REMOVED = 0x14;
	public static final int FILE_CHANGED = 0x1E;
	public static final int ENTITY_ADDED = 0x64;
	public static final int ENTITY_REMOVED = 0x6E;
	public static final int ENTITY_RESTORED = 0x78;
	public static final int PROPERTY_ADDED = 0xC8;
	public static final int PROPERTY_REMOVED = 0xD2;
	public static final int PROPERTY_CHANGED = 0xDC;
	public static final int RELATIONSHIP_ONE_TO_ONE_ADDED = 0x012C;
	public static final int RELATIONSHIP_ONE_TO_ONE_REMOVED = 0x0136;
	public static final int RELATIONSHIP_ONE_TO_ONE_CHANGED = 0x0140;
	public static final int RELATIONSHIP_LIST_ADDED = 0x0190;
	public static final int RELATIONSHIP_LIST_REMOVED = 0x019A;
	public static final int RELATIONSHIP_LIST_CHANGED = 0x01A4;
	public static final int RELATIONSHIP_MAP_ADDED = 0x01F4;
	public static final int RELATIONSHIP_MAP_REMOVED = 0x01FE;
	public static final int RELATIONSHIP_MAP_CHANGED = 0x0208;
	
	/**
	 * Transient, so it is not written when the event is serialized and is null on a deserialized
	 * copy.
	 */
	protected transient IModelManager modelManager = null;

	private String propertyName = null;
	private Object oldValue = null;
	private Object newValue = null;
	private int stateChange = NO_STATE_CHANGE;
	/**
	 * -1 means no index has been set. Only relationship-list changes are expected to set it.
	 */
	private int index = -1;
	private Object relatKey = null;

	public EntityChangeEvent(IModelEntity source, String propertyName, Object oldValue, Object newValue, int type) 
	{
		// EventObject rejects a null source, so source must be non-null; the getOid call below
		// also relies on it.
		super(source, propertyName, oldValue, newValue);
		modelManager = (IModelManager)Lookup.get(IModelManager.class.getName());
		// If the manager has an entity with the same oid, the event carries that instance instead
		// of the one passed in. Otherwise it falls back to the given source.
		IModelEntity entity = (IModelEntity) modelManager.getEntity(source.getOid());
		this.source = entity == null ? source : entity;
		
		this.propertyName = propertyName;
		this.oldValue = oldValue;
		this.newValue = newValue;
		this.stateChange = type;
	}
	/**
	 * Returns the entity.
	 * @return IModelEntity
	 */
	public IModelEntity getEntity() 
	{
		return (IModelEntity)super.getSource();
	}

	/**
	 * Sets the entity.
	 * @param entity The entity to set
	 */
	public void setEntity(IModelEntity entity) 
	{
		// Replaces the event source, which is what getEntity returns afterwards.
		this.source = entity;
	}
	/**
	 * Returns the propertyName.
	 * @return String
	 */
	public String getPropertyName() 
	{
		return propertyName;
	}

	/**
	 * Returns the stateChange.
	 * @return int
	 */
	public int getStateChange() 
	{
		return stateChange;
	}

	/**
	 * Returns the oldValue.
	 * @return Object
	 */
	public Object getOldValue() 
	{
		return oldValue;
	}

	/**
	 * Returns the newValue.
	 * @return Object
	 */
	public Object getNewValue() 
	{
		return newValue;
	}

	/**
	 * Returns the index.
	 * @return int
	 */
	public int getIndex() 
	{
		return index;
	}
	
	/**
	 * Returns the relatKey.
	 * @return Object
	 */
	public Object getRelatKey() 
	{
		return relatKey;
	}


	/**
	 * Sets the index.
	 * @param index The index to set
	 */
	public void setIndex(int index) 
	{
		this.index = index;
	}

	/**
	 * Sets the relatKey.
	 * @param relatKey The relatKey to set
	 */
	public void setRelatKey(Object relatKey) 
	{
		this.relatKey = relatKey;
	}

}
