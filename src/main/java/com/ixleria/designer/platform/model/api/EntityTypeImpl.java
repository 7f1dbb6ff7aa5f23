/*
 * A mutable description of an entity type: its id, provider, version, decorator, context provider,
 * a list of stereotype names and a list of EntityProperty definitions. The display name is either
 * set explicitly or, when unset, resolved through the resource manager from the type id on each
 * call. Both lists are returned and replaced by reference, so callers share them with this object.
 */
package com.ixleria.designer.platform.model.api;

import com.ixleria.core.directory.Lookup;
import com.ixleria.core.resource.api.IResourceManager;
import com.ixleria.naming.IContextProvider;

import java.util.ArrayList;
import java.util.List;

public class EntityTypeImpl implements IEntityType
{
	protected String typeId;
	protected String provider;
	protected String typeName;
	protected String decorator = null;
	protected String version;
	
	protected List stereotypes = new ArrayList();
	protected List properties = new ArrayList();
	protected IContextProvider contextProvider = null;
	
	public EntityTypeImpl()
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

	/**
	 * When no name was set, it builds a resource key from typeId and the ".name" suffix and
	 * returns the localized string. The result is not cached, so each call repeats the lookup.
	 */
	public String getTypeName()
	{
		if (typeName == null)
		{
			IResourceManager resourceManager = (IResourceManager) Lookup.get(IResourceManager.class.getName());
			String s = resourceManager.lookupKey(typeId, ".name");
			return resourceManager.getString(s, new Object[0]);
		}
		else
			return typeName;
	}

	public void setTypeName(String typeName)
	{
		this.typeName = typeName;
	}


	public String getProvider()
	{
		return provider;
	}

	public void setProvider(String source)
	{
		this.provider = source;
	}

	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	/**
	 * Builds the EntityProperty through its setters; the result matches the four-argument
	 * constructor.
	 */
	public void addProperty(String fieldName, String key, String fieldType, String defaultValue)
	{
		EntityProperty entityProperty = new EntityProperty();
		entityProperty.setDefaultValue(defaultValue);
		entityProperty.setName(fieldName);
		entityProperty.setKey(key);
		entityProperty.setType(fieldType);
		
		properties.add(entityProperty);
	}

	/**
	 * The live list is returned; edits by the caller change this type.
	 */
	public List getProperties()
	{
		return properties;
	}

	public void addProperties(List properties)
	{
		this.properties.addAll(properties);
	}

	public String getDecorator()
	{
		return decorator;
	}

	/**
	 * Sets the decorator.
	 * @param decorator The decorator to set
	 */
	public void setDecorator(String decorator)
	{
		this.decorator = decorator;
	}

	public List getStereotypes()
	{
		return stereotypes;
	}

	/**
	 * Stereotypes are plain strings; duplicates are kept.
	 */
	public void addStereotype(String stereotype)
	{
		stereotypes.add(stereotype);
	}

	/**
	 * Stores the caller's list itself, so the caller's later edits show here; a null list makes
	 * addStereotype and isStereotype throw.
	 */
	public void setStereotypes(List stereotypes)
	{
		this.stereotypes = stereotypes;
	}

	/**
	 * Matching uses String.equals, so it is case-sensitive.
	 */
	public boolean isStereotype(String stereotype)
	{
		return stereotypes.contains(stereotype);
	}

	public IContextProvider getContextProvider()
	{
		return contextProvider;
	}

	public void setContextProvider(IContextProvider contextProvider)
	{
		this.contextProvider = contextProvider;
	}

}
