/*
 * Copies the current editor's selected Figs to the system clipboard as one FigTransferable, then
 * re-applies the enabled flag of the action registered as "edit.paste". An empty or missing
 * selection does nothing, and undo only prints a message.
 */
package com.ixleria.designer.platform.diagram.api.command;

import com.ixleria.core.directory.Lookup;
import com.ixleria.designer.platform.diagram.api.Globals;
import com.ixleria.designer.platform.diagram.api.editor.FigTransferable;
import com.ixleria.designer.platform.diagram.api.presentation.Fig;
import com.ixleria.workspace.action.api.ActionItem;
import com.ixleria.workspace.action.api.IActionItemManager;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.util.List;

/**
 * This class represents the copy command. It
 * copies selected <code>Fig</code>s to the system
 * clipboard.
 *
 * @see com.ixleria.designer.platform.diagram.api.command.Cmd
 */
public class CmdCopy extends Cmd {

    /**
     * One static owner serves every copy and ignores losing clipboard ownership.
     */
    static ClipboardOwner clipboardOwner = new ClipboardOwner() {

        public void lostOwnership(Clipboard clipboard, Transferable contents) {
        }
    };

    public CmdCopy() {
        super("Copy");
    }

    /**
     * This method gets the list of the selected <code>Fig</code> elements
     * and copies them to the system clipboard.
     *
     */
    public void doIt() {
        List figs = Globals.getCurrentEditor().getSelectionManager().getFigs();

        if (figs != null && figs.size() > 0) {

            // FigTransferable takes an array, so the list is copied, casting each element to Fig.
            Fig[] selectedFigs = new Fig[figs.size()];
            for (int i = 0; i < selectedFigs.length; i++) {
                selectedFigs[i] = (Fig)figs.get(i);
            }

            // This replaces whatever the system clipboard held before.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new FigTransferable(selectedFigs, true), clipboardOwner);

            IActionItemManager manager = (IActionItemManager) Lookup.get(IActionItemManager.class.getName());
            ActionItem actionItem = manager.getActionItem("edit.paste");
            // With no action under that id, no paste state is touched.
            if (actionItem != null) {
                // The current value is passed back, so the same enabled flag is set again.
                actionItem.setEnabled(actionItem.isEnabled());
            }
        }
    }

    public void undoIt() {
        System.out.println("Undo does not make sense for CmdCopy");
    }
}
