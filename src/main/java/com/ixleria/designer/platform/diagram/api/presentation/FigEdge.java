package com.ixleria.designer.platform.diagram.api.presentation;

import com.ixleria.designer.platform.diagram.api.ui.IHighlightable;
import com.ixleria.designer.platform.diagram.api.util.PathConv;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * A fig presenting a graph edge: a line (getFig) between a port fig of the source node and one
 * of the destination node, arrow heads at its ends, and path items (such as a label) kept at
 * positions along it. The ends are kept in the properties "sourceFigNode", "destFigNode",
 * "sourcePortFig" and "destPortFig"; subclasses may write them directly. The edge registers with
 * both node figs, which reroute it (computeRoute) when they move.
 * <p/>Colours set on the edge go to the line and the arrow heads: the line colour to lines and
 * outlines, the fill colour to the heads' insides. The line is never filled.
 */
public abstract class FigEdge extends Fig implements IHighlightable {

	/**
	 * Space around the line kept in the bounds, so arrow heads are repainted with it.
	 */
	protected static final int HEAD_ROOM = 12;

	/**
	 * The path items: each fig with the PathConv that places it.
	 */
	protected transient List pathItems = new ArrayList();

	protected transient boolean highlight = false;

	public FigEdge() {
		super();
		Fig fig = makeEdgeFig();
		fig.setGroup(this);
		doSetProperty("fig", fig);
	}

	/**
	 * Make the line fig of a new edge.
	 */
	protected abstract Fig makeEdgeFig();

	/**
	 * Route the line between the port figs and place the path items.
	 */
	public abstract void computeRoute();

	/**
	 * The line fig.
	 */
	public Fig getFig() {
		return (Fig) getProperty("fig");
	}

	// Ends

	public FigNode getSourceFigNode() {
		return (FigNode) getProperty("sourceFigNode");
	}

	/**
	 * Attach the source end to the node fig, detaching it from the node before.
	 */
	public void setSourceFigNode(FigNode node) {
		FigNode old = getSourceFigNode();
		if (old != null && old != node && old != getDestFigNode())
			old.removeFigEdge(this);
		setProperty("sourceFigNode", node);
		if (node != null)
			node.addFigEdge(this);
	}

	public FigNode getDestFigNode() {
		return (FigNode) getProperty("destFigNode");
	}

	/**
	 * Attach the destination end to the node fig, detaching it from the node before.
	 */
	public void setDestFigNode(FigNode node) {
		FigNode old = getDestFigNode();
		if (old != null && old != node && old != getSourceFigNode())
			old.removeFigEdge(this);
		setProperty("destFigNode", node);
		if (node != null)
			node.addFigEdge(this);
	}

	public Fig getSourcePortFig() {
		return (Fig) getProperty("sourcePortFig");
	}

	public void setSourcePortFig(Fig fig) {
		setProperty("sourcePortFig", fig);
	}

	public Fig getDestPortFig() {
		return (Fig) getProperty("destPortFig");
	}

	public void setDestPortFig(Fig fig) {
		setProperty("destPortFig", fig);
	}

	/**
	 * Register with the end node figs, including ends written straight into the properties.
	 */
	protected void attachToNodes() {
		FigNode source = getSourceFigNode();
		if (source != null)
			source.addFigEdge(this);
		FigNode dest = getDestFigNode();
		if (dest != null)
			dest.addFigEdge(this);
	}

	/**
	 * When set, the line runs between the nearest points of the two port figs; otherwise it runs
	 * along the line joining their centres.
	 */
	public void setBetweenNearestPoints(boolean nearest) {
		setProperty("betweenNearestPoints", Boolean.valueOf(nearest));
	}

	public boolean getBetweenNearestPoints() {
		return getBooleanProperty("betweenNearestPoints", false);
	}

	// Arrow heads

	public ArrowHead getSourceArrowHead() {
		ArrowHead head = (ArrowHead) getProperty("sourceArrowHead");
		return head != null ? head : ArrowHeadNone.TheInstance;
	}

	public void setSourceArrowHead(ArrowHead head) {
		setProperty("sourceArrowHead", head);
		damage();
	}

	public ArrowHead getDestArrowHead() {
		ArrowHead head = (ArrowHead) getProperty("destArrowHead");
		return head != null ? head : ArrowHeadNone.TheInstance;
	}

	public void setDestArrowHead(ArrowHead head) {
		setProperty("destArrowHead", head);
		damage();
	}

	// Path items

	/**
	 * Keep the fig where the PathConv says along this edge. The fig becomes part of the edge.
	 */
	public void addPathItem(Fig fig, PathConv path) {
		pathItems.add(new PathItem(fig, path));
		fig.setGroup(this);
		if (isStarted())
			fig.startup();
		layoutPathItems();
	}

	public void removePathItem(Fig fig) {
		for (int i = 0; i < pathItems.size(); i++) {
			if (((PathItem) pathItems.get(i)).getFig() == fig) {
				pathItems.remove(i);
				fig.setGroup(null);
				damage();
				return;
			}
		}
	}

	/**
	 * The figs of the path items.
	 */
	public List getPathItemFigs() {
		List figs = new ArrayList();
		for (int i = 0; i < pathItems.size(); i++)
			figs.add(((PathItem) pathItems.get(i)).getFig());
		return figs;
	}

	/**
	 * Centre each path item fig on its point, then fit the bounds.
	 */
	protected void layoutPathItems() {
		for (int i = 0; i < pathItems.size(); i++) {
			PathItem item = (PathItem) pathItems.get(i);
			Fig fig = item.getFig();
			Point p = item.getPath().getPoint();
			fig.setLocation(p.x - fig.getWidth() / 2, p.y - fig.getHeight() / 2);
		}
		applyBounds(calcBounds());
	}

	/**
	 * The line's bounds with room for the arrow heads, joined with the path items' bounds.
	 */
	public Rectangle calcBounds() {
		Rectangle r = getFig().getBounds();
		r.grow(HEAD_ROOM, HEAD_ROOM);
		for (int i = 0; i < pathItems.size(); i++)
			r.add(((PathItem) pathItems.get(i)).getFig().getBounds());
		return r;
	}

	// Moving and reshaping, through the line

	/**
	 * Move the whole line and its path items.
	 */
	public void translateEdge(int dx, int dy) {
		getFig().translate(dx, dy);
		layoutPathItems();
	}

	/**
	 * Moves the line's bend points; the ends stay on the port figs.
	 */
	public void translate(int dx, int dy) {
		translateEdge(dx, dy);
		computeRoute();
	}

	public int getNumPoints() {
		return getFig().getNumPoints();
	}

	public Point[] getPoints() {
		return getFig().getPoints();
	}

	public Point getPoints(int i) {
		return getFig().getPoints(i);
	}

	public void setPoints(Point[] points) {
		getFig().setPoints(points);
		layoutPathItems();
	}

	public void setPoints(int i, int x, int y) {
		getFig().setPoints(i, x, y);
		computeRoute();
	}

	public void insertPoint(int i, int x, int y) {
		getFig().insertPoint(i, x, y);
		computeRoute();
	}

	public void removePoint(int i) {
		getFig().removePoint(i);
		computeRoute();
	}

	public Point getFirstPoint() {
		return getFig().getFirstPoint();
	}

	public Point getLastPoint() {
		return getFig().getLastPoint();
	}

	public int getPerimeterLength() {
		return getFig().getPerimeterLength();
	}

	public void stuffPointAlongPerimeter(int position, Point pt) {
		getFig().stuffPointAlongPerimeter(position, pt);
	}

	public boolean isReshapable() {
		return true;
	}

	public boolean isResizable() {
		return false;
	}

	// Hits

	public boolean contains(int x, int y) {
		if (getFig().contains(x, y))
			return true;
		for (int i = 0; i < pathItems.size(); i++) {
			if (((PathItem) pathItems.get(i)).getFig().contains(x, y))
				return true;
		}
		return false;
	}

	public boolean hit(Rectangle r) {
		if (getFig().hit(r))
			return true;
		for (int i = 0; i < pathItems.size(); i++) {
			if (((PathItem) pathItems.get(i)).getFig().hit(r))
				return true;
		}
		return false;
	}

	// Style, passed on to the line

	public void setLineColor(Color c) {
		super.setLineColor(c);
		if (getFig() != null)
			getFig().setLineColor(c);
		if (c != null) {
			getSourceArrowHead().setLineColor(c);
			getDestArrowHead().setLineColor(c);
		}
	}

	public void setFillColor(Color c) {
		super.setFillColor(c);
		if (c != null) {
			getSourceArrowHead().setFillColor(c);
			getDestArrowHead().setFillColor(c);
		}
	}

	public void setLineWidth(int w) {
		super.setLineWidth(w);
		if (getFig() != null)
			getFig().setLineWidth(w);
	}

	public void setDashes(int[] pattern) {
		super.setDashes(pattern);
		if (getFig() != null)
			getFig().setDashes(pattern);
	}

	public boolean getHighlight() {
		return highlight;
	}

	public void setHighlight(boolean highlight) {
		boolean old = this.highlight;
		this.highlight = highlight;
		if (old != highlight) {
			firePropertyChanged("highlight", Boolean.valueOf(old), Boolean.valueOf(highlight));
			damage();
		}
	}

	// Life cycle: the line and the path items go along

	public boolean startup() {
		boolean started = super.startup();
		getFig().startup();
		for (int i = 0; i < pathItems.size(); i++)
			((PathItem) pathItems.get(i)).getFig().startup();
		attachToNodes();
		return started;
	}

	public boolean resume() {
		boolean resumed = super.resume();
		getFig().resume();
		attachToNodes();
		return resumed;
	}

	public boolean shutdown() {
		getFig().shutdown();
		for (int i = 0; i < pathItems.size(); i++)
			((PathItem) pathItems.get(i)).getFig().shutdown();
		return super.shutdown();
	}

	/**
	 * Deleting an edge detaches it from its node figs.
	 */
	public void delete() {
		FigNode source = getSourceFigNode();
		FigNode dest = getDestFigNode();
		super.delete();
		if (getLayer() != null)
			return;
		if (source != null)
			source.removeFigEdge(this);
		if (dest != null)
			dest.removeFigEdge(this);
	}

	// Painting

	/**
	 * Paints the line, the highlight along it, the arrow heads and the path items.
	 */
	public void paint(Graphics g) {
		if (!_displayed)
			return;
		Fig fig = getFig();
		fig.paint(g);
		Point[] points = fig.getPoints();
		if (highlight) {
			for (int i = 1; i < points.length; i++)
				paintHighlightLine(g, points[i - 1].x, points[i - 1].y, points[i].x, points[i].y);
		}
		if (points.length >= 2) {
			getSourceArrowHead().paint(g, points[1], points[0]);
			getDestArrowHead().paint(g, points[points.length - 2], points[points.length - 1]);
		}
		for (int i = 0; i < pathItems.size(); i++)
			((PathItem) pathItems.get(i)).getFig().paint(g);
	}

	/**
	 * Paint the highlight along one segment of the line: a wide translucent band.
	 */
	public void paintHighlightLine(Graphics g, int ax, int ay, int bx, int by) {
		Graphics2D g2 = (Graphics2D) g;
		java.awt.Stroke old = g2.getStroke();
		g2.setStroke(new java.awt.BasicStroke(5f));
		g2.setColor(new Color(255, 255, 0, 120));
		g2.drawLine(ax, ay, bx, by);
		g2.setStroke(old);
	}
}
