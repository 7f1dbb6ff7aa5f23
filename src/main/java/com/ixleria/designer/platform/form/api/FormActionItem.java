/*
 * A menu or toolbar action that, when formAction is set, fetches the active editor from
 * IEditorManager and, if that editor shows a form, runs the form's action of that name with the
 * same event. Without formAction it behaves as a plain ActionItem.
 */
package com.ixleria.designer.platform.form.api;

import com.ixleria.core.directory.Lookup;
import com.ixleria.designer.platform.editor.api.IEditor;
import com.ixleria.designer.platform.editor.api.IEditorManager;
import com.ixleria.workspace.action.api.ActionItem;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class FormActionItem
  extends ActionItem
{
  protected String formAction = null;

  public void actionPerformed(ActionEvent event)
  {
    if (formAction != null)
    {
      // Route through to the active form editor's action
      IEditorManager editorManager =
        (IEditorManager)
          Lookup.get("com.ixleria.designer.platform.editor.api.IEditorManager");
      IEditor editor = (IEditor)
        editorManager.getProperty("com.ixleria.designer.platform.editor.api.IEditorManager.activeEditor");
      if (editor instanceof IFormEditor)
      {
        IForm form = ((IFormEditor)editor).getForm();
        Action action = form.getActionMap().get(formAction);

        // If the form has no action of that name the event is dropped without error.
        if (action != null)
        {
          action.actionPerformed(event);
        }
      }
    }
    else
    {
      super.actionPerformed(event);
    }
  }

  public String getFormAction()
  {
    return formAction;
  }
  public void setFormAction(String formAction)
  {
    this.formAction = formAction;
  }
}
