package com.ixleria.designer.platform.diagram.api.command;

import com.ixleria.designer.platform.diagram.api.Globals;
import com.ixleria.designer.platform.diagram.api.layer.Layer;

/**
 * This command adjusts the grid layer of the current editor.
 */
public class CmdAdjustGrid extends Cmd {
    public CmdAdjustGrid() {
        super("AdjustGrid");
    }

    /**
     * @see com.ixleria.designer.platform.diagram.api.command.Cmd#doIt()
     */
    public void doIt () {
        // This throws NullPointerException if no editor is current. If no layer is named exactly
        // "Grid", the command does nothing.
        Layer layer = Globals.getCurrentEditor ().getLayerManager ().findLayerNamed ("Grid");
        if (layer != null) {
            layer.adjust ();
        }
    }

    /**
     * Does nothing.
     *
     * @see com.ixleria.designer.platform.diagram.api.command.Cmd#undoIt()
     */
    public void undoIt () {
    }
}
