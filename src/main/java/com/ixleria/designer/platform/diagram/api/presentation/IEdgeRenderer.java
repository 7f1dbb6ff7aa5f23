package com.ixleria.designer.platform.diagram.api.presentation;

import com.ixleria.designer.platform.diagram.api.graph.IGraphModel;
import com.ixleria.designer.platform.diagram.api.layer.Layer;

/**
 * Makes the fig that presents a graph edge.
 */
public interface IEdgeRenderer {

	/**
	 * @param graphModel the graph the edge belongs to
	 * @param layer the layer the fig is made for
	 * @param edge the edge to present
	 * @return a new edge fig owned by the edge, or null if the edge cannot be presented
	 */
	public FigEdge getFigEdgeFor(IGraphModel graphModel, Layer layer, Object edge);
}
