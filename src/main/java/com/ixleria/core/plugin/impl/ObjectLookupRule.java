package com.ixleria.core.plugin.impl;

import com.ixleria.core.directory.Lookup;
import com.ixleria.core.plugin.rules.IxleriaObjectCreateRule;

import org.xml.sax.Attributes;

/**
 * Like IxleriaObjectCreateRule, but an element whose oid attribute names an object already in
 * Lookup configures that object instead of a new one. A new object with an oid is put into Lookup.
 */
public class ObjectLookupRule extends IxleriaObjectCreateRule {

	/** The attribute naming the object's oid. */
	public static final String OID_ATTRIBUTE = "oid";

	/**
	 * @param defaultClass the class created when the element has no className attribute
	 */
	public ObjectLookupRule(Class defaultClass) {
		super(defaultClass);
	}

	/**
	 * Returns the object found under the oid attribute, or a new one registered under it.
	 */
	protected Object createObject(Attributes attributes) throws Exception {
		String oid = attributes.getValue(OID_ATTRIBUTE);
		Object object = (oid == null) ? null : Lookup.get(oid);
		if (object == null) {
			object = super.createObject(attributes);
			if (oid != null) {
				Lookup.put(oid, object);
			}
		}
		return object;
	}
}
