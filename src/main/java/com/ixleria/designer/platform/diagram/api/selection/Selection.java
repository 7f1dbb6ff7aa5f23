package com.ixleria.designer.platform.diagram.api.selection;

import com.ixleria.designer.platform.diagram.api.Globals;
import com.ixleria.designer.platform.diagram.api.presentation.Fig;
import com.ixleria.designer.platform.diagram.api.presentation.FigEdge;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * The selection of one fig: it paints the fig's handles and finds the handle under a point.
 * Handles are numbered 0 to 7: top left, top, top right, left, right, bottom left, bottom, bottom
 * right. Edges show their points and have no handles to drag.
 */
public class Selection {

    /** Width and height of a handle. */
    public static final int HANDLE_SIZE = 6;

    protected Fig _content;

    public Selection(Fig content) {
        _content = content;
    }

    public Object getContent() {
        return _content;
    }

    /**
     * The centres of the eight handles around the fig's handle box.
     */
    protected Point[] handlePoints() {
        Rectangle r = _content.getHandleBox();
        int cx = r.x + r.width / 2;
        int cy = r.y + r.height / 2;
        int x2 = r.x + r.width;
        int y2 = r.y + r.height;
        return new Point[] { new Point(r.x, r.y), new Point(cx, r.y), new Point(x2, r.y), new Point(r.x, cy),
                new Point(x2, cy), new Point(r.x, y2), new Point(cx, y2), new Point(x2, y2) };
    }

    /**
     * The number of the handle at the point, or -1. Locked, edge and fixed-size figs have none.
     */
    public int hitHandle(int x, int y) {
        if (!hitHandleAllowed())
            return -1;
        Point[] pts = handlePoints();
        for (int i = 0; i < pts.length; i++) {
            if (Math.abs(pts[i].x - x) <= HANDLE_SIZE / 2 + 1 && Math.abs(pts[i].y - y) <= HANDLE_SIZE / 2 + 1)
                return i;
        }
        return -1;
    }

    /**
     * True if the point is on a handle or on the fig.
     */
    public boolean contains(int x, int y) {
        return hitHandle(x, y) >= 0 || _content.contains(x, y);
    }

    /**
     * Paints filled handles for a fig that can be resized, hollow ones otherwise.
     */
    public void paint(Graphics g) {
        g.setColor(Globals.getPrefs().getHandleColor());
        Point[] pts = _content instanceof FigEdge ? _content.getPoints() : handlePoints();
        boolean filled = hitHandleAllowed();
        int h = HANDLE_SIZE;
        for (int i = 0; pts != null && i < pts.length; i++) {
            if (filled)
                g.fillRect(pts[i].x - h / 2, pts[i].y - h / 2, h, h);
            else
                g.drawRect(pts[i].x - h / 2, pts[i].y - h / 2, h, h);
        }
    }

    /**
     * Only unlocked, resizable figs that are not edges have handles to drag.
     */
    protected boolean hitHandleAllowed() {
        return !(_content instanceof FigEdge) && !_content.getLocked() && _content.isResizable();
    }
}
