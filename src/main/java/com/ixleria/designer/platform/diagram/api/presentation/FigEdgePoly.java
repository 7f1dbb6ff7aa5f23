package com.ixleria.designer.platform.diagram.api.presentation;

import java.awt.Point;
import java.awt.Polygon;

/**
 * An edge drawn as a polyline (a FigPoly). Routing keeps the bend points the user made and moves
 * the two ends onto the outlines of the port figs.
 */
public class FigEdgePoly extends FigEdge {

	public FigEdgePoly() {
		super();
	}

	/**
	 * An unfilled FigPoly.
	 */
	protected Fig makeEdgeFig() {
		FigPoly poly = new FigPoly();
		poly.doSetProperty("filled", Boolean.FALSE);
		return poly;
	}

	/**
	 * Put the ends onto the port figs. With betweenNearestPoints a straight line runs between
	 * the points of the two outlines nearest each other, and a bent line leaves each port fig
	 * at its connection point towards the neighbouring bend; otherwise each end is its port
	 * fig's connection point towards the other port fig's centre. Nothing happens until both
	 * port figs are known.
	 */
	public void computeRoute() {
		Fig source = getSourcePortFig();
		Fig dest = getDestPortFig();
		if (source == null || dest == null)
			return;
		attachToNodes();
		Polygon old = ((FigPoly) getFig()).getPolygon();
		int n = old.npoints;
		Point srcPt;
		Point dstPt;
		if (n > 2 && getBetweenNearestPoints()) {
			srcPt = source.connectionPoint(new Point(old.xpoints[1], old.ypoints[1]));
			dstPt = dest.connectionPoint(new Point(old.xpoints[n - 2], old.ypoints[n - 2]));
		}
		else if (getBetweenNearestPoints()) {
			srcPt = source.connectionPoint(dest.getCenter());
			dstPt = dest.connectionPoint(srcPt);
			srcPt = source.connectionPoint(dstPt);
		}
		else {
			srcPt = source.connectionPoint(dest.getCenter());
			dstPt = dest.connectionPoint(source.getCenter());
		}
		Polygon p = new Polygon();
		p.addPoint(srcPt.x, srcPt.y);
		for (int i = 1; i < n - 1; i++)
			p.addPoint(old.xpoints[i], old.ypoints[i]);
		p.addPoint(dstPt.x, dstPt.y);
		((FigPoly) getFig()).setPolygon(p);
		layoutPathItems();
	}

	/**
	 * Lay the edge out afresh as a straight line between its port figs, dropping any bends.
	 */
	public void layoutEdge() {
		((FigPoly) getFig()).setPolygon(new Polygon());
		computeRoute();
	}
}
