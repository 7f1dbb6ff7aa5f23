package com.ixleria.designer.platform.diagram.api.command;

import com.ixleria.designer.platform.diagram.api.Globals;
import com.ixleria.designer.platform.diagram.api.editor.Editor;
import com.ixleria.designer.platform.diagram.api.selection.SelectionManager;

/**
 * <b>CmdCut</b> copies the selection to the clipboard and then deletes it
 * from the current editor.
 */
public class CmdCut extends CmdCopy {

    /**
     * Cuts the <code>Fig</code>s to the system clipboard.
     *
     * @see com.ixleria.designer.platform.diagram.api.command.CmdCopy
     */
    public void doIt() {
        // The copy runs first, so the clipboard holds the figs before they are deleted.
        super.doIt();
        Editor editor = Globals.getCurrentEditor();
        if (editor != null) {
            SelectionManager sm = editor.getSelectionManager();
            // The selection is deleted even if it was empty and nothing was copied.
            sm.delete();
        }
    }

    public void undoIt() {
    }
}
