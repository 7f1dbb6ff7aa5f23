package com.ixleria.designer.platform.diagram.api.command;

import com.ixleria.designer.platform.diagram.api.Globals;
import com.ixleria.designer.platform.diagram.api.editor.Editor;

import java.util.ArrayList;

/**
 * This class represents the deselect command. It clears the selection of
 * the current editor.
 *
 * @see com.ixleria.designer.platform.diagram.api.selection.SelectionManager
 */
public class CmdDeselect extends Cmd {
    /**
     * Default Constructor sets the name.
     */
    public CmdDeselect() {
        super("Deselect");
    }

    /**
     * Selects an empty list in the current editor, if there is one.
     */
    public void doIt() {
        Editor editor = Globals.getCurrentEditor();
        // Selecting a new empty list clears the selection. Without a current editor, nothing
        // happens.
        if (editor != null)
            editor.getSelectionManager().select(new ArrayList());
    }

    public void undoIt() {
    }
}
