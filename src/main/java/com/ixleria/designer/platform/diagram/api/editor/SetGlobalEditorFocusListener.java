package com.ixleria.designer.platform.diagram.api.editor;

import com.ixleria.designer.platform.diagram.api.Globals;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * To handle setting the global editors focus when the editor
 * gains focus.
 */
public class SetGlobalEditorFocusListener extends EditorListenerAdapter implements FocusListener {

	public SetGlobalEditorFocusListener() {}

	public SetGlobalEditorFocusListener(Editor editor) {
		this.editor = editor;
	}

	/**
	 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
	 */
	public void focusGained(FocusEvent e) {
		// Only gaining focus changes the global current editor. Losing focus leaves it set, so the
		// last focused editor stays current.
		Globals.setCurrentEditor(editor);
	}

	/**
	 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
	 */
	public void focusLost(FocusEvent e) {

	}
	
}
