package com.ixleria.designer.platform.diagram.api.presentation;

import com.ixleria.designer.platform.diagram.api.graph.IGraphModel;
import com.ixleria.designer.platform.diagram.api.layer.Layer;

/**
 * Makes the fig that presents a graph node.
 */
public interface INodeRenderer {

	/**
	 * @param graphModel the graph the node belongs to
	 * @param layer the layer the fig is made for
	 * @param node the node to present
	 * @return a new node fig owned by the node, or null if the node cannot be presented
	 */
	public FigNode getFigNodeFor(IGraphModel graphModel, Layer layer, Object node);
}
