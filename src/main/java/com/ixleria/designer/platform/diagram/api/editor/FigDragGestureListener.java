/*
 * Starts a drag-and-drop from the editor's current Fig when AWT recognizes a drag gesture,
 * wrapping that Fig in a FigTransferable and registering this object as the drag source listener.
 * The editor must be set, through the constructor or setEditor, before any gesture arrives, since
 * the gesture handler reads it without a null check. All drag-source callbacks are empty, so the
 * source side does nothing after the drag begins.
 */
package com.ixleria.designer.platform.diagram.api.editor;

import com.ixleria.designer.platform.diagram.api.presentation.Fig;

import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;

/**
 *  FIG拖拽监听器
 *
 */
public class FigDragGestureListener extends EditorListenerAdapter implements DragGestureListener, DragSourceListener {

    /**
     * Constructor for FigDragGestureListener.
     */
    public FigDragGestureListener() {}

    /**
     * 构造函数
     *
     * @param e 当前编辑器
     */
    public FigDragGestureListener(Editor e) {
        editor = e;
    }

    @Override
    public void dragGestureRecognized(DragGestureEvent dge) {
        Fig fig = editor.getCurrentFig();
        // With no current Fig there is nothing to transfer, so no drag is started.
        if (fig == null) {
            return;
        }
        dge.getDragSource();
        // A null cursor lets AWT pick its default drag cursor, and passing this routes the
        // drag-source events to the empty methods below.
        dge.startDrag(null, new FigTransferable(fig), this);
    }

    @Override
    public void dragEnter(DragSourceDragEvent dse) {}

    @Override
    public void dragOver(DragSourceDragEvent dse) {}

    @Override
    public void dropActionChanged(DragSourceDragEvent dse) {}

    @Override
    public void dragDropEnd(DragSourceDropEvent dsde) {}

    @Override
    public void dragExit(DragSourceEvent dse) {}
}
