/*
 * A plain holder for one property definition: a name, a lookup key, a type string and a default
 * value kept as a string. Entity types and stereotypes collect these in their property lists.
 */
package com.ixleria.designer.platform.model.api;

public class EntityProperty
{
	private String name = null;
	private String key = null;
	private String type = null;
	private String defaultValue = null;

	/**
	 * Leaves every field null; callers fill them through the setters, as
	 * EntityTypeImpl.addProperty does.
	 */
	public EntityProperty()
	{
		super();
		
	}

	public EntityProperty(String name, String key, String type, String defaultValue)
	{
		super();
		
		this.name = name;
		this.key = key;
		this.type = type;
		this.defaultValue = defaultValue;
	}

	public String getDefaultValue()
	{
		return defaultValue;
	}

	public String getKey()
	{
		return key;
	}

	public String getName()
	{
		return name;
	}

	public String getType()
	{
		return type;
	}

	public void setDefaultValue(String defaultValue)
	{
		this.defaultValue = defaultValue;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setType(String type)
	{
		this.type = type;
	}

}
