package com.ixleria.designer.platform.diagram.api;

import com.ixleria.designer.platform.diagram.api.command.Cmd;
import com.ixleria.designer.platform.diagram.api.editor.Editor;
import com.ixleria.designer.platform.diagram.api.editor.FigDragGestureListener;
import com.ixleria.designer.platform.diagram.api.editor.PopEditorMouseListener;
import com.ixleria.designer.platform.diagram.api.editor.SelectionManagerMouseListener;
import com.ixleria.designer.platform.diagram.api.editor.SetFigUnderMouseMouseListener;

import java.awt.Color;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.util.List;

/**
 * JStencil is an element diagram panel that does not take the focus and supports no commands.
 *
 */
public class JStencil extends JDiagram {
    /**
     * Construct a new JStencil
     */
    public JStencil() {
        super();
        // Setup shared by both constructors.
        JStencil0();
    }

    /**
     * Construct a new JStencil with a given editor
     */
    public JStencil(Editor e) {
        super(e);
        JStencil0();
    }

    /**
     * auxiliary method
     */
    public void JStencil0() {
        setBackground(Color.white);
        setFocusable(false);
    }

    /**
     * initialize the editor and make the drawing pane non-focusable
     */
    protected void intitializeEditor() {
        super.intitializeEditor();
        // The drawing pane is also made non-focusable, so clicking inside the stencil takes focus
        // from neither component.
        _drawingPane.setFocusable(false);

    }

    /**
     * Registers the editor and its mouse, key and drag listeners on this stencil.
     */
    protected void initListeners() {
        JDiagram diag = this;
        Editor ed = _editor;

        diag.addMouseListener(ed);
        diag.addMouseMotionListener(ed);
        diag.addKeyListener(ed);

        SetFigUnderMouseMouseListener setFigUnderMouseMouseListener = new SetFigUnderMouseMouseListener(ed);
        diag.addMouseListener(setFigUnderMouseMouseListener);
        diag.addMouseMotionListener(setFigUnderMouseMouseListener);

        SelectionManagerMouseListener selectionManagerMouseListener = new SelectionManagerMouseListener(ed);
        diag.addMouseListener(selectionManagerMouseListener);
        diag.addMouseMotionListener(selectionManagerMouseListener);

        FigDragGestureListener figDragGestureListener = new FigDragGestureListener(ed);
        DragSource ds = new DragSource();
        // Only copy is offered, so figures dragged out of the stencil are copied, never moved.
        ds.createDefaultDragGestureRecognizer(this,
                DnDConstants.ACTION_COPY,
                figDragGestureListener);

        diag.addMouseListener(new PopEditorMouseListener(ed));
    }

    /**
     * Sets the layer list for this diagram and shrinks the drawing size to include all figures.
     */
    public void setLayers(List newLayers) {
        super.setLayers(newLayers);

        // Run after the layers are replaced so the drawing size fits the new figures.
        shrinkDrawingSizeToIncludeAllFigs();
    }

    /**
     * Stencil does not support any command
     */
    public boolean operationIsSupported(Cmd c) {
        // Rejects every command, whatever its type.
        return false;
    }

}
