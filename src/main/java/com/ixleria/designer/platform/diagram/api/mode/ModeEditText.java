package com.ixleria.designer.platform.diagram.api.mode;

import com.ixleria.designer.platform.diagram.api.presentation.FigText;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Edits a FigText in place. It is pushed over the select mode and hands the keys that reach the
 * canvas to the text fig (a FigTextArea takes them in its own pane), keeping them from the
 * canvas' key bindings. A press outside the text ends the edit and is handed on to the mode
 * below. A typed Escape or Enter, which ends a FigText's edit, ends the mode too.
 */
public class ModeEditText extends AbstractMode {

    protected FigText _figText;

    protected boolean _editing = false;

    public ModeEditText(FigText figText) {
        _figText = figText;
    }

    public void start() {
        _figText.startEditing();
        _editing = true;
    }

    /**
     * Stops the edit when the mode is popped, whatever popped it.
     */
    public void leave() {
        if (_editing) {
            _editing = false;
            _figText.stopEditing();
            if (_editor != null)
                _editor.damageAll();
        }
    }

    /**
     * True while the text fig is being edited.
     */
    public boolean isEditing() {
        return _editing;
    }

    public FigText getFigText() {
        return _figText;
    }

    public void keyTyped(KeyEvent e) {
        _figText.keyTyped(e);
        char c = e.getKeyChar();
        if (c == KeyEvent.VK_ESCAPE || c == '\n' || c == '\r')
            _editor.getModeManager().pop();
        e.consume();
    }

    public void keyPressed(KeyEvent e) {
        _figText.keyPressed(e);
        e.consume();
    }

    public void keyReleased(KeyEvent e) {
        _figText.keyReleased(e);
        e.consume();
    }

    public void mousePressed(MouseEvent e) {
        if (_figText.contains(e.getX(), e.getY()))
            return;
        _editor.getModeManager().pop();
        IMode below = _editor.getModeManager().top();
        if (below != null)
            below.mousePressed(e);
    }
}
