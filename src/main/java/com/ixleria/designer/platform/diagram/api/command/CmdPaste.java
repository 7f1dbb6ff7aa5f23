package com.ixleria.designer.platform.diagram.api.command;

import com.ixleria.designer.platform.diagram.api.editor.Editor;
import com.ixleria.designer.platform.diagram.api.presentation.Fig;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.List;

/**
 * Adds the figs that CmdCopy or CmdCut put on the system clipboard to the current editor and
 * selects them. As with a drop, a fig whose owner is shown on the diagram already is skipped.
 */
public class CmdPaste extends Cmd {

    public CmdPaste() {
        super("Paste");
    }

    public void doIt() {
        Editor editor = getEditor();
        if (editor == null) return;
        Transferable contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
        if (contents == null) return;
        DataFlavor[] flavors = contents.getTransferDataFlavors();
        List pasted = new ArrayList();
        try {
            for (int i = 0; i < flavors.length; i++) {
                if (!Fig.class.isAssignableFrom(flavors[i].getRepresentationClass())) continue;
                Object data = contents.getTransferData(flavors[i]);
                Fig[] figs = data instanceof Fig[] ? (Fig[]) data : new Fig[] { (Fig) data };
                for (int j = 0; j < figs.length; j++) {
                    // the copies come as a flattened list: group members go in with their group
                    if (figs[j] == null || figs[j].getGroup() != null) continue;
                    if (figs[j].getOwner() != null && editor.getLayerManager().findPresentationFor(figs[j].getOwner()) != null) continue;
                    editor.addFig(figs[j]);
                    pasted.add(figs[j]);
                }
            }
        } catch (Exception ex) {
            log.error("Paste failed", ex);
        }
        if (pasted.size() > 0) editor.getSelectionManager().select(pasted);
    }

    public void undoIt() {
    }
}
