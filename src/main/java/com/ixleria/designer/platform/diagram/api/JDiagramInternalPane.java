/*
 * A Swing panel that paints a diagram editor's figures and resizes itself inside its scroll pane
 * whenever the editor's scale changes, keeping the same diagram point in view. Drop-target
 * listeners are collected in one multicast listener whose drop target is attached only while at
 * least one listener is registered. Graphics handed out are clipped to the enclosing viewport, and
 * a bounds-based layout sizes the panel to cover every child's current bounds.
 */
package com.ixleria.designer.platform.diagram.api;

import com.ixleria.designer.platform.diagram.api.editor.Editor;
import com.ixleria.ui.dnd.MultiCastDropTargetListener;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ToolTipManager;

class JDiagramInternalPane extends JPanel {

    // various instance variables

    protected Editor _editor;

    // DnD listener support
    protected MultiCastDropTargetListener dropTargetListener = null;
    protected DropTarget dropTarget = null;

    /**
     * Starts at 0 so the first paint at any other editor scale takes the resize path.
     */
    protected double scale = 0;

    Image image = null;

    public JDiagramInternalPane(JDiagram diagram, Editor ed) {

        _editor = ed;
        setLayout(new BoundsLayout());
        setDoubleBuffered(false);

        // Hands this pane to the editor as its parent.
        ed.setParent(this);

    }

    ///////////////////////////////////////////////////////////////////////
    // DropTargetListener methods

    public void addDropTargetListener(DropTargetListener dtl) {
        // The drop target and its multicast listener are created once and reused by all later
        // additions.
        if (dropTarget == null) {
            dropTargetListener = new MultiCastDropTargetListener(true);
            dropTarget = new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, dropTargetListener);
        }
        dropTargetListener.addDropTargetListener(dtl);
        // Attaches the drop target only when the first listener arrives; the removal path detaches
        // it once the count reaches zero.
        if (dropTargetListener.numListeners() == 1) setDropTarget(dropTarget);
    }

    public void removeDropTargetListener(DropTargetListener dtl) {
        if (dropTargetListener != null) {
            dropTargetListener.removeDropTargetListener(dtl);
            if (dropTargetListener.numListeners() == 0) setDropTarget(null);
        }
    }

    public void update(Graphics g) {
        super.update(g);
    }

    public void paint(Graphics g) {
        super.paint(g);
    }

    public void setPreferredSize(Dimension d) {
        super.setPreferredSize(d);
    }

    public void paintChildren(Graphics g) {
        super.paintChildren(g);
    }

    public void paintComponent(Graphics g) {
        Dimension d = getSize();
        Dimension ovsize = _editor.getSize();
        // Width and height are taken before d is overwritten, so the background fill covers the
        // pane's current size, not the new scaled one.
        int w = (int) d.width;
        int h = (int) d.height;

        boolean isScaled = false;
        double sc = 0;
        int visibleX = 0, visibleY = 0;

        // on a scale change, resize the pane and remember the unscaled scroll position
        if (_editor.getScale() != scale) {
            isScaled = true;
            sc = _editor.getScale();

            // The new size is the editor's unscaled size times the scale, e.g. 800x600 at 1.5
            // gives 1200x900.
            d.width = (int) (ovsize.width * sc);
            d.height = (int) (ovsize.height * sc);

            // Requires this pane to be the view of a viewport inside a JScrollPane; any other
            // parent chain makes these casts fail.
            JScrollPane scrollPane = (JScrollPane) getParent().getParent();
            JScrollBar hBar = scrollPane.getHorizontalScrollBar();
            JScrollBar vBar = scrollPane.getVerticalScrollBar();

            // Divides by the previous scale to get an unscaled position, e.g. a scroll value of
            // 300 at scale 1.5 gives 200.
            visibleX = (int) (hBar.getValue() / scale);
            visibleY = (int) (vBar.getValue() / scale);
            _editor.getDiagram().setProperty("scale", new Double(sc));
        }

        g.setColor(getBackground());
        g.fillRect(0, 0, w, h);

        _editor.paint(g);
        if (isScaled) {
            // Resizing happens after painting, and validating the container above the scroll pane
            // lets it update its scroll bars to the new size.
            setPreferredSize(d);
            setSize(d);

            getParent().getParent().getParent().validate();
            // Recording the new scale stops later paints from resizing again.
            scale = sc;
            // Multiplies the unscaled position by the new scale, e.g. 200 at scale 2 gives 400,
            // then scrolls the viewport there.
            visibleX *= scale;
            visibleY *= scale;
            ((JViewport) getParent()).scrollRectToVisible(new Rectangle(visibleX, visibleY, 0, 0));
        }
    }

    public Graphics getGraphics() {
        Graphics g = super.getGraphics();

        if (g == null) return g;
        Container c = getParent();
        if (c instanceof JViewport) {
            JViewport v = (JViewport) c;
            Rectangle vr = v.getBounds();
            Point vp = v.getViewPosition();
            // The clip is the viewport's bounds shifted by its view position, widened by one
            // pixel.
            g.clipRect(vr.x + vp.x - 1,
                    vr.y + vp.y - 1,
                    vr.width + 1,
                    vr.height + 1);
        }

        return g;
    }

    public Point getToolTipLocation(MouseEvent m) {
        // The mouse event is retranslated by the current editor before Swing computes the
        // location.
        return super.getToolTipLocation(Globals.getCurrentEditor().retranslateMouseEvent(m));
    }

    public void setToolTipText(String text) {
        // An empty string clears the tooltip text, while the component stays registered with the
        // shared manager.
        if ("".equals(text)) text = null;
        putClientProperty("ToolTipText", text);
        ToolTipManager.sharedInstance().registerComponent(this);
    }

    //
    // Focus infrastructure
    //

    public boolean isManagingFocus() {
        return true;
    }


    public boolean isFocusTraversable() {
        return true;
    }


    class BoundsLayout implements LayoutManager {

        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        public Dimension preferredLayoutSize(Container parent) {
            Component[] comps = parent.getComponents();
            // The empty rectangle at the origin keeps (0,0) in the union, so a child at (10,20)
            // sized 30x40 gives a preferred size of 40x60.
            Rectangle area = new Rectangle();

            for (int i = 0; i < comps.length; ++i) {
                area = area.union(comps[i].getBounds());
            }
            return area.getSize();
        }

        public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }

        /**
         * Children are never moved or resized here; they keep whatever bounds they were given.
         */
        public void layoutContainer(Container parent) {
        }

    }


}
