/*
 * Opens a URL in an editor and titles it: the url input is resolved through RM with no arguments,
 * parsed as a URL and passed to EM, which opens and focuses an editor for it.
 */
package com.ixleria.designer.application.browser;

import com.ixleria.core.command.api.ICommand;
import com.ixleria.core.mpc.annotations.InputNames;
import com.ixleria.core.resource.api.RM;
import com.ixleria.designer.platform.editor.api.EM;
import com.ixleria.designer.platform.editor.api.IEditor;

import java.net.URL;

/**
 * This command is used to open a browser to show the related html page
 */
public class CmdOpenBrowserEditor implements ICommand {

	public CmdOpenBrowserEditor() {
	}

	@InputNames(names = {"url", "title"})
	public void execute(String url, String title) throws Exception {
		if (url != null) {
			String rmUrl = RM.RM.getString(url, new Object[0]);
			// A resolved text that does not parse as a URL throws out of execute, while a null url
			// does nothing.
			URL gotoUrl = new URL(rmUrl);
			IEditor editor = EM.EM.openAndFocusEditor(gotoUrl);
			if (editor != null) {
				editor.setTitle(title);
			}
		}
	}
}
