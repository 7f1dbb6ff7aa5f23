/*
 * Moves the selection to the next or previous fig in the current editor's layer contents, wrapping
 * around at either end; the direction is stored as a property at construction and read back on
 * each run.
 */
package com.ixleria.designer.platform.diagram.api.command;

import com.ixleria.designer.platform.diagram.api.Globals;
import com.ixleria.designer.platform.diagram.api.editor.Editor;
import com.ixleria.designer.platform.diagram.api.presentation.Fig;
import com.ixleria.designer.platform.diagram.api.selection.Selection;
import com.ixleria.designer.platform.diagram.api.selection.SelectionManager;

import java.util.List;

public class CmdSelectNext extends Cmd
{
    public final static String DIR = "Direction";
    public final static String DIR_NEXT = "Next";
    public final static String DIR_PREV = "Previous";

    public CmdSelectNext()
    {
        this(true);
    }

    public CmdSelectNext(boolean forward)
    {
        this((forward ? DIR_NEXT : DIR_PREV));
    }

    public CmdSelectNext(String dir)
    {
        super("Select"+dir);
        setProperty(DIR, dir);
    }

    public void doIt()
    {
        Fig fig = null;
        int i_offset = +1;
        // Any direction other than the previous constant, including a missing property, steps
        // forward.
        if (DIR_PREV.equals( (String) getProperty(DIR) ) )
            i_offset = -1;

        Editor editor = Globals.getCurrentEditor();
        if (editor == null) return;
        SelectionManager scm = editor.getSelectionManager();
        List figs = editor.getLayerManager().getContents();
        int nf = figs.size();
        // with more than one selected fig the index stays out of range and nothing is selected
        int curIndex = nf+1;
        // With nothing selected, the first fig is chosen.
        if (scm.size() == 0) curIndex = 0;
        // Adding nf before the modulo keeps a backward step non-negative: with 5 figs and index 0
        // selected, (0 - 1 + 5) % 5 = 4, while forward from 4 gives (4 + 1 + 5) % 5 = 0.
        if (scm.size() == 1)
          curIndex = (figs.indexOf(((Selection)scm.selections().get(0)).getContent()) + i_offset + nf) % nf;

        if (nf > curIndex) fig = (Fig) figs.get(curIndex);
        if (fig != null) {
            editor.getSelectionManager().select(fig);
        }
    }

    public void undoIt()
    {
        System.out.println("Undo does not make sense for CmdSelectNext");
    }
}
