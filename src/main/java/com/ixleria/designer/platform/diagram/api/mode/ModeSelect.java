package com.ixleria.designer.platform.diagram.api.mode;

import com.ixleria.designer.platform.diagram.api.Globals;
import com.ixleria.designer.platform.diagram.api.LinkUtil;
import com.ixleria.designer.platform.diagram.api.graph.IEdge;
import com.ixleria.designer.platform.diagram.api.graph.INode;
import com.ixleria.designer.platform.diagram.api.layer.Layer;
import com.ixleria.designer.platform.diagram.api.presentation.Fig;
import com.ixleria.designer.platform.diagram.api.presentation.FigEdge;
import com.ixleria.designer.platform.diagram.api.presentation.FigGroup;
import com.ixleria.designer.platform.diagram.api.presentation.FigNode;
import com.ixleria.designer.platform.diagram.api.presentation.FigText;
import com.ixleria.designer.platform.diagram.api.selection.Selection;
import com.ixleria.designer.platform.diagram.api.selection.SelectionManager;
import com.ixleria.ui.util.UIUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * The default mode. A click selects the fig under the mouse, shift toggles it; a press on empty
 * canvas starts a marquee. Dragging a selected fig moves the selection, dragging a selection
 * handle resizes its fig, and a drag that starts on a node's port with the command key held
 * draws a link to the node where it ends. A double click edits an editable text in place; the
 * right button opens the fig's popup actions.
 */
public class ModeSelect extends AbstractMode {

    protected static final int NONE = 0;
    protected static final int MOVE = 1;
    protected static final int RESIZE = 2;
    protected static final int MARQUEE = 3;
    protected static final int EDGE = 4;

    protected int _dragMode = NONE;

    protected boolean _moved = false;

    protected Point _anchor = new Point();

    protected Point _last = new Point();

    /** The fig whose handle is dragged, or the fig the move started on. */
    protected Fig _fig;

    protected int _handle = -1;

    protected Rectangle _startBox;

    protected Rectangle _marquee = new Rectangle();

    /** The node and port fig an edge is drawn from. */
    protected FigNode _sourceNode;

    protected Fig _sourcePort;

    public ModeSelect() {
    }

    /**
     * True while a move or resize changes figs, so their bounds are written once at the end.
     */
    public boolean inActionMode() {
        return _moved && (_dragMode == MOVE || _dragMode == RESIZE);
    }

    public void mousePressed(MouseEvent e) {
        if (_editor == null || e.isConsumed())
            return;
        int x = e.getX();
        int y = e.getY();
        SelectionManager sm = _editor.getSelectionManager();
        _anchor.setLocation(x, y);
        _last.setLocation(x, y);
        _moved = false;
        _dragMode = NONE;

        if (SwingUtilities.isRightMouseButton(e)) {
            Fig f = _editor.hit(x, y);
            if (f != null && !sm.containsFig(f))
                sm.select(f);
            showPopup(e, f);
            return;
        }

        Selection s = sm.findSelectionAt(x, y);
        int h = s == null ? -1 : s.hitHandle(x, y);
        if (h >= 0 && !e.isShiftDown()) {
            _fig = (Fig) s.getContent();
            _handle = h;
            _startBox = _fig.getHandleBox();
            _dragMode = RESIZE;
            return;
        }

        Fig f = _editor.hit(x, y);
        if (f != null && (e.getModifiers() & UIUtils.getCommandClickMask()) != 0 && f instanceof FigNode) {
            Fig port = portFigAt((FigNode) f, x, y);
            if (port != null && f.getOwner() instanceof INode) {
                _sourceNode = (FigNode) f;
                _sourcePort = port;
                _dragMode = EDGE;
                return;
            }
        }
        if (f != null) {
            if (e.isShiftDown())
                sm.toggle(f);
            else if (!sm.containsFig(f))
                sm.select(f);
            if (sm.containsFig(f) && !sm.getLocked()) {
                _fig = f;
                _startBox = f.getBounds();
                _dragMode = MOVE;
            }
        }
        else {
            if (!e.isShiftDown())
                sm.deselectAll();
            _marquee.setBounds(x, y, 0, 0);
            _dragMode = MARQUEE;
        }
    }

    public void mouseDragged(MouseEvent e) {
        if (_editor == null || _dragMode == NONE)
            return;
        Point p = new Point(e.getX(), e.getY());
        switch (_dragMode) {
            case MOVE:
                drag(p);
                break;
            case RESIZE:
                resize(p);
                break;
            case MARQUEE:
                _marquee.setBounds(Math.min(_anchor.x, p.x), Math.min(_anchor.y, p.y),
                        Math.abs(p.x - _anchor.x), Math.abs(p.y - _anchor.y));
                break;
        }
        _last = p;
        _moved = true;
        _editor.damageAll();
    }

    /**
     * Moves the selection so that the fig the drag started on follows the mouse on the guide.
     */
    protected void drag(Point p) {
        Point loc = new Point(_startBox.x + p.x - _anchor.x, _startBox.y + p.y - _anchor.y);
        _editor.getGuide().snap(loc, _fig);
        Rectangle b = _fig.getBounds();
        int dx = loc.x - b.x;
        int dy = loc.y - b.y;
        if (dx == 0 && dy == 0)
            return;
        List figs = movableFigs();
        for (int i = 0; i < figs.size(); i++)
            ((Fig) figs.get(i)).translate(dx, dy);
    }

    /**
     * The selected figs a move translates: edges follow their nodes, locked figs stay.
     */
    protected List movableFigs() {
        List figs = _editor.getSelectionManager().getFigs();
        List res = new ArrayList();
        for (int i = 0; i < figs.size(); i++) {
            Fig f = (Fig) figs.get(i);
            if (!(f instanceof FigEdge) && f.isMovable() && !f.getLocked())
                res.add(f);
        }
        return res;
    }

    /**
     * Handles are numbered 0 to 7: top left, top, top right, left, right, bottom left, bottom,
     * bottom right. The opposite side stays where it was.
     */
    protected void resize(Point p) {
        _editor.snap(p);
        Rectangle b = _startBox;
        int x1 = b.x, y1 = b.y, x2 = b.x + b.width, y2 = b.y + b.height;
        if (_handle == 0 || _handle == 3 || _handle == 5)
            x1 = Math.min(p.x, x2 - _fig.MIN_SIZE);
        if (_handle == 2 || _handle == 4 || _handle == 7)
            x2 = Math.max(p.x, x1 + _fig.MIN_SIZE);
        if (_handle == 0 || _handle == 1 || _handle == 2)
            y1 = Math.min(p.y, y2 - _fig.MIN_SIZE);
        if (_handle == 5 || _handle == 6 || _handle == 7)
            y2 = Math.max(p.y, y1 + _fig.MIN_SIZE);
        _fig.setHandleBox(x1, y1, x2 - x1, y2 - y1);
        if (_fig instanceof FigNode)
            ((FigNode) _fig).updateEdges();
    }

    public void mouseReleased(MouseEvent e) {
        if (_editor == null)
            return;
        int mode = _dragMode;
        boolean moved = _moved;
        _dragMode = NONE;
        _moved = false;
        if (mode == MOVE && moved) {
            finish(movableFigs());
        }
        else if (mode == RESIZE && moved) {
            List l = new ArrayList();
            l.add(_fig);
            finish(l);
        }
        else if (mode == MARQUEE && moved) {
            selectIn(new Rectangle(_marquee), e.isShiftDown());
        }
        else if (mode == EDGE) {
            connect(e.getX(), e.getY());
        }
        _fig = null;
        _sourceNode = null;
        _sourcePort = null;
        _editor.damageAll();
    }

    /**
     * Writes the bounds the figs held back during the action (which tells their layers).
     */
    protected void finish(List figs) {
        for (int i = 0; i < figs.size(); i++) {
            Fig f = (Fig) figs.get(i);
            f.getBounds();
            if (f instanceof FigNode)
                ((FigNode) f).updateEdges();
            f.endTransaction();
        }
    }

    /**
     * Selects the figs of the visible, unlocked layers that the marquee encloses; shift adds them
     * to the selection.
     */
    protected void selectIn(Rectangle r, boolean add) {
        SelectionManager sm = _editor.getSelectionManager();
        List figs = add ? sm.getFigs() : new ArrayList();
        List layers = _editor.getLayerManager().getLayers();
        for (int i = 0; i < layers.size(); i++) {
            Layer l = (Layer) layers.get(i);
            if (l.getHidden() || l.getLocked())
                continue;
            for (Iterator it = l.elementsIn(r); it.hasNext();) {
                Object f = it.next();
                if (!figs.contains(f))
                    figs.add(f);
            }
        }
        sm.select(figs);
    }

    /**
     * Links the source node with the node under the point, and selects the new edge's fig.
     */
    protected void connect(int x, int y) {
        Fig target = _editor.hit(x, y);
        if (!(target instanceof FigNode) || target == _sourceNode || !(target.getOwner() instanceof INode))
            return;
        IEdge edge = LinkUtil.createLink(_editor, (INode) _sourceNode.getOwner(), (INode) target.getOwner());
        Fig f = edge == null ? null : _editor.getLayerManager().findPresentationFor(edge);
        if (f != null)
            _editor.getSelectionManager().select(f);
    }

    /**
     * The node's port fig under the point, or null.
     */
    protected Fig portFigAt(FigNode node, int x, int y) {
        List ports = node.getPortFigs();
        for (int i = 0; ports != null && i < ports.size(); i++) {
            Fig p = (Fig) ports.get(i);
            if (p != null && p.contains(x, y))
                return p;
        }
        return null;
    }

    /**
     * A double click on an editable text starts editing it in place.
     */
    public void mouseClicked(MouseEvent e) {
        if (_editor == null || e.getClickCount() != 2 || !SwingUtilities.isLeftMouseButton(e) || e.isShiftDown())
            return;
        FigText text = findText(_editor.hit(e.getX(), e.getY()), e.getX(), e.getY());
        if (text != null) {
            ModeEditText mode = new ModeEditText(text);
            _editor.getModeManager().push(mode);
        }
    }

    /**
     * The editable FigText at the point: the fig itself or one inside its group.
     */
    protected FigText findText(Fig f, int x, int y) {
        if (f instanceof FigText)
            return ((FigText) f).getEditable() ? (FigText) f : null;
        if (f instanceof FigGroup) {
            List figs = ((FigGroup) f).getFigs();
            for (int i = 0; figs != null && i < figs.size(); i++) {
                Fig c = (Fig) figs.get(i);
                if (c.contains(x, y)) {
                    FigText t = findText(c, x, y);
                    if (t != null)
                        return t;
                }
            }
        }
        return null;
    }

    /**
     * Shows the fig's popup actions at the mouse; a fig without actions shows nothing.
     */
    protected void showPopup(MouseEvent e, Fig f) {
        if (f == null)
            return;
        List actions = f.getPopUpActions(e);
        if (actions == null || actions.isEmpty())
            return;
        JPopupMenu popup = new JPopupMenu();
        for (int i = 0; i < actions.size(); i++) {
            Object a = actions.get(i);
            if (a instanceof Action)
                popup.add((Action) a);
            else if (a instanceof JMenuItem)
                popup.add((JMenuItem) a);
        }
        JComponent c = _editor.getJComponent();
        double scale = _editor.getScale();
        popup.show(c, (int) (e.getX() * scale), (int) (e.getY() * scale));
    }

    public void paint(Graphics g) {
        if (_dragMode == MARQUEE && _moved) {
            g.setColor(Globals.getPrefs().getRubberbandColor());
            g.drawRect(_marquee.x, _marquee.y, _marquee.width, _marquee.height);
        }
        else if (_dragMode == EDGE && _moved) {
            Point c = _sourcePort.getCenter();
            g.setColor(Globals.getPrefs().getRubberbandColor());
            g.drawLine(c.x, c.y, _last.x, _last.y);
        }
    }
}
