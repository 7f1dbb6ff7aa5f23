package com.ixleria.designer.platform.diagram.api.presentation;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.io.Serializable;

/**
 * The decoration drawn at one end of an edge. An edge paints it with the end point of its line
 * and the point before it, so the head points along the last segment.
 */
public abstract class ArrowHead implements Serializable {

	/**
	 * Length of the head along the line.
	 */
	protected int arrowLength = 12;

	/**
	 * Half the width of the head across the line.
	 */
	protected int arrowHalfWidth = 5;

	protected Color fillColor = Color.white;

	protected Color lineColor = Color.black;

	public Color getFillColor() {
		return fillColor;
	}

	public void setFillColor(Color fillColor) {
		this.fillColor = fillColor;
	}

	public Color getLineColor() {
		return lineColor;
	}

	public void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
	}

	/**
	 * Paint the head at end, pointing away from start.
	 */
	public abstract void paint(Graphics g, Point start, Point end);

	/**
	 * The point the given distance back from end towards start, moved sideways by the given
	 * amount (positive to the right when looking from start to end). Start and end at the same
	 * place give end.
	 */
	protected Point pointBack(Point start, Point end, int back, int side) {
		double dx = end.x - start.x;
		double dy = end.y - start.y;
		double d = Math.sqrt(dx * dx + dy * dy);
		if (d == 0)
			return new Point(end);
		double ux = dx / d;
		double uy = dy / d;
		return new Point((int) Math.round(end.x - back * ux - side * uy), (int) Math.round(end.y - back * uy + side * ux));
	}

	/**
	 * Fill the polygon with the fill colour (when there is one) and outline it with the line
	 * colour.
	 */
	protected void paintPolygon(Graphics g, int[] xs, int[] ys, Color fill) {
		if (fill != null) {
			g.setColor(fill);
			g.fillPolygon(xs, ys, xs.length);
		}
		g.setColor(lineColor);
		g.drawPolygon(xs, ys, xs.length);
	}
}
