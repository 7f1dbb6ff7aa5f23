/*
 * Storage contract for a graph's node and edge lists, with getters, setters and add and remove
 * operations that return a boolean.
 */
package com.ixleria.designer.platform.diagram.api.graph;

import java.util.List;

public interface IGraphPrimitiveList
{
  public List doGetNodes();
  public List doGetEdges();
  public boolean doAddNode(INode aNode);
  public boolean doRemoveNode(INode aNode);
  public boolean doAddEdge(IEdge aEdge);
  public boolean doRemoveEdge(IEdge aEdge);
  public void doSetNodes(List aNodeList);
  public void doSetEdges(List aEdgeList);
}
