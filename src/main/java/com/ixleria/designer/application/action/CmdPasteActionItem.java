/*
 * Narrows the base item's enabled state with a clipboard check. The base class runs first and
 * leaves its verdict in the enabled field. This subclass then reads that verdict and may switch it
 * off when the remembered focus component cannot accept the clipboard contents.
 */
package com.ixleria.designer.application.action;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.TransferHandler;

public class CmdPasteActionItem extends CmdComponentActionActionItem {

	protected void updateEnabled(Object focusOwner, int openProjectCount) {
		super.updateEnabled(focusOwner, openProjectCount);
		boolean enabled = this.enabled;
		if (enabled) {
			//we'd like to check first if something is available ...
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			if (previousFocusOwner != null) {
				enabled = true;
			} else {
				enabled = false;
			}
			if (clipboard != null && enabled) {
				// The clipboard contents are requested with the remembered component as requestor,
				// and that component's transfer handler must accept at least one offered flavor
				// through canImport.
				Transferable transferrable = clipboard.getContents(previousFocusOwner);
				if (transferrable != null) {
					TransferHandler handler = previousFocusOwner.getTransferHandler();
					if (handler != null) {
						//we need one flavor which is importable ...
						DataFlavor [] flavors = transferrable.getTransferDataFlavors();
						if (flavors != null && flavors.length > 0) {
							if (handler.canImport(previousFocusOwner, flavors)) {
								enabled = true;
							} else {
								enabled = false;
							}
						} else {
							enabled = false;
						}
					} else {
						enabled = false;
					}
				}
			}
		}
		// setEnabled is called a second time only when the clipboard check changed the base
		// verdict.
		if (enabled != this.enabled) {
			setEnabled(enabled);
		}
	}
}
