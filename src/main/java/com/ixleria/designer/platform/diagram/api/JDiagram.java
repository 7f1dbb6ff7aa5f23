package com.ixleria.designer.platform.diagram.api;

import com.ixleria.designer.platform.diagram.api.command.Cmd;
import com.ixleria.designer.platform.diagram.api.command.CmdDelete;
import com.ixleria.designer.platform.diagram.api.editor.CurrentFigMouseEventProxyMouseListener;
import com.ixleria.designer.platform.diagram.api.editor.Editor;
import com.ixleria.designer.platform.diagram.api.editor.IEditorListener;
import com.ixleria.designer.platform.diagram.api.editor.ModeManagerMouseListener;
import com.ixleria.designer.platform.diagram.api.editor.SelectionManagerMouseListener;
import com.ixleria.designer.platform.diagram.api.editor.SetFigUnderMouseMouseListener;
import com.ixleria.designer.platform.diagram.api.editor.SetGlobalEditorFocusListener;
import com.ixleria.designer.platform.diagram.api.graph.IGraphModel;
import com.ixleria.designer.platform.diagram.api.graph.IGraphModelListener;
import com.ixleria.designer.platform.diagram.api.layer.ILayerListener;
import com.ixleria.designer.platform.diagram.api.layer.Layer;
import com.ixleria.designer.platform.diagram.api.layer.LayerPerspectiveMutable;
import com.ixleria.designer.platform.diagram.api.presentation.Fig;
import com.ixleria.designer.platform.diagram.api.selection.ISelectionListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.dnd.DropTargetListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TooManyListenersException;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

/**
 * The diagram component: a scroll pane around the drawing pane in which the editor paints. Mouse,
 * motion, key and focus listeners added to the diagram go to the drawing pane, where the events
 * happen. The constructor sets up the editor, then the listeners, then the keys; subclasses
 * override those three steps.
 */
public class JDiagram extends JPanel {

    protected Editor _editor;

    protected JDiagramInternalPane _drawingPane;

    protected JScrollPane _scrollPane;

    protected Map properties = new HashMap();

    public JDiagram() {
        this(new Editor());
    }

    public JDiagram(Editor editor) {
        super(new BorderLayout());
        _editor = editor;
        _editor.setDiagram(this);
        intitializeEditor();
        initListeners();
        initKeys();
    }

    /**
     * Builds the drawing pane for the editor and puts it into the scroll pane.
     */
    protected void intitializeEditor() {
        _drawingPane = new JDiagramInternalPane(this, _editor);
        _drawingPane.setBackground(getBackground());
        _drawingPane.setPreferredSize(_editor.getSize());
        // Tab selects the next fig instead of moving the focus.
        _drawingPane.setFocusTraversalKeysEnabled(false);
        _scrollPane = new JScrollPane(_drawingPane);
        add(_scrollPane, BorderLayout.CENTER);
    }

    /**
     * The editor listens first, so the listeners after it get diagram coordinates.
     */
    protected void initListeners() {
        addMouseListener(_editor);
        addMouseMotionListener(_editor);
        addKeyListener(_editor);
        SetFigUnderMouseMouseListener setFigUnderMouse = new SetFigUnderMouseMouseListener(_editor);
        addMouseListener(setFigUnderMouse);
        addMouseMotionListener(setFigUnderMouse);
        CurrentFigMouseEventProxyMouseListener proxy = new CurrentFigMouseEventProxyMouseListener(_editor);
        addMouseListener(proxy);
        addMouseMotionListener(proxy);
        SelectionManagerMouseListener selection = new SelectionManagerMouseListener(_editor);
        addMouseListener(selection);
        addMouseMotionListener(selection);
        ModeManagerMouseListener modes = new ModeManagerMouseListener(_editor);
        addMouseListener(modes);
        addMouseMotionListener(modes);
        addFocusListener(new SetGlobalEditorFocusListener(_editor));
    }

    protected void initKeys() {
        bindKey(new CmdDelete(), "delete", KeyEvent.VK_DELETE, 0);
    }

    /**
     * Binds the key to the action under the name, while the drawing pane has the focus (not while
     * a text edited in place has it).
     */
    public void bindKey(Action action, String name, int keyCode, int modifiers) {
        _drawingPane.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(keyCode, modifiers), name);
        _drawingPane.getActionMap().put(name, action);
    }

    ////////////////////////////////////////////////////////////////
    // listeners

    public void addDropTargetListener(DropTargetListener l) throws TooManyListenersException {
        _drawingPane.addDropTargetListener(l);
    }

    public void removeDropTargetListener(DropTargetListener l) {
        _drawingPane.removeDropTargetListener(l);
    }

    public synchronized void addMouseListener(MouseListener l) {
        if (_drawingPane == null)
            super.addMouseListener(l);
        else
            _drawingPane.addMouseListener(l);
    }

    public synchronized void removeMouseListener(MouseListener l) {
        if (_drawingPane == null)
            super.removeMouseListener(l);
        else
            _drawingPane.removeMouseListener(l);
    }

    public synchronized void addMouseMotionListener(MouseMotionListener l) {
        if (_drawingPane == null)
            super.addMouseMotionListener(l);
        else
            _drawingPane.addMouseMotionListener(l);
    }

    public synchronized void removeMouseMotionListener(MouseMotionListener l) {
        if (_drawingPane == null)
            super.removeMouseMotionListener(l);
        else
            _drawingPane.removeMouseMotionListener(l);
    }

    public synchronized void addKeyListener(KeyListener l) {
        if (_drawingPane == null)
            super.addKeyListener(l);
        else
            _drawingPane.addKeyListener(l);
    }

    public synchronized void addFocusListener(FocusListener l) {
        if (_drawingPane == null)
            super.addFocusListener(l);
        else
            _drawingPane.addFocusListener(l);
    }

    public void addEditorListener(IEditorListener l) {
        _editor.addEditorListener(l);
    }

    public void removeEditorListener(IEditorListener l) {
        _editor.removeEditorListener(l);
    }

    /**
     * Registers the listener with the current graph model; nothing happens while there is none.
     */
    public void addGraphModelListener(IGraphModelListener l) {
        IGraphModel gm = getGraphModel();
        if (gm != null)
            gm.addGraphModelListener(l);
    }

    public void removeGraphModelListener(IGraphModelListener l) {
        IGraphModel gm = getGraphModel();
        if (gm != null)
            gm.removeGraphModelListener(l);
    }

    public void addLayerListener(ILayerListener l) {
        _editor.getLayerManager().addLayerListener(l);
    }

    public void removeLayerListener(ILayerListener l) {
        _editor.getLayerManager().removeLayerListener(l);
    }

    public void addSelectionListener(ISelectionListener l) {
        _editor.getSelectionManager().addSelectionListener(l);
    }

    public void removeSelectionListener(ISelectionListener l) {
        _editor.getSelectionManager().removeSelectionListener(l);
    }

    ////////////////////////////////////////////////////////////////
    // accessors

    public Editor getEditor() {
        return _editor;
    }

    public JComponent getDrawingPane() {
        return _drawingPane;
    }

    public JScrollPane getScrollPane() {
        return _scrollPane;
    }

    /**
     * The background shows through the drawing pane as well.
     */
    public void setBackground(Color c) {
        super.setBackground(c);
        if (_drawingPane != null)
            _drawingPane.setBackground(c);
    }

    public IGraphModel getGraphModel() {
        return _editor.getGraphModel();
    }

    /**
     * Shows the model in the active layer; without a graph layer one is added for it.
     */
    public void setGraphModel(IGraphModel gm) {
        Layer active = _editor.getLayerManager().getActiveLayer();
        if (active instanceof LayerPerspectiveMutable) {
            ((LayerPerspectiveMutable) active).setGraphModel(gm);
        }
        else {
            LayerPerspectiveMutable layer = new LayerPerspectiveMutable();
            layer.setGraphModel(gm);
            _editor.getLayerManager().addLayer(layer);
        }
    }

    public void setLayers(List layers) {
        _editor.getLayerManager().setLayers(layers);
    }

    /**
     * Sets the canvas to just hold the figs, from the origin to their far corner.
     */
    public void shrinkDrawingSizeToIncludeAllFigs() {
        Rectangle area = new Rectangle(0, 0, 0, 0);
        for (Iterator it = _editor.figs(); it.hasNext();)
            area.add(((Fig) it.next()).getBounds());
        _editor.setSize(new Dimension(area.width + 1, area.height + 1));
    }

    /**
     * A diagram that is enabled accepts the commands; subclasses may refuse some.
     */
    public boolean operationIsSupported(Cmd c) {
        return isEnabled();
    }

    public void setProperty(String name, Object value) {
        Object old = properties.put(name, value);
        firePropertyChange(name, old, value);
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }
}
