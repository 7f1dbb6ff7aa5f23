package com.ixleria.workspace.window.api;

import javax.swing.UIManager;

/**
 * A choice of an option dialog, such as OptionDialog.YES. Options are compared by identity.
 */
public class Option {

	/**
	 * The UIManager key of the button text.
	 */
	protected String textKey = null;

	/**
	 * Text used when the look and feel has none under the key.
	 */
	protected String defaultText = null;

	public Option(String textKey, String defaultText) {
		this.textKey = textKey;
		this.defaultText = defaultText;
	}

	/**
	 * @return the button text of the look and feel, else the default text
	 */
	public String getText() {
		String text = UIManager.getString(textKey);
		return (text == null || text.length() == 0) ? defaultText : text;
	}

	public String toString() {
		return getText();
	}
}
