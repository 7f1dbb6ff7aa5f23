package com.ixleria.designer.platform.diagram.api.command;

import com.ixleria.designer.platform.diagram.api.Globals;

/**
 * This class represents the command for deleting the selected elements
 * from the diagram.
 */
public class CmdDelete extends Cmd {
    /**
     * Contructor.
     */
    public CmdDelete() {
        super("DeleteFromDiagram");
    }

    /**
     * We ask the current editor for its selection manager and delete the
     * selected elements.
     *
     * @see com.ixleria.designer.platform.diagram.api.Globals
     */
    public void doIt() {
        // This throws NullPointerException if no editor is current. Only the selection is
        // affected.
        Globals.getCurrentEditor().getSelectionManager().delete();
    }

    public void undoIt() {
    }
}
