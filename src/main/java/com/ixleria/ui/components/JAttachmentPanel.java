package com.ixleria.ui.components;

import com.ixleria.util.IconUtils;

import java.awt.Component;

import javax.swing.JLabel;

/**
 * Shows a list of {@link Attachment}s, each by its name with the icon of its file type.
 */
public class JAttachmentPanel extends JListComponent {

	/**
	 * Constructs an empty attachment panel.
	 */
	public JAttachmentPanel() {
		super();
	}

	/**
	 * Shows an attachment by name with its file icon; other elements by their text.
	 */
	protected Component createElementComponent(Object element, int index) {
		if (element instanceof Attachment) {
			Attachment a = (Attachment) element;
			JLabel label = new JLabel(a.toString());
			if (a.getPath() != null) {
				label.setIcon(IconUtils.getSmallFileIcon(a.getPath()));
			}
			return label;
		}
		return super.createElementComponent(element, index);
	}
}
