package com.ixleria.designer.platform.diagram.api.presentation;

import com.ixleria.designer.platform.diagram.api.graph.IEdge;
import com.ixleria.designer.platform.diagram.api.graph.IGraphModel;
import com.ixleria.designer.platform.diagram.api.layer.Layer;

/**
 * Presents a graph edge (a Link among them) as a line with an arrow head at its destination and
 * its name halfway along (FigEntityEdgeText).
 */
public class DefaultEdgeRenderer implements IEdgeRenderer {

	/**
	 * Null for anything that is not an IEdge.
	 */
	public FigEdge getFigEdgeFor(IGraphModel graphModel, Layer layer, Object edge) {
		if (!(edge instanceof IEdge))
			return null;
		return new FigEntityEdgeText((IEdge) edge);
	}
}
