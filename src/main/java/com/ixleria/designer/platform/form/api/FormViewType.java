/*
 * Type descriptor for form views that defaults typeClass to BaseFormView's class name and keeps a
 * lazily created list of stereotypes.
 */
package com.ixleria.designer.platform.form.api;

import com.ixleria.beans.IStereotyped;
import com.ixleria.core.plugin.api.TypedObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FormViewType extends TypedObject implements IStereotyped{
	/**
	 * Stays null until the first add or set; isStereotype and getStereotypes treat null as empty.
	 */
	protected List stereotypes = null;
	
	public FormViewType() {
		super();
		typeClass = BaseFormView.class.getName();
	}
	
	public void setProperty(String key,Object obj){
		super.setProperty(key,obj);
	}

	/**
	 * @param stereotype The stereotype to add.
	 */
	public void addStereotype(String stereotype){
		if(stereotypes == null){
			stereotypes = new ArrayList();
		}
		stereotypes.add(stereotype);
	}
	/**
	 * @param stereotype
	 * @return boolean
	 */
	public boolean isStereotype(String stereotype){
		return stereotypes != null && stereotypes.contains(stereotype);
	}
	/**
	 * @param newStereotypes The stereotypes to set.
	 */
	public void setStereotypes(List newStereotypes){
		this.stereotypes = new ArrayList(newStereotypes);
	}
	public List getStereotypes(){
		if(stereotypes == null){
			return Collections.EMPTY_LIST;
		}
		// A read-only view that still reflects later addStereotype calls.
		return Collections.unmodifiableList(stereotypes);
	}

}
