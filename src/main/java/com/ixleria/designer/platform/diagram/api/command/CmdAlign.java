package com.ixleria.designer.platform.diagram.api.command;

import com.ixleria.designer.platform.diagram.api.Globals;
import com.ixleria.designer.platform.diagram.api.LinkUtil;
import com.ixleria.designer.platform.diagram.api.editor.Editor;
import com.ixleria.designer.platform.diagram.api.presentation.Fig;
import com.ixleria.designer.platform.diagram.api.presentation.FigEdge;
import com.ixleria.designer.platform.diagram.api.presentation.FigNode;
import com.ixleria.designer.platform.diagram.api.selection.SelectionManager;

import java.awt.Rectangle;
import java.util.List;
import java.util.Vector;

/**
 * This class represents the align commands. It aligns the given or
 * selected <code>Fig</code>s.
 *
 * @see com.ixleria.designer.platform.diagram.api.command.CmdDistribute
 */
public class CmdAlign extends Cmd {
////////////////////////////////////////////////////////////////
// constants

    /** Flag for aligning tops */
    public static final int ALIGN_TOPS = 0;
    /** Flag for aligning bottoms */
    public static final int ALIGN_BOTTOMS = 1;
    /** Flag for aligning lefts */
    public static final int ALIGN_LEFTS = 2;
    /** Flag for aligning rights */
    public static final int ALIGN_RIGHTS = 3;
    /** Flag for aligning centers */
    public static final int ALIGN_CENTERS = 4;
    /** Flag for aligning horizontal centers */
    public static final int ALIGN_H_CENTERS = 5;
    /** Flag for aligning vertical centers */
    public static final int ALIGN_V_CENTERS = 6;
    /** Flag for aligning to the grid */
    public static final int ALIGN_TO_GRID = 7;

////////////////////////////////////////////////////////////////
// instance variables
    /** Holds the alignment. */
    protected int direction;

    /**
     * Minimal contructor.
     */
    public CmdAlign() {
    }

    /**
     * Initialize the Align action. Specifiy the direction of the alignment.
     *  Valid values are {ALIGN_TOPS, ALIGN_BOTTOMS,
     * ALIGN_LEFTS, or ALIGN_RIGHTS, ALIGN_TO_GRID, ALIGN_CENTERS,
     * ALIGN_H_CENTERS, ALIGN_V_CENTERS }
     *
     * @param align The alignment specifier
     */
    public CmdAlign(int align) {
        // The name comes from the constant: ALIGN_H_CENTERS (5) gives "AlignHorizontalCenters",
        // and an unknown value gives just "Align".
        super("Align"+ wordFor(align));
        direction = align;
    }

    /**
     * Returns a word for the specified alignment.
     *
     * @param align The alignment to find the word for.
     * @return The word for the alignment.
     */
    protected static String wordFor (int align) {
        switch (align) {
            case ALIGN_TOPS:
                return "Tops";
            case ALIGN_BOTTOMS:
                return "Bottoms";
            case ALIGN_LEFTS:
                return "Lefts";
            case ALIGN_RIGHTS:
                return "Rights";
            case ALIGN_CENTERS:
                return "Centers";
            case ALIGN_H_CENTERS:
                return "HorizontalCenters";
            case ALIGN_V_CENTERS:
                return "VerticalCenters";
            case ALIGN_TO_GRID:
                return "ToGrid";
        }
        // Values outside 0 to 7 fall through to the empty word.
        return "";
    }

    /**
     * Answers which int goes with the named align constant. Unknown or
     * null names map to ALIGN_TOPS.
     *
     * @param alignName The named align specifier
     * @return The int that maps to the align name
     */
    protected static int intFor (String alignName) {
        // Names must match exactly, including case.
        if (alignName != null) {
            if (alignName.equals ("ALIGN_TOPS"))
                return ALIGN_TOPS;
            if (alignName.equals ("ALIGN_BOTTOMS"))
                return ALIGN_BOTTOMS;
            if (alignName.equals ("ALIGN_LEFTS"))
                return ALIGN_LEFTS;
            if (alignName.equals ("ALIGN_RIGHTS"))
                return ALIGN_RIGHTS;
            if (alignName.equals ("ALIGN_CENTERS"))
                return ALIGN_CENTERS;
            if (alignName.equals ("ALIGN_H_CENTERS"))
                return ALIGN_H_CENTERS;
            if (alignName.equals ("ALIGN_V_CENTERS"))
                return ALIGN_V_CENTERS;
            if (alignName.equals ("ALIGN_TO_GRID"))
                return ALIGN_TO_GRID;
        }

        return ALIGN_TOPS;
    }

    /**
     * Sets the alignment for this command.
     *
     * @param align The new alignment.
     */
    public void setAlignment (String align) {
        direction = intFor (align);
    }

    /**
     * This method retrieves the "figs" property or the current selection,
     * mutates the positions of the <code>Fig</code>'s, and modifies any
     * associated edges.
     */
    public void doIt() {
        Editor editor = Globals.getCurrentEditor();
        // An explicit "figs" property takes precedence over the selection and must be a Vector, or
        // the cast fails.
        List figs = (Vector) getProperty ("figs");

        if (figs == null) {
            SelectionManager sm = editor.getSelectionManager();
            // A locked selection is refused with a status message. Figs passed through the
            // property skip this check.
            if (sm.getLocked()) {
                Globals.showStatus("Cannot Modify Locked Objects");
                return;
            }
            figs = sm.getFigs();
        }
        int nSize = figs.size();
        // An empty list is a no-op, which also protects figs.get(0) below.
        if (nSize == 0) return;

        // The target is the union of all bounds, edges included. For example, (0,0,10,10) and
        // (20,5,10,10) unite into (0,0,30,15).
        Rectangle r = ((Fig) figs.get(0)).getBounds();
        for (int i = 1; i < nSize; i++) {
            r.add(((Fig) figs.get(i)).getBounds());
        }
        // Nodes move first. Edges are skipped here because they depend on where their nodes end
        // up.
        for (int i = 0; i < nSize; i++) {
            Fig f = (Fig) figs.get(i);
            if (f instanceof FigEdge) continue;
            f.align(r, direction, editor);
            f.endTransaction();
        }
        // Edges are rerouted only after every node has reached its final position.
        for (int i = 0; i < nSize; i++) {
            Fig f = (Fig) figs.get(i);
            if (f instanceof FigEdge) ((FigEdge)f).computeRoute();
        }
        for (int i = 0; i < figs.size(); i++) {
            Fig f = (Fig) figs.get(i);
            if (f instanceof FigNode) ((FigNode) f).updateEdges();
        }
        // Straightening runs last, so it sees the final node positions and routes.
        for (int i = 0; i < nSize; i++) {
            Fig f = (Fig) figs.get(i);
            if (f instanceof FigNode)
                LinkUtil.straightenEdges ((FigNode) f);
        }
    }

    public void undoIt() {
    }
}
