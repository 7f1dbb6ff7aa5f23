package com.ixleria.designer.application.editor;

import com.ixleria.designer.platform.editor.api.EditorWorkspacePanel;
import com.ixleria.designer.platform.editor.api.IEditor;
import com.ixleria.designer.platform.form.api.FormActionItem;
import com.ixleria.designer.platform.form.api.IForm;
import com.ixleria.designer.platform.form.api.IFormEditor;
import com.ixleria.designer.platform.model.api.ElementFormEditor;
import com.ixleria.workspace.window.api.WM;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * This unique form action item is applied to the properties pane forms such that
 * for input and input tables, applying the save, recent action, apply actions to
 * the active tab within the active form editor.
 */
public class PropertyPaneFormActionItem extends FormActionItem {
    /**
     * Perform the action.
     *
     * @param e
     *            The action event.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Without a formAction, the generic action always runs.
        if (formAction != null) {
            PropertyPaneEditorWorkspacePanel tabs =
                (PropertyPaneEditorWorkspacePanel) WM.WM.findPanel(CmdOpenEditorInIde.PROPERTIES_EDITOR_PANEL_ID);

            // if in properties screen section execute active runnable
            // else execute default (generic) runnable
            if ((tabs != null) && (tabs.getEditors().size() > 0)) {
                IEditor activeFormEditor = tabs.getEditor(tabs.getSelectedComponent());
                IForm theForm = null;

                // An ElementFormEditor with tabs uses the form of the editor in its selected tab.
                // Without tabs, it uses its own form. If no tab is selected, or the selected
                // editor is not an IFormEditor, theForm stays null.
                if (activeFormEditor instanceof ElementFormEditor) {
                    if (((ElementFormEditor) activeFormEditor).getTabs() != null) {
                        EditorWorkspacePanel ewp =
                            ((ElementFormEditor) activeFormEditor).getTabs();
                        Component comp = ewp.getSelectedComponent();

                        if (comp != null) {
                            IEditor currentEditor = ewp.getEditor(comp);

                            if (currentEditor instanceof IFormEditor) {
                                theForm = ((IFormEditor) currentEditor).getForm();
                            }
                        }
                    }
                    else {
                        theForm = ((ElementFormEditor) activeFormEditor).getForm();
                    }
                }
                else if (activeFormEditor instanceof IFormEditor) {
                    theForm = ((IFormEditor) activeFormEditor).getForm();
                }

                // When no form is found, nothing runs at all, neither the form's action nor the
                // generic one.
                if (theForm != null) {
                    // The form's ActionMap is keyed by formAction; a missing entry falls back to
                    // the generic action.
                    if (theForm.getActionMap().get(formAction) != null) {
                        theForm.getActionMap().get(formAction).actionPerformed(e);
                    }
                    else {
                        // call the super, which calls the generic form
                        // action that may do nothing
                        super.actionPerformed(e);
                    }
                }
            }
            else {
                // call the super, which calls the generic form
                // action that may do nothing
                super.actionPerformed(e);
            }
        }
        else {
            // call the super, which calls the generic form
            // action that may do nothing
            super.actionPerformed(e);
        }
    }
}
