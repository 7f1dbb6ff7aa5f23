/*
 * Contract for a view placed into a form: it exposes named components and a root component,
 * accepts controllers, and records its type id.
 */
package com.ixleria.designer.platform.form.api;

import com.ixleria.beans.IConfigurable;
import com.ixleria.beans.IIdentifiable;

import java.awt.Component;
import java.util.List;
import java.util.Map;

public interface IFormView extends IIdentifiable, IConfigurable{
    void setForm(IForm form);
    Map getComponents();
    Component getRootComponent();
    void setControllers(List controllers);
    String getTypeId();
    void setTypeId(String typeId);
}
