/*
 * An implementation of IEntityStereotype that holds the stereotype's descriptive strings (type id,
 * name, parent, version, provider) and a growing list of EntityProperty definitions. Properties
 * are only ever appended, one at a time or in bulk, and never removed or deduplicated here.
 */
package com.ixleria.designer.platform.model.api;

import java.util.ArrayList;
import java.util.List;

public class EntityStereotypeImpl implements IEntityStereotype
{
	private String typeId;
	private String name;
	private String description;
	/**
	 * Holds EntityProperty objects; adding the same definition twice gives two entries.
	 */
	private List properties = new ArrayList();
	private String parent;
	private String version;
	private String provider;
	
	public EntityStereotypeImpl()
	{
		super();
	}

	public String getTypeId()
	{
		return typeId;
	}

	public void setTypeId(String typeId)
	{
		this.typeId = typeId;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getParent()
	{
		return parent;
	}

	public void setParent(String parent)
	{
		this.parent = parent;
	}

	public String getProvider()
	{
		return provider;
	}

	public void setProvider(String provider)
	{
		this.provider = provider;
	}

	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	public void addProperty(String fieldName, String key, String fieldType, String defaultValue)
	{
		properties.add(new EntityProperty(fieldName, key, fieldType, defaultValue));
	}

	/**
	 * Returns the live list, so changes the caller makes to it change this stereotype.
	 */
	public List getProperties()
	{
		return properties;
	}

	public void addProperty(EntityProperty entityProperty)
	{
		properties.add(entityProperty);
	}

	/**
	 * Copies the given list's elements in; a null argument throws from addAll.
	 */
	public void addProperties(List properties)
	{
		this.properties.addAll(properties);
	}
}
