/*
 * Contract for a form that holds controllers, views and models, by object and by id, and exposes a
 * Swing ActionMap and AWT components. FormHasActionExpression looks up actions by key through
 * getActionMap.
 */
package com.ixleria.designer.platform.form.api;

import com.ixleria.beans.IConfigurable;
import com.ixleria.beans.IIdentifiable;
import com.ixleria.beans.ILifecycle;
import com.ixleria.naming.IContextual;

import java.awt.Component;
import java.util.List;

import javax.swing.ActionMap;

public interface IForm extends ILifecycle,IConfigurable,IIdentifiable, IContextual{
	ActionMap getActionMap();
	Component getComponent();
	void setControllers(List controllers);
	List getControllers();
	void setControllerIds(List controllerIds);
	List getControllerIds();
	void addController(IFormController controller);
	void removeController(IFormController controller);
	boolean startControllers();
	void setViews(List views);
	List getViews();
	Component getComponent(String key);
	void setViewIds(List viewIds);
	List getViewIds();
	void setModels(List models);
	List getModels();
}
