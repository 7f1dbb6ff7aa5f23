/*
 * Adds editing to the graph model. Each change to nodes, edges, dragging or moving an edge end to
 * another node has a matching can check, and connect builds an edge between two ports, optionally
 * of a given class.
 */
package com.ixleria.designer.platform.diagram.api.graph;

public interface IMutableGraphModel extends IGraphModel
{
public boolean containsNode(INode aNode);

public boolean canAddNode(INode aNode);

public boolean canRemoveNode(INode aNode);

public boolean canAddEdge(IEdge aEdge);

public boolean canRemoveEdge(IEdge aNode);

public boolean canDragNode(INode aNode);

public boolean removeNode(INode aNode);

public boolean addNode(INode aNode);

public boolean containsEdge(IEdge aEdge);

public boolean addEdge(IEdge aEdge);

public void addNodeRelatedEdges(INode aNode);

public boolean removeEdge(IEdge aEdge);

public boolean dragNode(INode aNode);

public boolean canChangeConnectedNode(INode aOriginalNode,
  INode aFinalNode,
  IEdge aEdge);

public boolean canConnect(IPort aSource, IPort aDest);

public boolean canConnect(IPort aSource, IPort aDest, Class aEdgeClass);

public void changeConnectedNode(INode aOriginalNode,
  INode aFinalNode,
  IEdge aEdge,
  boolean isSource);

/**
 * Returns the new edge instead of a boolean, unlike connect on IEdge.
 */
public IEdge connect(IPort aSource, IPort aDest);

public IEdge connect(IPort aSource, IPort aDest, Class aEdgeClass);
}
