/*
 * Passes enter, exit, move and drag events to editor.setCurrentFig so the editor can update the
 * figure under the pointer; clicks, presses and releases change nothing. Unlike the selection and
 * mode listeners, it does not check canSelectElements, so tracking goes on while selection is
 * disabled.
 */
package com.ixleria.designer.platform.diagram.api.editor;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * To handle updating the currentFig() when the mouse moves.
 */
public class SetFigUnderMouseMouseListener extends EditorListenerAdapter implements MouseListener, MouseMotionListener {

	public SetFigUnderMouseMouseListener() {}

	public SetFigUnderMouseMouseListener(Editor editor) {
		this.editor = editor;
	}

	/**
	 * @see MouseListener#mouseClicked(MouseEvent)
	 */
	public void mouseClicked(MouseEvent e) {
	}

	/**
	 * @see MouseListener#mousePressed(MouseEvent)
	 */
	public void mousePressed(MouseEvent e) {
	}

	/**
	 * @see MouseListener#mouseReleased(MouseEvent)
	 */
	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * @see MouseListener#mouseEntered(MouseEvent)
	 */
	public void mouseEntered(MouseEvent e) {
		editor.setCurrentFig(e);
	}

	/**
	 * @see MouseListener#mouseExited(MouseEvent)
	 */
	public void mouseExited(MouseEvent e) {
		// Exit is passed on as well, so the editor also gets the event where the pointer leaves.
		editor.setCurrentFig(e);
	}

	/**
	 * @see MouseMotionListener#mouseMoved(MouseEvent)
	 */
	public void mouseMoved(MouseEvent e) {
		editor.setCurrentFig(e);
	}

	/**
	 * @see MouseMotionListener#mouseDragged(MouseEvent)
	 */
	public void mouseDragged(MouseEvent e) {
		// Drags are tracked like plain moves, so the current fig follows the pointer while a
		// button is held.
		editor.setCurrentFig(e);
	}
}
