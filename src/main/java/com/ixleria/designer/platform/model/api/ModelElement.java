/*
 * Adds name, path, description, comment and resource key to a decorated model entity, each kept as
 * an entity property under the class name plus a suffix. All the setters go through the overridden
 * setProperty, which sanitizes paths and forwards to the wrapped entity, dropping the value while
 * no entity is wrapped. Paths are sanitized on write and again on read, so a missing path reads as
 * an empty string.
 */
package com.ixleria.designer.platform.model.api;

import com.ixleria.core.directory.Lookup;
import com.ixleria.core.resource.api.IResourceManager;
import com.ixleria.io.FileUtils;

import java.util.HashMap;

/*
 *  A ModelElement is a Model Entity with a name, path, description and comment
 *
 *  @see ModelEntity
 *
 */

public class ModelElement extends EntityDecoratorAdapter {

	public static final String TYPE_ID = ModelElement.class.getName();
	public static final String RESOURCE_KEY = TYPE_ID + ".resourceKey";
	public static final String ELEMENT_NAME = TYPE_ID + ".name";
	public static final String ELEMENT_PATH = TYPE_ID + ".path";
	public static final String ELEMENT_DESCRIPTION = TYPE_ID + ".description";
	public static final String ELEMENT_COMMENT = TYPE_ID + ".comment";

	protected static final String VIEW_PATHS = TYPE_ID + ".viewPaths";

	protected IResourceManager resourceManager = null;

	public ModelElement() {
		super();

		// Calls the superclass setProperty, bypassing this class's override; each instance gets
		// its own empty map.
		super.setProperty(VIEW_PATHS, new HashMap());

		resourceManager = (IResourceManager) Lookup.get("com.ixleria.core.resource.api.IResourceManager");

	}

	/**
	 * Names match when equal after null is treated as empty, so null and "" match. The other
	 * entity's name is read as a raw property, and the superclass match must also hold.
	 */
	public boolean matches(IModelEntity o) {
		boolean match = false;

		String myPath = this.getName();
		if (myPath == null) {
			myPath = "";
		}
		String oPath = (String) o.getProperty(ELEMENT_NAME);
		if (oPath == null) {
			oPath = "";
		}

		match = myPath.equals(oPath);

		return (super.matches(o) && match);
	}

	public String getName() {
		return (String) getProperty(ELEMENT_NAME);
	}

	public void setName(String elementName) {
		this.setProperty(ELEMENT_NAME, elementName);
	}

	public String getPath() {
		String result = (String) getProperty(ELEMENT_PATH);
		result = ModelElement.sanitizePath(result);
		return result;
	}

	public void setPath(String elementPath) {
		setProperty(ELEMENT_PATH, ModelElement.sanitizePath(elementPath));
	}

	public String getDescription() {
		return (String) getProperty(ELEMENT_DESCRIPTION);
	}

	public void setDescrption(String elementDescription) {
		this.setProperty(ELEMENT_DESCRIPTION, elementDescription);
	}

	public String getComment() {
		return (String) getProperty(ELEMENT_COMMENT);
	}

	public void setComment(String elementComment) {
		this.setProperty(ELEMENT_COMMENT, elementComment);
	}

	/**
	 * With no resource key set, the type id serves as the key.
	 */
	public String getResourceKey() {
		String result = (String) getProperty(RESOURCE_KEY);
		if (result == null) {
			result = getTypeId();
		}
		return result;
	}

	public void setResourceKey(String elementResourceKey) {
		this.setProperty(RESOURCE_KEY, elementResourceKey);
	}

	public void setProperty(String name, Object value) {
		if (ELEMENT_PATH.equals(name)) {
			value = ModelElement.sanitizePath((String) value);
		}
		if (entity != null) {
			entity.setProperty(name, value);
		}
	}

	public String toString() {
		String str = null;
		str = (String) getProperty(ELEMENT_NAME);
		// Display text falls back from name to oid to the superclass string.
		if (str != null) {
			return str;
		}
		str = (String) this.getOid();
		if (str != null) {
			return str;
		}
		return super.toString();
	}

	/**
	 * null becomes ""; otherwise the path is normalized and one leading slash is removed, so a
	 * normalized "/a/b" becomes "a/b".
	 */
	public static String sanitizePath(String path) {
		String result = path;
		if (path == null) {
			result = "";
		} else {
			result = FileUtils.normalizePath(result);

			if (result.startsWith("/")) {
				result = result.substring(1, result.length());
			}
		}
		return result;
	}

	public void setOid(String newOID) {
		super.setOid(newOID);
	}

}
