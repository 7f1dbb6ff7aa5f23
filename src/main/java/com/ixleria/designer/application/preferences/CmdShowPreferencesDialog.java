/*
 * Opens the preferences dialog for an editor and brings up its first page. Dialog and editor ids
 * fall back to values set through the setters. The dialog is fetched from the window manager, and
 * its editor must be a PreferencesEditor. Clicking the first button shows the first page, and an
 * optional initial editor type id then switches to that page before the dialog is shown.
 */
package com.ixleria.designer.application.preferences;

import com.l2fprod.common.swing.JButtonBar;
import com.ixleria.core.command.api.ICommand;
import com.ixleria.core.mpc.annotations.InputNames;
import com.ixleria.designer.platform.editor.api.EM;
import com.ixleria.designer.platform.editor.api.EditorDialog;
import com.ixleria.designer.platform.editor.api.IEditor;
import com.ixleria.workspace.window.api.WM;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.JFrame;

public class CmdShowPreferencesDialog implements ICommand {

    protected String editorId = null;
    protected String dialogId = null;

    //parms {String dialogId, String editorId, String initialEditor}
    @InputNames(names = { "dialogId", "editorId", "initialEditor" })
    public void execute(String dialogId, String editorId, String initialEditor) {
        // A null argument falls back to the id given through the setter. If that was never set
        // either, null is passed on.
        if (dialogId == null) {
            dialogId = this.dialogId;
        }
        if (editorId == null) {
            editorId = this.editorId;
        }
        IEditor editor = EM.EM.getEditorFor(editorId, editorId);
        JFrame mainFrame = WM.WM.getMainFrame();
        Object[] params = {mainFrame, "", new Boolean(true), editor};
        // The dialog is keyed by both ids, e.g. dialogId "prefs" with editorId "main" gives
        // "prefs.main".
        EditorDialog dialog = (EditorDialog)(Object)WM.WM.getDialog(dialogId, dialogId+"."+editorId, params);
        PreferencesEditor ed = (PreferencesEditor)dialog.getEditor();
        // This assumes at least one child editor and therefore at least one button. Selecting the
        // button and invoking its action makes the first child's form the visible page, since
        // setSelected alone would not run the action.
        JButtonBar bar = ed.getPreferenceButtons();
        ((AbstractButton)bar.getComponent(0)).setSelected(true);
        ((AbstractButton)bar.getComponent(0)).getAction().actionPerformed(new ActionEvent(this, 0, "click"));

        dialog.setTitle("Preferences & Settings");
        dialog.setResizable(true);
        // This runs after the first page is shown, so a matching type id replaces that page and
        // moves the selection to its button.
        if (initialEditor != null) {
            ed.showForm(initialEditor);
        }
        dialog.show();
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public void setEditorId(String editorId) {
        this.editorId = editorId;
    }
}
