package com.ixleria.designer.platform.diagram.api.command;

import com.ixleria.designer.platform.diagram.api.Globals;
import com.ixleria.designer.platform.diagram.api.guide.Guide;

/**
 * This command adjusts the guide of the current editor.
 *
 * @see com.ixleria.designer.platform.diagram.api.guide.Guide
 */
public class CmdAdjustGuide extends Cmd {
    public CmdAdjustGuide() {
        super("AdjustGridSnap");
    }

    /**
     * @see com.ixleria.designer.platform.diagram.api.command.Cmd#doIt()
     */
    public void doIt () {
        // A current editor is required. If that editor has no guide, the command does nothing.
        Guide guide = Globals.getCurrentEditor ().getGuide ();
        if (guide != null) {
            guide.adjust ();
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
