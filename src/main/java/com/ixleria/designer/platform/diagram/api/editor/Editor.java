package com.ixleria.designer.platform.diagram.api.editor;

import com.ixleria.designer.platform.diagram.api.Globals;
import com.ixleria.designer.platform.diagram.api.JDiagram;
import com.ixleria.designer.platform.diagram.api.graph.IGraphModel;
import com.ixleria.designer.platform.diagram.api.guide.Guide;
import com.ixleria.designer.platform.diagram.api.guide.GuideGrid;
import com.ixleria.designer.platform.diagram.api.layer.Layer;
import com.ixleria.designer.platform.diagram.api.layer.LayerManager;
import com.ixleria.designer.platform.diagram.api.layer.LayerPerspectiveMutable;
import com.ixleria.designer.platform.diagram.api.mode.IMode;
import com.ixleria.designer.platform.diagram.api.mode.ModeSelect;
import com.ixleria.designer.platform.diagram.api.presentation.Fig;
import com.ixleria.designer.platform.diagram.api.selection.SelectionManager;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

/**
 * The controller of one diagram canvas: it holds the layers, the selection and the modes, paints
 * them in the drawing pane and keeps the fig under the mouse. As the first mouse listener of the
 * pane it turns each event's point into diagram coordinates (divided by the scale) in place, so
 * the listeners after it see diagram coordinates; retranslateMouseEvent turns them back.
 */
public class Editor implements MouseListener, MouseMotionListener, KeyListener {

    /** Room left around the figs when the canvas grows. */
    protected static final int MARGIN = 100;

    protected LayerManager _layerManager = new LayerManager(this);

    protected SelectionManager _selectionManager = new SelectionManager(this);

    protected ModeManager _modeManager;

    protected Guide _guide = new GuideGrid();

    protected JDiagram _diagram;

    protected JComponent _jComponent;

    protected Fig _curFig;

    /** The unscaled size of the canvas. */
    protected Dimension _drawingSize = new Dimension(1000, 800);

    /** Used when the diagram has no layer named "Grid". */
    protected boolean _gridHidden = false;

    protected List _editorListeners = new ArrayList();

    public Editor() {
        _modeManager = new ModeManager(this);
    }

    /**
     * Sets the diagram component this editor belongs to.
     */
    public void setDiagram(JDiagram diagram) {
        _diagram = diagram;
    }

    public JDiagram getDiagram() {
        return _diagram;
    }

    /**
     * Sets the drawing pane the editor paints in and takes the mouse events from.
     */
    public void setParent(JComponent c) {
        _jComponent = c;
    }

    /**
     * Answers the drawing pane, whose parent is the scroll pane's viewport.
     */
    public JComponent getJComponent() {
        return _jComponent;
    }

    public LayerManager getLayerManager() {
        return _layerManager;
    }

    public SelectionManager getSelectionManager() {
        return _selectionManager;
    }

    public ModeManager getModeManager() {
        return _modeManager;
    }

    public Guide getGuide() {
        return _guide;
    }

    /**
     * The graph model of the active layer, or null if that layer shows none.
     */
    public IGraphModel getGraphModel() {
        Layer l = _layerManager.getActiveLayer();
        if (l instanceof LayerPerspectiveMutable)
            return ((LayerPerspectiveMutable) l).getGraphModel();
        return null;
    }

    /**
     * The zoom factor, kept as the active layer's scale.
     */
    public double getScale() {
        Layer l = _layerManager.getActiveLayer();
        return l == null ? 1.0 : l.getScale();
    }

    /**
     * The unscaled size of the canvas.
     */
    public Dimension getSize() {
        return new Dimension(_drawingSize);
    }

    /**
     * Sets the unscaled size of the canvas and sizes the drawing pane to it.
     */
    public void setSize(Dimension d) {
        _drawingSize = new Dimension(d);
        if (_jComponent != null) {
            double sc = getScale();
            _jComponent.setPreferredSize(new Dimension((int) (d.width * sc), (int) (d.height * sc)));
            _jComponent.revalidate();
        }
    }

    /**
     * Only an enabled canvas lets the user select and change figs.
     */
    public boolean canSelectElements() {
        return _jComponent == null || _jComponent.isEnabled();
    }

    /**
     * Makes m the mode of this editor. The default mode (or any select mode) brings the editor
     * back to its own select mode; a mode set up for another editor is left alone.
     */
    public void setMode(IMode m) {
        if (m != null && m.getEditor() != null && m.getEditor() != this)
            return;
        if (m == _modeManager.top())
            return;
        _modeManager.popAll();
        if (m != null && !(m instanceof ModeSelect))
            _modeManager.push(m);
    }

    public void addEditorListener(IEditorListener l) {
        if (!_editorListeners.contains(l))
            _editorListeners.add(l);
    }

    public void removeEditorListener(IEditorListener l) {
        _editorListeners.remove(l);
    }

    ////////////////////////////////////////////////////////////////
    // figs

    /**
     * Adds the fig to the active layer.
     */
    public void addFig(Fig f) {
        _layerManager.getActiveLayer().addFig(f);
        damageAll();
    }

    /**
     * Removes the fig from its layer and from the selection.
     */
    public void removeFig(Fig f) {
        Layer l = f.getLayer();
        if (l == null)
            l = _layerManager.getActiveLayer();
        _selectionManager.deselect(f);
        if (l != null)
            l.removeFig(f);
        damageAll();
    }

    /**
     * The figs of all layers, back to front.
     */
    public Iterator figs() {
        return _layerManager.getContents().iterator();
    }

    /**
     * The front-most fig at the point, in diagram coordinates.
     */
    public Fig hit(int x, int y) {
        return _layerManager.hit(new Rectangle(x - 2, y - 2, 4, 4));
    }

    public Fig getCurrentFig() {
        return _curFig;
    }

    /**
     * Makes the fig under the event's point current, telling the editor listeners when it
     * changes, and shows its tip if fig tips are on.
     */
    public void setCurrentFig(MouseEvent e) {
        Fig f = e.getID() == MouseEvent.MOUSE_EXITED ? null : hit(e.getX(), e.getY());
        if (f != _curFig) {
            Fig old = _curFig;
            _curFig = f;
            for (int i = 0; i < _editorListeners.size(); i++) {
                IEditorListener l = (IEditorListener) _editorListeners.get(i);
                if (old != null)
                    l.mouseExited(e, old);
                if (f != null)
                    l.mouseEntered(e, f);
            }
        }
        if (Globals.getShowFigTips() && _jComponent != null)
            _jComponent.setToolTipText(f == null ? null : f.getTipString(e));
    }

    public void snap(Point p) {
        _guide.snap(p);
    }

    public void snap(Point p, int size) {
        _guide.snap(p, size);
    }

    public void setCursor(Cursor c) {
        if (_jComponent != null)
            _jComponent.setCursor(c);
    }

    ////////////////////////////////////////////////////////////////
    // grid

    /**
     * Whether the layer named "Grid" is hidden.
     */
    public boolean getGridHidden() {
        Layer grid = _layerManager.findLayerNamed("Grid");
        return grid == null ? _gridHidden : grid.getHidden();
    }

    /**
     * Hides or shows the grid layer directly, without a command: exports and printing use it
     * around their rendering.
     */
    public void setGridHidden(boolean hidden) {
        _gridHidden = hidden;
        Layer grid = _layerManager.findLayerNamed("Grid");
        if (grid != null)
            grid.doSetProperty(Layer.HIDDEN, Boolean.valueOf(hidden));
        damageAll();
    }

    ////////////////////////////////////////////////////////////////
    // painting

    /**
     * Repaints the canvas, first growing it when figs reach beyond its size.
     */
    public void damageAll() {
        if (_jComponent == null)
            return;
        Rectangle area = new Rectangle(0, 0, 0, 0);
        for (Iterator it = figs(); it.hasNext();)
            area.add(((Fig) it.next()).getBounds());
        if (area.width > _drawingSize.width || area.height > _drawingSize.height) {
            setSize(new Dimension(Math.max(area.width + MARGIN, _drawingSize.width),
                    Math.max(area.height + MARGIN, _drawingSize.height)));
        }
        _jComponent.repaint();
    }

    /**
     * Paints the layers, the selection and the mode's feedback at the editor's scale.
     */
    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.scale(getScale(), getScale());
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            _layerManager.paint(g2);
            _selectionManager.paint(g2);
            _modeManager.paint(g2);
        }
        finally {
            g2.dispose();
        }
    }

    /**
     * Prints the layers only, at the caller's transform.
     */
    public void print(Graphics g) {
        _layerManager.print(g);
    }

    ////////////////////////////////////////////////////////////////
    // events

    /**
     * Moves the event's point from pane to diagram coordinates, in place.
     */
    public MouseEvent translateMouseEvent(MouseEvent e) {
        double sc = getScale();
        if (sc != 1.0)
            e.translatePoint((int) Math.round(e.getX() / sc) - e.getX(), (int) Math.round(e.getY() / sc) - e.getY());
        return e;
    }

    /**
     * Moves the event's point back from diagram to pane coordinates, in place.
     */
    public MouseEvent retranslateMouseEvent(MouseEvent e) {
        double sc = getScale();
        if (sc != 1.0)
            e.translatePoint((int) Math.round(e.getX() * sc) - e.getX(), (int) Math.round(e.getY() * sc) - e.getY());
        return e;
    }

    public void mouseClicked(MouseEvent e) {
        translateMouseEvent(e);
    }

    /**
     * Takes the focus, so the diagram's keys reach the pane.
     */
    public void mousePressed(MouseEvent e) {
        translateMouseEvent(e);
        if (_jComponent != null && _jComponent.isFocusable())
            _jComponent.requestFocusInWindow();
    }

    public void mouseReleased(MouseEvent e) {
        translateMouseEvent(e);
    }

    /**
     * The editor under the mouse becomes the current one.
     */
    public void mouseEntered(MouseEvent e) {
        translateMouseEvent(e);
        Globals.setCurrentEditor(this);
    }

    public void mouseExited(MouseEvent e) {
        translateMouseEvent(e);
    }

    public void mouseDragged(MouseEvent e) {
        translateMouseEvent(e);
    }

    public void mouseMoved(MouseEvent e) {
        translateMouseEvent(e);
    }

    public void keyTyped(KeyEvent e) {
        _modeManager.keyTyped(e);
    }

    public void keyPressed(KeyEvent e) {
        _modeManager.keyPressed(e);
    }

    public void keyReleased(KeyEvent e) {
        _modeManager.keyReleased(e);
    }
}
