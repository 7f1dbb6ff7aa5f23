package com.ixleria.designer.platform.diagram.api.mode;

import com.ixleria.core.directory.Lookup;
import com.ixleria.designer.platform.diagram.api.Globals;
import com.ixleria.designer.platform.diagram.api.IDiagramManager;
import com.ixleria.designer.platform.diagram.api.graph.IGraphFactory;
import com.ixleria.designer.platform.diagram.api.graph.IGraphModel;
import com.ixleria.designer.platform.diagram.api.graph.IMutableGraphModel;
import com.ixleria.designer.platform.diagram.api.graph.INode;
import com.ixleria.designer.platform.diagram.api.layer.Layer;
import com.ixleria.designer.platform.diagram.api.presentation.FigNode;
import com.ixleria.designer.platform.diagram.api.presentation.INodeRenderer;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Places one node: a press makes the node with the factory and its fig with the diagram
 * manager's node renderer, the release puts the fig at the snapped point, adds the node to the
 * graph model and selects the fig. Only the event's point is read, so replayed events work too.
 * Escape cancels.
 */
public class ModePlace extends AbstractMode {

    protected IGraphFactory _factory;

    protected INode _node;

    protected FigNode _pers;

    public ModePlace(IGraphFactory factory) {
        _factory = factory;
    }

    public void start() {
        if (_editor != null)
            _editor.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
    }

    public void leave() {
        _node = null;
        _pers = null;
        if (_editor != null)
            _editor.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * The factory's graph model, else the editor's.
     */
    protected IGraphModel getGraphModel() {
        IGraphModel gm = _factory.makeGraphModel();
        return gm != null ? gm : _editor.getGraphModel();
    }

    public void mousePressed(MouseEvent e) {
        if (_editor == null)
            return;
        if (_node == null)
            _node = _factory.makeNode();
        if (_node != null && _pers == null) {
            Layer layer = _editor.getLayerManager().getActiveLayer();
            INodeRenderer renderer = (INodeRenderer) Lookup.get(IDiagramManager.OID);
            _pers = renderer.getFigNodeFor(getGraphModel(), layer, _node);
        }
        if (_pers == null) {
            done();
            return;
        }
        place(e);
    }

    public void mouseReleased(MouseEvent e) {
        if (_pers == null)
            return;
        place(e);
        IGraphModel gm = getGraphModel();
        // The fig goes in first, so the layer finds it when the graph model announces the node.
        if (gm instanceof IMutableGraphModel && ((IMutableGraphModel) gm).canAddNode(_node)) {
            _editor.addFig(_pers);
            ((IMutableGraphModel) gm).addNode(_node);
            _editor.getSelectionManager().select(_pers);
        }
        _node = null;
        _pers = null;
        done();
    }

    /**
     * Moves the fig's top left corner to the event's point, snapped by the editor's guide.
     */
    protected void place(MouseEvent e) {
        Point p = new Point(e.getX(), e.getY());
        _editor.getGuide().snap(p, _pers);
        _pers.setLocation(p.x, p.y);
    }

    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            _node = null;
            _pers = null;
            Globals.setSticky(false);
            done();
            e.consume();
        }
    }
}
