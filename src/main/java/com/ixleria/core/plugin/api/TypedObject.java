/*
 * Holds a type id, a class name and optional XML text that describe how to produce an object, and
 * getInstance builds that object from the first of these that is set. Resource helpers fetch the
 * resource manager from the Lookup directory to resolve icons and strings for a named property,
 * falling back to keys built from the type id. String resolution reads fields reflectively through
 * getField and caches a resolved value back through setField.
 */
package com.ixleria.core.plugin.api;

import com.ixleria.beans.ITypedObject;
import com.ixleria.beans.IxleriaBeanUtils;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.resource.api.IResourceManager;
import com.ixleria.core.xmlcodec.impl.XmlDecoder;
import com.ixleria.util.IconUtils;

import java.io.Serializable;
import java.lang.reflect.Field;

import javax.swing.ImageIcon;

/** 
 * Generic Implemenation of a <code>ITypedObject</code>.
 * 
 */
public class TypedObject extends DefaultConfigurable implements ITypedObject, Serializable
{
	protected String typeId = null;
	protected String typeClass = null;
	protected String xml = null;

	/** 
	 * Create a new TypedObject.
	 */
	public TypedObject() {
		super();
	}

	public String getTypeClass() {
		return this.typeClass;
	}

	public String getTypeId() {
		return this.typeId;
	}

	public void setTypeClass(String string) {
		typeClass = string;
	}

	public void setTypeId(String string) {
		typeId = string;
	}

	/** 
	 * Creates the instance from the xml, else from the type class, else
	 * looks it up by the type id.
	 */
	public Object getInstance(Object args) throws IllegalAccessException,
			InstantiationException, ClassNotFoundException {

		Object instance = null;

		// XML takes precedence over the class name, and the class name over the directory lookup
		// by type id.
		if (xml != null) {
			instance = new XmlDecoder().toObject(xml);
		} else if (typeClass != null) {
			// Any Throwable here is printed rather than rethrown, so the method returns null when
			// the class can't be loaded or instantiated.
			try {
				instance = Class.forName(this.typeClass).newInstance();
			} catch (Throwable e) {
				System.err.println("Error instantiating class:" + typeClass);
				e.printStackTrace();
			} 
		} else {
			instance = Lookup.get(this.typeId);
		}

		return instance;
	}

	public String getXml() {
		return xml;
	}

	public void setXml(String newXml) {
		xml = newXml;
	}

	/**
	 * Returns the resource manager
	 */
	protected IResourceManager getResourceManager() {
		return (IResourceManager) Lookup.get(IResourceManager.OID);
	}

	protected ImageIcon getIconPropertyResource(String iconResourceKey, String propertyName) {
		IResourceManager rm = getResourceManager();
		// Without an explicit key, the icon key is itself a resource string, found under the key
		// that lookupKey builds from the type id and the property name.
		if (iconResourceKey == null) {
			String key = rm.lookupKey(getTypeId(), propertyName);
			iconResourceKey = rm.getString(key, new Object[0]);
		}
		ImageIcon icon = (ImageIcon) rm.getIcon(iconResourceKey, this);
		// Falls back to a generic small file icon when the resource manager returns no icon.
		if (icon == null)
			icon = (ImageIcon) IconUtils.getSmallFileIcon(null);
		return icon;
	}

	protected String getStringPropertyResource(String propertyName) {
		String targetValue = null;
		try {
			IResourceManager rm = getResourceManager();
			String resourceKeyPropertyName = propertyName + "Key";
			// Resolution order is the field's own value, then a resource key held in the field
			// named propertyName plus "Key", then the key typeId + "." + propertyName; for
			// example, type id "editor" and property "label" give "editor.label".
			targetValue = (String) getField(propertyName);
			Object keyValue = getField(resourceKeyPropertyName);
			if (targetValue != null) {
				return targetValue;
			} else if (keyValue != null) {
				targetValue = rm.getString((String) keyValue, new Object[0]);
				setField(propertyName, targetValue);
			} else {
				String resourceKey = getTypeId() + "." + propertyName;
				if (!rm.containsKey(resourceKey))
					return null;
				return rm.getString(resourceKey, new Object[0]);
			}
		} catch (Exception e) {
		}
		// Exceptions from any step are swallowed, and the value reached so far is returned.
		return targetValue;
	}

	protected void setField(String propertyName, Object value) {
		try {
			Class clazz = getClass();
			// Class.getField finds only public fields, so a missing or non-public field prints a
			// stack trace and leaves the value unchanged.
			Field field = clazz.getField(propertyName);
			field.set(this, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected Object getField(String propertyName) {
		Object value = null;
		try {
			// Errors are printed and null is returned, so a field that can't be read behaves like
			// an unset property.
			value = IxleriaBeanUtils.getProtectedField(propertyName, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

}
