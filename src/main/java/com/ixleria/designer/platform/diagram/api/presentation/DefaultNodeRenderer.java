package com.ixleria.designer.platform.diagram.api.presentation;

import com.ixleria.designer.platform.diagram.api.graph.IGraphModel;
import com.ixleria.designer.platform.diagram.api.graph.INode;
import com.ixleria.designer.platform.diagram.api.graph.IPort;
import com.ixleria.designer.platform.diagram.api.layer.Layer;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.ModelElement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Presents a model element node as its image with its name below (FigEntityNodeImageText), and
 * any other graph node as a plain box to which its first port is bound.
 */
public class DefaultNodeRenderer implements INodeRenderer {

	public FigNode getFigNodeFor(IGraphModel graphModel, Layer layer, Object node) {
		if (node instanceof INode && node instanceof IModelEntity) {
			FigEntityNodeImageText fig = new FigEntityNodeImageText((INode) node);
			// the fig's text is the element's name
			Map propertyMap = new HashMap();
			propertyMap.put("text", ModelElement.ELEMENT_NAME);
			fig.setPropertyMap(propertyMap);
			return fig;
		}
		if (!(node instanceof INode))
			return null;
		FigNode figNode = new FigNode();
		FigRect box = new FigRect(0, 0, 64, 48);
		figNode.addFig(box);
		figNode.setOwner(node);
		List ports = ((INode) node).getPorts();
		if (ports != null && !ports.isEmpty())
			figNode.bindPort((IPort) ports.get(0), box);
		return figNode;
	}
}
