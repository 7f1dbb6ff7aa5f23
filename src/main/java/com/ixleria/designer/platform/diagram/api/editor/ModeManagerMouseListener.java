package com.ixleria.designer.platform.diagram.api.editor;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Handles Editor events to pass onto the
 * editors ModeManager.
 * Events are ignored if Editor.canSelectElements() returns false.
 */
public class ModeManagerMouseListener extends EditorListenerAdapter
		implements MouseListener, MouseMotionListener {

   /**
    * An editor must be set before events arrive, because every forwarding handler calls it.
    */
   public ModeManagerMouseListener() {}

	public ModeManagerMouseListener(Editor editor) {
		this.editor = editor;
	}	

	/**
	 * @see MouseListener#mouseClicked(MouseEvent)
	 */
	public void mouseClicked(MouseEvent e) {
		// While the editor disallows selection, the mode manager receives no clicks, presses,
		// releases, moves or drags.
		if (editor.canSelectElements()) {			
			editor.getModeManager().mouseClicked(e);
		}
	}

	/**
	 * @see MouseListener#mousePressed(MouseEvent)
	 */
	public void mousePressed(MouseEvent e) {
		if (editor.canSelectElements()) {			
			editor.getModeManager().mousePressed(e);
		}
	}

	/**
	 * @see MouseListener#mouseReleased(MouseEvent)
	 */
	public void mouseReleased(MouseEvent e) {
		if (editor.canSelectElements()) {			
			editor.getModeManager().mouseReleased(e);
		}
	}

	/**
	 * dont do anything
	 * @see MouseListener#mouseEntered(MouseEvent)
	 */
	public void mouseEntered(MouseEvent e) {		
	}

	/**
	 * dont do anything
	 * @see MouseListener#mouseExited(MouseEvent)
	 */
	public void mouseExited(MouseEvent e) {
	}

	/**
	 * @see MouseMotionListener#mouseMoved(MouseEvent)
	 */
	public void mouseMoved(MouseEvent e) {
		if (editor.canSelectElements()) {			
			editor.getModeManager().mouseMoved(e);
		}
	}

	/**
	 * @see MouseMotionListener#mouseDragged(MouseEvent)
	 */
	public void mouseDragged(MouseEvent e) {
		if (editor.canSelectElements()) {			
			editor.getModeManager().mouseDragged(e);
		}
	}
}
