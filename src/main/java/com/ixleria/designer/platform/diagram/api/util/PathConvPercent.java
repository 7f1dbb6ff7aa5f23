package com.ixleria.designer.platform.diagram.api.util;

import com.ixleria.designer.platform.diagram.api.presentation.Fig;

import java.awt.Point;

/**
 * The point a percentage of the way along the path, moved sideways from it by an offset: at 50
 * percent with offset 10 it is 10 pixels beside the middle of the path, on the left when looking
 * along the path from its first point (above a path running left to right).
 */
public class PathConvPercent extends PathConv {

	protected int percent;

	protected int offset;

	public PathConvPercent(Fig pathFig, int percent, int offset) {
		super(pathFig);
		this.percent = percent;
		this.offset = offset;
	}

	public void stuffPoint(Point result) {
		int length = pathFig.getPerimeterLength();
		// A path too short to have a direction gives its centre.
		if (length < 2) {
			result.setLocation(pathFig.getCenter());
			return;
		}
		int pos = length * percent / 100;
		pathFig.stuffPointAlongPerimeter(pos, result);
		// The direction is taken from points a little before and after, clipped to the path.
		Point before = pathFig.pointAlongPerimeter(Math.max(0, pos - 5));
		Point after = pathFig.pointAlongPerimeter(Math.min(length - 1, pos + 5));
		double dx = after.x - before.x;
		double dy = after.y - before.y;
		double d = Math.sqrt(dx * dx + dy * dy);
		if (d == 0)
			return;
		// (dy, -dx) is the direction turned a quarter to the left on screen.
		result.x += (int) Math.round(offset * dy / d);
		result.y += (int) Math.round(-offset * dx / d);
	}
}
