/*
 * Grid guide that snaps a point in place to the nearest multiple of a grid size. When node gravity
 * is on, FigEntityNodeImageText figures use a coarser fixed 32-unit grid instead. adjust steps the
 * size through a fixed cycle.
 */
package com.ixleria.designer.platform.diagram.api.guide;

import com.ixleria.designer.platform.diagram.api.presentation.Fig;
import com.ixleria.designer.platform.diagram.api.presentation.FigEntityNodeImageText;

import java.awt.Point;

public class GuideGrid extends Guide {
	protected int _gridSize = 4; // 8; 16; 32;
	protected boolean useNodeGravity = true;

	protected boolean useEdgeGravity = false;

	public GuideGrid() {
	}

	public GuideGrid(int size) {
		_gridSize = size;
	}

	public int gridSize() {
		return _gridSize;
	}

	public void gridSize(int newSize) {
		_gridSize = newSize;
	}

	// Guide method
	public void snap(Point original) {
		snap(original, _gridSize);
	}

	// Guide method
	public void snap(Point original, Fig theNote) {
		if (theNote instanceof FigEntityNodeImageText && useNodeGravity) {
			// TO DO: need to use the image width/height?
			snap(original, 32);
		} else
			snap(original, _gridSize);
	}

	// Guide method
	public void snap(Point original, int scale) {
		// Half the scale is added before integer division so values round to the nearest multiple:
		// with scale 4, x=5 gives (5+2)/4*4=4 and x=6 gives 8. The scale must be nonzero.
		original.x = ((original.x + (scale / 2)) / scale) * scale;
		original.y = ((original.y + (scale / 2)) / scale) * scale;
	}

	// Guide method
	public void adjust() {
		// Cycles the grid size through 4, 8, 16 and 32 and back to 4; any size of 32 or more also
		// resets to 4.
		if (_gridSize >= 32) {
			_gridSize = 4;
		} else {
			_gridSize = 2 * _gridSize;
		}
	}

	public boolean getUseEdgeGravity() {
		return useEdgeGravity;
	}

	public void setUseEdgeGravity(boolean useEdgeGravity) {
		this.useEdgeGravity = useEdgeGravity;
	}

	public boolean getUseNodeGravity() {
		return useNodeGravity;
	}

	public void setUseNodeGravity(boolean useNodeGravity) {
		this.useNodeGravity = useNodeGravity;
	}
}
