/*
 * A plugin type descriptor whose default instance class is BeanFormController; getInstance simply
 * defers to TypedObject.
 */
package com.ixleria.designer.platform.form.api;

import com.ixleria.core.plugin.api.TypedObject;

/**
 * Form's controller type
 */
public class FormControllerType
  extends TypedObject
{
  public FormControllerType()
  {
    super();
    this.typeClass = BeanFormController.class.getName();
  }

  public Object getInstance(Object parent)
    throws IllegalAccessException, InstantiationException, ClassNotFoundException
  {
    return super.getInstance(parent);
  }

}
