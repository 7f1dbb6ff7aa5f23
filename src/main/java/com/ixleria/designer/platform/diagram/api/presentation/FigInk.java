/*
 * A freehand polyline that stays unfilled. Line width, fill and rectilinear setters do nothing,
 * and a point hits the figure only when it lies on one of its handles.
 */
package com.ixleria.designer.platform.diagram.api.presentation;

public class FigInk extends FigPoly {

	public FigInk() {
		super();
		setProperty("filled",Boolean.FALSE);
	}

	public FigInk(int x,int y) {
		super(x,y);
		setProperty("filled",Boolean.FALSE);
	}

	public void setLineWidth(int v) { };

	public void setFilled(boolean flag) {
	}

	public void setRectilinear(boolean flag) {};

	public boolean contains(int x,int y) {
		return super.findHandle(x,y) != -1;
	}

}
