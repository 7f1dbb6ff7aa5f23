package com.ixleria.designer.platform.diagram.api.presentation;

import static org.junit.Assert.assertEquals;

import java.awt.Point;

import org.junit.Test;

/**
 * An edge attached to a circle leaves it on the side facing the other end, in every diagonal
 * quadrant (FigCircle.connectionPoint with Geometry.segmentAngle).
 */
public class FigCircleTest {

	@Test
	public void connectionPointFacesTheOtherEnd() {
		FigCircle circle = new FigCircle(0, 0, 100, 60);
		// Centre (50,30), half axes 50 and 30; starts 45 degrees off in each diagonal quadrant.
		assertOnEllipseTowards(circle, new Point(-50, -70), -1, -1);
		assertOnEllipseTowards(circle, new Point(150, -70), 1, -1);
		assertOnEllipseTowards(circle, new Point(-50, 130), -1, 1);
		assertOnEllipseTowards(circle, new Point(150, 130), 1, 1);
	}

	private static void assertOnEllipseTowards(FigCircle circle, Point start, int sx, int sy) {
		Point p = circle.connectionPoint(start);
		assertEquals("x side for " + start + ": " + p, sx, Integer.signum(p.x - 50));
		assertEquals("y side for " + start + ": " + p, sy, Integer.signum(p.y - 30));
		double ex = (p.x - 50) / 50.0, ey = (p.y - 30) / 30.0;
		assertEquals("on the outline: " + p, 1.0, ex * ex + ey * ey, 0.1);
	}
}
