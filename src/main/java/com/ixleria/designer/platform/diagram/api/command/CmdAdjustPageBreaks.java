package com.ixleria.designer.platform.diagram.api.command;

import com.ixleria.designer.platform.diagram.api.Globals;
import com.ixleria.designer.platform.diagram.api.layer.Layer;

/**
 * This command adjusts the page breaks layer of the current editor.
 */
public class CmdAdjustPageBreaks extends Cmd {
    public CmdAdjustPageBreaks() {
        super("AdjustPageBreaks");
    }

    /**
     *
     * @see com.ixleria.designer.platform.diagram.api.command.Cmd#doIt()
     */
    public void doIt () {
        // The layer is found by the exact name "PageBreaks" and skipped if absent. If no editor is
        // current, this throws NullPointerException.
        Layer layer = Globals.getCurrentEditor ().getLayerManager ().findLayerNamed ("PageBreaks");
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
