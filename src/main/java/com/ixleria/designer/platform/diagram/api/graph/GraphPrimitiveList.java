/*
 * Holds a graph's nodes and edges in two lists that start empty and can be replaced through the
 * setters. Every add and remove reports success.
 */
package com.ixleria.designer.platform.diagram.api.graph;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GraphPrimitiveList implements IGraphPrimitiveList, Serializable {

  private List nodes = new ArrayList();
  private List edges = new ArrayList();
  String name;
  static final long VERSION_ID = -238774170084340147L;

  public List doGetNodes() {
    return nodes;
  }

  public void doSetNodes(List nodes) {
    this.nodes = nodes;
  }

  public List doGetEdges() {
    return edges;
  }

  public void doSetEdges(List edges) {
    this.edges = edges;
  }

  /**
   * No duplicate check is made, so adding the same node twice stores it twice.
   */
  public boolean doAddNode(INode aNode) {
    nodes.add(aNode);
    return true;
  }

  public boolean doRemoveNode(INode aNode) {
    if (aNode == null) {
      return true;
    }
    // Removes only the first equal entry; a null or absent node still returns true.
    if (nodes.contains(aNode)) {
      nodes.remove(aNode);
    }
    return true;
  }

  public boolean doAddEdge(IEdge aEdge) {
    edges.add(aEdge);
    return true;
  }

  public boolean doRemoveEdge(IEdge aEdge) {
    if (aEdge == null) {
      return true;
    }
    if (edges.contains(aEdge)) {
      edges.remove(aEdge);
    }
    return true;
  }


}
