/*
 * Read-side contract for a graph. It creates nodes, edges and ports for user objects, lists them,
 * resolves port owners and edge ends, and registers listeners.
 */
package com.ixleria.designer.platform.diagram.api.graph;

import java.io.Serializable;
import java.util.List;

public interface IGraphModel extends Serializable
{
public INode createNodeFor(Object userObject);

public IEdge createEdgeFor(Object userObject);

public IPort createPortFor(Object userObject);

public List getNodes();

public List getEdges();

public List getPorts(Object userObject);

public IGraphPrimitive getOwner(IPort aPort);

public List getInEdges(IPort aPort);

public List getOutEdges(IPort aPort);

public IPort getSourcePort(IEdge edge);

public IPort getDestPort(IEdge edge);

public void addGraphModelListener(IGraphModelListener aListener);

public void removeGraphModelListener(IGraphModelListener aListener);

}
