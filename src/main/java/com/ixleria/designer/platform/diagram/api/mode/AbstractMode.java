package com.ixleria.designer.platform.diagram.api.mode;

import com.ixleria.designer.platform.diagram.api.Globals;
import com.ixleria.designer.platform.diagram.api.editor.Editor;

import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Base of the modes: keeps the editor and ignores every event a mode does not override.
 */
public abstract class AbstractMode implements IMode {

    protected Editor _editor;

    public void setEditor(Editor editor) {
        _editor = editor;
    }

    public Editor getEditor() {
        return _editor;
    }

    public void start() {
    }

    public void leave() {
    }

    public boolean inActionMode() {
        return false;
    }

    public void paint(Graphics g) {
    }

    /**
     * Ends this mode: the editor switches to the mode Globals names next, which is the default
     * mode unless the current one is sticky.
     */
    protected void done() {
        if (_editor != null)
            _editor.setMode(Globals.getNextMode());
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }
}
