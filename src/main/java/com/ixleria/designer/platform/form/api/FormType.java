package com.ixleria.designer.platform.form.api;

import com.ixleria.beans.IStereotyped;
import com.ixleria.core.plugin.api.TypedObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.ListUtils;

/**
 * Describes a form type by the ids of its controllers and views, plus stereotype tags.
 */
public class FormType extends TypedObject implements IStereotyped{
	protected List stereotypes = new ArrayList();
	protected List controllerIds = new ArrayList();
	protected List viewIds = new ArrayList();
	
	public FormType(){
		super();
	}
	
	/**
	 * @return Returns the controllerIds.
	 */
	public List getControllerIds() {
		// Fixed-size view over the internal list: set() writes through, while add and remove throw
		// UnsupportedOperationException.
		return ListUtils.fixedSizeList(controllerIds);
	}
	/**
	 * @param controllerIds The controllerIds to set.
	 */
	public void setControllerIds(List controllerIds) {
		// Copied, so later changes to the caller's list do not reach this type; a null list throws
		// NullPointerException.
		this.controllerIds = new ArrayList(controllerIds);
	}
	public void addControllerId(String controllerId){
		controllerIds.add(controllerId);
	}
	/**
	 * @return Returns the viewIds.
	 */
	public List getViewIds() {
		return ListUtils.fixedSizeList(viewIds);
	}
	/**
	 * @param viewIds The viewIds to set.
	 */
	public void setViewIds(List viewIds) {
		this.viewIds = new ArrayList(viewIds);
	}
	public void addViewId(String viewId){
		viewIds.add(viewId);
	}

	/**
	 * @param stereotype The stereotype to add.
	 */
	public void addStereotype(String stereotype){
		stereotypes.add(stereotype);
	}
	/**
	 * @param stereotype
	 * @return boolean
	 */
	public boolean isStereotype(String stereotype){
		return stereotypes.contains(stereotype);
	}
	/**
	 * @param newStereotypes The stereotypes to set.
	 */
	public void setStereotypes(List newStereotypes){
		this.stereotypes = new ArrayList(newStereotypes);
	}
	public List getStereotypes(){
		return ListUtils.fixedSizeList(stereotypes);
	}
}
