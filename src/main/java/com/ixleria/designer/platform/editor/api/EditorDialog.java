package com.ixleria.designer.platform.editor.api;

import com.ixleria.core.directory.Lookup;
import com.ixleria.workspace.window.api.IWindowManager;
import com.ixleria.workspace.window.api.WorkspaceDialog;

import java.awt.Frame;

/**
 * Dialog showing the container of an editor
 *
 */
public class EditorDialog extends WorkspaceDialog {

    protected IEditor editor = null;
    protected boolean _started = false;
    
    /**
     * @param owner the owner frame
     * @param title the dialog title
     * @param modal defines if the dialog is modal
     * @param e the editor shown in the dialog
     *
     */
    public EditorDialog(Frame owner, String title, boolean modal, IEditor e) {
    	super(owner, title, modal);
        editor = e;
        // The editor's container is fetched here, so e must be non-null.
        getContentPane().add(e.getContainer());
    }

    /**
     * Hiding a started dialog disposes it through the window manager.
     */
    public void setVisible(boolean aFlag) {
        if (isVisible() && ! aFlag && _started) {
            ((IWindowManager) Lookup.get(IWindowManager.class.getName()))
                .disposeDialog(this);
        }
        else {
            super.setVisible(aFlag);
        }
    }

    public boolean startup() {
        if (super.startup()) {
            // _started is set only after a successful startup. Hiding the dialog disposes it only
            // when this flag is set.
            _started = true;
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * @see com.ixleria.lifecycle.api.ILifeCycleContext#shutdown()
     */
    public boolean shutdown() {
        // The editor is disposed only if super.shutdown succeeds. Otherwise _started stays true
        // and the editor is kept.
        if (super.shutdown()) {
            _started = false;
            if (editor != null) {
                IEditorManager em =
                    (IEditorManager) Lookup
                        .get(IEditorManager.class.getName());
                em.dispose(editor);
            }
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * @return Returns the editor.
     */
    public IEditor getEditor() {
        return editor;
    }

    /**
     * @param editor The editor to set.
     */
    public void setEditor(IEditor editor) {
        // The content pane still shows the container of the editor passed to the constructor.
        this.editor = editor;
    }

}
