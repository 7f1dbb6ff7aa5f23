package com.ixleria.designer.platform.diagram.api.mode;

import com.ixleria.designer.platform.diagram.api.editor.Editor;

import java.awt.Graphics;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * A mode interprets the mouse and key events of one editor. The editor's ModeManager keeps the
 * modes on a stack and hands the events to the top one.
 */
public interface IMode extends MouseListener, MouseMotionListener, KeyListener {

    /**
     * Sets the editor whose events this mode handles.
     */
    public void setEditor(Editor editor);

    /**
     * Answers the editor of this mode, or null before it is set.
     */
    public Editor getEditor();

    /**
     * Called by the ModeManager when the mode is pushed.
     */
    public void start();

    /**
     * Called by the ModeManager when the mode is popped.
     */
    public void leave();

    /**
     * True while the mode is changing figs, so that they defer writing their bounds.
     */
    public boolean inActionMode();

    /**
     * Paints the mode's feedback (rubber bands and the like) over the diagram.
     */
    public void paint(Graphics g);
}
