/*
 * Passes click, press, release, move and drag events to the editor's selection manager, but only
 * while the editor allows selecting elements; enter and exit events are dropped. Unlike the exit
 * handler of the pop listener, these methods do not check editor for null, so a listener built
 * without one must be given its editor before events arrive.
 */
package com.ixleria.designer.platform.diagram.api.editor;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * To handle mouse events dealing with selection.
 */
public class SelectionManagerMouseListener extends EditorListenerAdapter implements MouseListener, MouseMotionListener {

	/**
	 * Leaves editor unset; each forwarding method dereferences it.
	 */
	public SelectionManagerMouseListener() {}

	public SelectionManagerMouseListener(Editor editor) {
		this.editor = editor;
	}

	/**
	 * @see MouseListener#mouseClicked(MouseEvent)
	 */
	public void mouseClicked(MouseEvent e) {
	  if (editor.canSelectElements()) {
		  editor.getSelectionManager().mouseClicked(e);
	  }
	}

	/**
	 * @see MouseListener#mousePressed(MouseEvent)
	 */
	public void mousePressed(MouseEvent e) {
		// canSelectElements is checked on every event, so switching selection off takes effect on
		// the next event without removing the listener.
		if (editor.canSelectElements()) {
			editor.getSelectionManager().mousePressed(e);
		}
	}

	/**
	 * @see MouseListener#mouseReleased(MouseEvent)
	 */
	public void mouseReleased(MouseEvent e) {
		if (editor.canSelectElements()) {		
			  editor.getSelectionManager().mouseReleased(e);
		}
	}

	/**
	 * @see MouseListener#mouseEntered(MouseEvent)
	 */
	public void mouseEntered(MouseEvent e) {
	}

	/**
	 * @see MouseListener#mouseExited(MouseEvent)
	 */
	public void mouseExited(MouseEvent e) {
	}

	/**
	 * @see MouseMotionListener#mouseMoved(MouseEvent)
	 */
	public void mouseMoved(MouseEvent e) {
		if (editor.canSelectElements()) {
			editor.getSelectionManager().mouseMoved(e);
		}
	}

	/**
	 * @see MouseMotionListener#mouseDragged(MouseEvent)
	 */
	public void mouseDragged(MouseEvent e) {
		if (editor.canSelectElements()) {
			editor.getSelectionManager().mouseDragged(e);
		}
	}	
}
