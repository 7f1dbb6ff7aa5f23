/*
 * Selects every fig in the current editor's layer contents in one call; with no current editor it
 * does nothing, and undo only prints a message.
 */
package com.ixleria.designer.platform.diagram.api.command;

import com.ixleria.designer.platform.diagram.api.Globals;
import com.ixleria.designer.platform.diagram.api.editor.Editor;

import java.util.List;

public class CmdSelectAll extends Cmd
{
    public CmdSelectAll()
    {
        super("SelectAll");
    }

    public void doIt()
    {
        Editor editor = Globals.getCurrentEditor();
        if (editor != null) {
            List figs = editor.getLayerManager().getContents();
            editor.getSelectionManager().select(figs);
        }
    }

    public void undoIt()
    {
        System.out.println("Undo does not make sense for CmdSelectAll");
    }
}
