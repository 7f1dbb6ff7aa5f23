package com.ixleria.designer.platform.diagram.api.editor;

import com.ixleria.designer.platform.diagram.api.mode.IMode;
import com.ixleria.designer.platform.diagram.api.mode.ModeSelect;

import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * The stack of modes of one editor. The bottom is the editor's own select mode and is never
 * popped; events go to the top mode.
 */
public class ModeManager {

    protected Editor _editor;

    protected List _modes = new ArrayList();

    public ModeManager(Editor editor) {
        _editor = editor;
        push(new ModeSelect());
    }

    /**
     * Answers the mode that gets the events.
     */
    public IMode top() {
        return (IMode) _modes.get(_modes.size() - 1);
    }

    /**
     * Puts a mode on top and starts it. A mode without an editor gets this manager's editor.
     */
    public void push(IMode mode) {
        if (mode.getEditor() == null)
            mode.setEditor(_editor);
        _modes.add(mode);
        mode.start();
        _editor.damageAll();
    }

    /**
     * Removes the top mode unless it is the bottom one, and answers it (null for the bottom).
     */
    public IMode pop() {
        if (_modes.size() <= 1)
            return null;
        IMode mode = (IMode) _modes.remove(_modes.size() - 1);
        mode.leave();
        _editor.damageAll();
        return mode;
    }

    /**
     * Pops every mode above the bottom one.
     */
    public void popAll() {
        while (pop() != null) {
        }
    }

    /**
     * True while a mode on the stack is changing figs.
     */
    public boolean inActionMode() {
        for (int i = 0; i < _modes.size(); i++) {
            if (((IMode) _modes.get(i)).inActionMode())
                return true;
        }
        return false;
    }

    public void paint(Graphics g) {
        top().paint(g);
    }

    public void mouseClicked(MouseEvent e) {
        top().mouseClicked(e);
    }

    public void mousePressed(MouseEvent e) {
        top().mousePressed(e);
    }

    public void mouseReleased(MouseEvent e) {
        top().mouseReleased(e);
    }

    public void mouseMoved(MouseEvent e) {
        top().mouseMoved(e);
    }

    public void mouseDragged(MouseEvent e) {
        top().mouseDragged(e);
    }

    public void keyTyped(KeyEvent e) {
        top().keyTyped(e);
    }

    public void keyPressed(KeyEvent e) {
        top().keyPressed(e);
    }

    public void keyReleased(KeyEvent e) {
        top().keyReleased(e);
    }
}
