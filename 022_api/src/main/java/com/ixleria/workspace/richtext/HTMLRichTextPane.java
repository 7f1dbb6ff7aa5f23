package com.ixleria.workspace.richtext;

import java.awt.Dimension;

import javax.swing.JTextPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A text pane editing HTML. With autosize on, it takes its preferred size whenever the text
 * changes.
 */
public class HTMLRichTextPane extends JTextPane {

	protected boolean autosize = true;

	protected DocumentListener autosizer = new DocumentListener() {
		public void insertUpdate(DocumentEvent e) {
			fitSize();
		}

		public void removeUpdate(DocumentEvent e) {
			fitSize();
		}

		public void changedUpdate(DocumentEvent e) {
			fitSize();
		}
	};

	public HTMLRichTextPane() {
		super();
		setContentType("text/html");
		addPropertyChangeListener("document", new java.beans.PropertyChangeListener() {
			public void propertyChange(java.beans.PropertyChangeEvent evt) {
				if (evt.getOldValue() instanceof javax.swing.text.Document)
					((javax.swing.text.Document) evt.getOldValue()).removeDocumentListener(autosizer);
				if (evt.getNewValue() instanceof javax.swing.text.Document)
					((javax.swing.text.Document) evt.getNewValue()).addDocumentListener(autosizer);
			}
		});
		getDocument().addDocumentListener(autosizer);
	}

	/**
	 * Sizes the pane to its preferred size when autosize is on.
	 */
	protected void fitSize() {
		if (autosize) {
			Dimension size = getPreferredSize();
			if (!size.equals(getSize())) {
				setSize(size);
				revalidate();
			}
		}
	}

	public void setAutosize(boolean autosize) {
		this.autosize = autosize;
		fitSize();
	}
}
