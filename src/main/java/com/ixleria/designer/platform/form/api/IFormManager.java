/*
 * Module contract that builds forms, form views and form controllers by id, registers their type
 * descriptors, and takes instances back through the dispose overloads. ThreePanelForm uses
 * getFormView and getViewType to sort views by stereotype.
 */
package com.ixleria.designer.platform.form.api;

import com.ixleria.core.module.api.IConfigurableModule;

import java.util.List;

public interface IFormManager extends IConfigurableModule{
	public static final String OID = "com.ixleria.designer.platform.form.api.IFormManager";
	/**
	 * Each socket id is OID plus a suffix, for example OID + ".addForm" for adding forms.
	 */
	public static final String ADD_VIEW_SOCKET_ID = OID + ".addFormView";
	public static final String ADD_CONTROLLER_SOCKET_ID = OID + ".addFormController";
	public static final String ADD_FORM_SOCKET_ID = OID + ".addForm";

	public IForm getForm(String id,Object[] models,IFormController[] controllers);
	
	public IForm getForm(String id,Object[] models);
	
	public void addFormType(FormType formType);
	
	public IFormView getFormView(String id);
	public void addFormViewType(FormViewType formViewType);
	
	public IFormController getFormController(String id);	
	public void addFormControllerType(FormControllerType formControllerType);
	
	public void dispose(IForm form);
	public void dispose(IFormView formView);
	public void dispose(IFormController formController);
	public FormViewType getViewType(String id);
	public List getAllForms();
}
