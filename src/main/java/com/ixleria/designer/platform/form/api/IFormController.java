/*
 * Contract for a controller bound to a form through setForm, holding models and views and
 * recording its type id.
 */
package com.ixleria.designer.platform.form.api;

import com.ixleria.beans.IConfigurable;
import com.ixleria.beans.IIdentifiable;
import com.ixleria.beans.ILifecycle;

import java.util.List;

public interface IFormController extends IIdentifiable,ILifecycle,IConfigurable{
	void setForm(IForm form);
	void setModels(List models);
	List getModels();
	void setViews(List views);
	List getViews();
	String getTypeId();
	void setTypeId(String typeId);
}
