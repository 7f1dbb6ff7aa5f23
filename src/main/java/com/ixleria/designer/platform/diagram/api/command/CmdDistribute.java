/*
 * Spreads the selection's non-edge figs so their centres are evenly spaced along one axis. doIt
 * stops with a status message when the selection is locked. Otherwise it sorts the figs by centre
 * and keeps the first and last in place. It then moves each inner fig by the gap between its
 * current centre and its target; center gives the coordinate for both the sort and the targets.
 */
package com.ixleria.designer.platform.diagram.api.command;

import com.ixleria.designer.platform.diagram.api.Globals;
import com.ixleria.designer.platform.diagram.api.editor.Editor;
import com.ixleria.designer.platform.diagram.api.presentation.Fig;
import com.ixleria.designer.platform.diagram.api.presentation.FigEdge;
import com.ixleria.designer.platform.diagram.api.presentation.FigNode;
import com.ixleria.designer.platform.diagram.api.selection.SelectionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Spreads the selected figs evenly: the outermost two stay, the centres of the others are put
 * at equal distances between them, horizontally (H_CENTERS) or vertically (V_CENTERS).
 */
public class CmdDistribute extends Cmd {

    public static final String H_CENTERS = "H_CENTERS";
    public static final String V_CENTERS = "V_CENTERS";

    protected String distributionType = H_CENTERS;

    public CmdDistribute() {
        super("Distribute");
    }

    /**
     * @param type H_CENTERS or V_CENTERS; any other value distributes horizontally
     */
    public void setDistributionType(String type) {
        distributionType = type;
    }

    public void doIt() {
        Editor editor = getEditor();
        if (editor == null) return;
        SelectionManager sm = editor.getSelectionManager();
        if (sm.getLocked()) {
            Globals.showStatus("Cannot Modify Locked Objects");
            return;
        }
        final boolean vertical = V_CENTERS.equals(distributionType);
        List figs = new ArrayList();
        List selected = sm.getFigs();
        for (int i = 0; selected != null && i < selected.size(); i++) {
            if (!(selected.get(i) instanceof FigEdge)) figs.add(selected.get(i));
        }
        int n = figs.size();
        // With fewer than three figs there is no inner fig to move, so nothing changes.
        if (n < 3) return;
        Collections.sort(figs, new Comparator() {
            public int compare(Object a, Object b) {
                // Sorts in ascending order of centre, so the first and last figs are the outermost
                // on the chosen axis.
                return center((Fig) a, vertical) - center((Fig) b, vertical);
            }
        });
        int first = center((Fig) figs.get(0), vertical);
        int last = center((Fig) figs.get(n - 1), vertical);
        for (int i = 1; i < n - 1; i++) {
            Fig f = (Fig) figs.get(i);
            // Multiplying before dividing keeps the integer target exact. For first 0, last 100, n
            // 4 and i 1, the target is 100/3 = 33; a centre of 40 gives offset -7.
            int offset = first + (last - first) * i / (n - 1) - center(f, vertical);
            f.translate(vertical ? 0 : offset, vertical ? offset : 0);
            f.endTransaction();
            // Attached edges are re-routed to follow the moved node.
            if (f instanceof FigNode) ((FigNode) f).updateEdges();
        }
    }

    protected static int center(Fig f, boolean vertical) {
        return vertical ? f.getCenter().y : f.getCenter().x;
    }

    public void undoIt() {
    }
}
