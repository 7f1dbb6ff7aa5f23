package com.ixleria.designer.application.window;

import com.ixleria.core.directory.Lookup;
import com.ixleria.workspace.window.api.IWindowManager;

/**
 * Clears the message pane window.
 */
public class CmdClearMessagePane {
	public static final String COMMAND_ID = "com.ixleria.designer.application.window.clearMessagePane";
	public CmdClearMessagePane() {
	}

	/** Clears the messages of the message pane, if it is open. */
	public void execute() {
		IWindowManager windowManager = (IWindowManager) Lookup.get("com.ixleria.workspace.window.api.IWindowManager");
		// When no panel with this OID is found, nothing is cleared.
		MessagePane messagePane = (MessagePane) windowManager.findPanel(MessagePane.OID);
		if (messagePane != null) {
			messagePane.clearMessages();
		}
	}

}
