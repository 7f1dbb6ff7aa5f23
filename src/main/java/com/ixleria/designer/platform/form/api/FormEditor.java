/*
 * An editor that shows a form for its subject. On the first non-String subject, setEditedObjects
 * asks IFormManager for a form of the type given by the "formTypeId" editor property or else by
 * setFormTypeId, using the first IReflectiveBean found in the subject as its model, and starts it.
 * addComponents places the form's root component into the editor's container, shutdown returns the
 * form to IFormManager, and toString dumps the editor tree.
 */
package com.ixleria.designer.platform.form.api;

import com.ixleria.beans.IReflectiveBean;
import com.ixleria.core.directory.Lookup;
import com.ixleria.designer.platform.editor.api.DefaultEditor;
import com.ixleria.util.StringUtils;

import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Form-oriented editor.
 *
 */
public class FormEditor
  extends DefaultEditor
  implements IFormEditor
{
  protected IFormManager formManager = null;
  protected IForm form = null;
  protected String formTypeId = null;

  public FormEditor()
  {
    this.formManager =
      (IFormManager)
      Lookup.get("com.ixleria.designer.platform.form.api.IFormManager");
  }

  public IForm getForm()
  {
    return this.form;
  }

  public void setFormTypeId(String formTypeId)
  {
    this.formTypeId = formTypeId;
  }

  public boolean isApplicableFor(Object o)
  {
    return super.isApplicableFor(o);
  }

  public String getViewTypeId()
  {
    String result = null;

    // A "formTypeId" editor property overrides the value given to setFormTypeId.
    if (getProperties() != null && getProperty("formTypeId") != null)
    {
      result = (String)getProperty("formTypeId");
    }
    else
    {
      result = formTypeId;
    }

    return result;
  }

  protected Container addComponents(Container container)
  {
    // add form's view component
    if (form != null && form.getComponent() != null)
    {
      container.add(form.getComponent());
    }

    // return container
    return container;
  }

  public void setEditedObjects(Object subject)
  {
    // String subjects are ignored entirely, neither stored nor used to build a form.
    if (!(subject instanceof String))
    {
      super.setEditedObjects(subject);

      // The form is built only once; later subjects change the stored subject but not the form or
      // its model.
      if (this.form == null)
      {
        form = formManager.getForm(getViewTypeId(), new Object[]{getSubjectModel()});
        form.startup();
      }
    }
  }

  /**
   * Resolution order: the subject itself if it is a bean, else the first IReflectiveBean element
   * of an array or Collection, e.g. ["a", bean] gives bean, else null.
   */
  protected IReflectiveBean getSubjectModel()
  {
    // If editor subject model is of an IReflectiveBean, just return it
    if (subject instanceof IReflectiveBean)
    {
      return (IReflectiveBean)subject;
    }

    // If subject is of an array
    List subjects = null;

    if (subject instanceof Object[])
    {
      subjects = Arrays.asList((Object[])subject);
    }
    // or Collection
    else
    {
      if (subject instanceof Collection)
      {
        subjects = new ArrayList();
        subjects.addAll((Collection)subject);
      }
    }

    // If there are subjects to be evaluated
    if (subjects != null)
    {
      // Cycle through elements, if at least one is of IReflectiveBean
      // return such an element
      for(int i=0; i<subjects.size(); i++)
      {
        if (subjects.get(i) instanceof IReflectiveBean)
        {
          return (IReflectiveBean)(subjects.get(i));
        }
      }
    }

    return null;
  }

  public boolean shutdown()
  {
    // The form goes back to IFormManager before the base editor shuts down.
    formManager.dispose(form);
    return super.shutdown();
  }

  public String toString()
  {
    StringBuffer buffer = new StringBuffer("");
    final String LAYER_INDENT = "|       ";
    final String NEW_LINE = "\r\n";

    buffer.append(NEW_LINE + "+-----------------------------");
    buffer.append(NEW_LINE + "|FormEditor: " + getClass().getName());
    buffer.append(NEW_LINE + "|  oid     = " + oid);
    buffer.append(NEW_LINE + "|  typeId  = " + typeId);
    buffer.append(NEW_LINE + "|  subject = " + subject);
    buffer.append(NEW_LINE + "|");
    buffer.append(NEW_LINE + "+-----------------------------");
    buffer.append(NEW_LINE + "|  IForm   :  ");
    buffer.append(NEW_LINE + "|");
    buffer.append(form);

    buffer.append(NEW_LINE + "|");
    buffer.append(NEW_LINE + "+-----");
    buffer.append(NEW_LINE + "|  childEditors:");
    for(int i=0; i<childEditors.size(); i++) {
      buffer.append("|" + NEW_LINE + "|     child[" + i + "]" + NEW_LINE);
      // Each CRLF in a child's dump is followed by an indent, so nested editors appear one level
      // deeper per layer.
      buffer.append(StringUtils.replaceAll(childEditors.get(i).toString(), NEW_LINE, NEW_LINE+LAYER_INDENT));
      buffer.append(NEW_LINE + "|");
    }
    buffer.append(NEW_LINE + "+-----");

    return buffer.toString();
  }

}
