package com.ixleria.ui.components;

import com.ixleria.ui.util.UIUtils;

import javax.swing.JFileChooser;

/**
 * A file chooser that opens in the directory last chosen in any XFileChooser and remembers the
 * directory of each approved choice.
 */
public class XFileChooser extends JFileChooser {

	/**
	 * Constructs a chooser in the last chosen directory.
	 */
	public XFileChooser() {
		super(UIUtils.getLastFileChooserDirectory());
	}

	/**
	 * Remembers the chosen file's directory, then approves.
	 */
	public void approveSelection() {
		if (getSelectedFile() != null) {
			UIUtils.setLastFileChooserDirectory(getSelectedFile().getPath());
		}
		super.approveSelection();
	}
}
