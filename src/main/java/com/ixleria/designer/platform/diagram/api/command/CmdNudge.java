package com.ixleria.designer.platform.diagram.api.command;

import com.ixleria.designer.platform.diagram.api.Globals;
import com.ixleria.designer.platform.diagram.api.editor.Editor;
import com.ixleria.designer.platform.diagram.api.presentation.Fig;
import com.ixleria.designer.platform.diagram.api.presentation.FigEdge;
import com.ixleria.designer.platform.diagram.api.presentation.FigNode;
import com.ixleria.designer.platform.diagram.api.selection.SelectionManager;

import java.util.List;

/**
 * Moves the selected figs a few pixels: 1 left, 2 right, 3 up, 4 down.
 */
public class CmdNudge extends Cmd {

    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    public static final int UP = 3;
    public static final int DOWN = 4;

    /** The direction, one of LEFT, RIGHT, UP, DOWN */
    protected int direction;
    /** The distance in pixels */
    protected int step = 1;

    /**
     * Nudges by one pixel.
     * @param direction LEFT, RIGHT, UP or DOWN
     */
    public CmdNudge(int direction) {
        this(direction, 1);
    }

    /**
     * @param direction LEFT, RIGHT, UP or DOWN
     * @param step the distance in pixels
     */
    public CmdNudge(int direction, int step) {
        super("Nudge");
        this.direction = direction;
        this.step = step;
    }

    /**
     * Translates every selected fig but edges, which follow their nodes. A locked selection
     * is left where it is.
     */
    public void doIt() {
        Editor editor = getEditor();
        if (editor == null) return;
        SelectionManager sm = editor.getSelectionManager();
        if (sm.getLocked()) {
            Globals.showStatus("Cannot Modify Locked Objects");
            return;
        }
        int dx = direction == LEFT ? -step : direction == RIGHT ? step : 0;
        int dy = direction == UP ? -step : direction == DOWN ? step : 0;
        List figs = sm.getFigs();
        for (int i = 0; figs != null && i < figs.size(); i++) {
            Fig f = (Fig) figs.get(i);
            if (f instanceof FigEdge) continue;
            f.translate(dx, dy);
            f.endTransaction();
            if (f instanceof FigNode) ((FigNode) f).updateEdges();
        }
    }

    public void undoIt() {
    }
}
