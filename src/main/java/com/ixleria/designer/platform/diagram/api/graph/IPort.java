/*
 * Contract for a port that belongs to a node or an edge and keeps the edges attached to it. It
 * approves connections to another port, is told after connecting or disconnecting, and can supply
 * an edge toward a destination.
 */
package com.ixleria.designer.platform.diagram.api.graph;

import java.util.List;

public interface IPort extends IGraphPrimitive
{
public INode getParentNode();

public IEdge getParentEdge();

public IGraphPrimitive getParent();

public void setParent(IGraphPrimitive aParent);

public List getEdges();

public void setEdges(List aList);

public void addEdge(IEdge aEdge);

public void removeEdge(IEdge aEdge);

public void postConnect(IGraphModel aModel,
  Object aDestPort);

public void postDisconnect(IGraphModel aModel,
  Object aDestPort);

public Class defaultEdgeClass(IPort aDest);

public IEdge makeEdgeFor(IPort aDest);

public boolean canConnectTo(IGraphModel aModel,
  Object aDestPort);
}
