/*
 * Forwards every mouse and mouse-motion event to the editor's current fig, but only when that fig
 * itself implements the matching listener interface; otherwise the event is dropped. The current
 * fig is looked up again on each event, so whichever fig is current at that moment receives it,
 * with no re-registration needed.
 */
package com.ixleria.designer.platform.diagram.api.editor;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class CurrentFigMouseEventProxyMouseListener extends EditorListenerAdapter implements MouseListener, MouseMotionListener {

    /**
     * Leaves the inherited editor field as the adapter sets it, so an editor has to be assigned
     * before events arrive.
     */
    public CurrentFigMouseEventProxyMouseListener() {}
    public CurrentFigMouseEventProxyMouseListener(Editor editor) { this.editor = editor; }


    public void mouseClicked(MouseEvent e) {
        // Both the null test and the instanceof test must pass, so a fig that is not a listener
        // just ignores the event.
        if (editor.getCurrentFig() != null && editor.getCurrentFig() instanceof MouseListener) {
            ((MouseListener)editor.getCurrentFig()).mouseClicked(e);
        }
    }

    public void mousePressed(MouseEvent e) {
        if (editor.getCurrentFig() != null && editor.getCurrentFig() instanceof MouseListener) {
            ((MouseListener)editor.getCurrentFig()).mousePressed(e);
        }
    }

    public void mouseReleased(MouseEvent e) {
        if (editor.getCurrentFig() != null && editor.getCurrentFig() instanceof MouseListener) {
            ((MouseListener)editor.getCurrentFig()).mouseReleased(e);
        }
    }

    public void mouseEntered(MouseEvent e) {
        if (editor.getCurrentFig() != null && editor.getCurrentFig() instanceof MouseListener) {
            ((MouseListener)editor.getCurrentFig()).mouseEntered(e);
        }
    }

    public void mouseExited(MouseEvent e) {
        if (editor.getCurrentFig() != null && editor.getCurrentFig() instanceof MouseListener) {
            ((MouseListener)editor.getCurrentFig()).mouseExited(e);
        }
    }

    /**
     * Motion events are checked against MouseMotionListener separately, so a fig can take clicks
     * but not motion, or the other way round.
     */
    public void mouseMoved(MouseEvent e) {
        if (editor.getCurrentFig() != null && editor.getCurrentFig() instanceof MouseMotionListener) {
            ((MouseMotionListener)editor.getCurrentFig()).mouseMoved(e);
        }
    }

    public void mouseDragged(MouseEvent e) {
        if (editor.getCurrentFig() != null && editor.getCurrentFig() instanceof MouseMotionListener) {
            ((MouseMotionListener)editor.getCurrentFig()).mouseDragged(e);
        }
    }


}
