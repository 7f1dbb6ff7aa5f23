package com.ixleria.workspace.richtext;

import javax.swing.JTextPane;

/**
 * A text pane editing HTML.
 */
public class HTMLRichTextPane extends JTextPane {

	protected boolean autosize = true;

	public HTMLRichTextPane() {
		super();
		setContentType("text/html");
	}

	/**
	 * Sets whether the pane should take its preferred size when its text changes.
	 */
	public void setAutosize(boolean autosize) {
		this.autosize = autosize;
	}
}
