/*
 * Removes its editor from the global editor stack through Globals.popEditor when the mouse leaves
 * the component; every other mouse event is ignored.
 */
package com.ixleria.designer.platform.diagram.api.editor;

import com.ixleria.designer.platform.diagram.api.Globals;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Pops the editor from the Editor stack when the mouse exits.
 */
public class PopEditorMouseListener extends EditorListenerAdapter implements MouseListener {

	public PopEditorMouseListener() {}

	public PopEditorMouseListener(Editor editor) {
		this.editor = editor;
	}

	public void mouseClicked(MouseEvent e) {				
	}

	public void mouseEntered(MouseEvent e) {		
	}

	public void mouseExited(MouseEvent e) {
		// With no editor set, as after the no-argument constructor, mouse exit does nothing.
		if (editor != null) {
			Globals.popEditor(editor);
		}
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {		
	}
}
