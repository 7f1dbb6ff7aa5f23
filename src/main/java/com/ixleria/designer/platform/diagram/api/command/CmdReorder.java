package com.ixleria.designer.platform.diagram.api.command;

import com.ixleria.designer.platform.diagram.api.editor.Editor;
import com.ixleria.designer.platform.diagram.api.layer.Layer;
import com.ixleria.designer.platform.diagram.api.presentation.Fig;

import java.util.ArrayList;
import java.util.List;

/**
 * Changes the drawing order of the selected figs in their layer: 1 to the back, 2 to the front,
 * 3 one step back, 4 one step forward.
 */
public class CmdReorder extends Cmd {

    public static final int SEND_TO_BACK = 1;
    public static final int BRING_TO_FRONT = 2;
    public static final int SEND_BACKWARD = 3;
    public static final int BRING_FORWARD = 4;

    protected int function;

    /**
     * @param function SEND_TO_BACK, BRING_TO_FRONT, SEND_BACKWARD or BRING_FORWARD
     */
    public CmdReorder(int function) {
        super("Reorder");
        this.function = function;
    }

    public void doIt() {
        Editor editor = getEditor();
        if (editor == null) return;
        // a copy, since reordering may touch the selection's list
        List figs = new ArrayList(editor.getSelectionManager().getFigs());
        for (int i = 0; i < figs.size(); i++) {
            Fig f = (Fig) figs.get(i);
            Layer layer = f.getLayer();
            if (layer != null) layer.reorder(f, function);
        }
        editor.damageAll();
    }

    public void undoIt() {
    }
}
