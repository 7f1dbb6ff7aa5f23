/*
 * Creates graph models, nodes and edges through one factory contract.
 */
package com.ixleria.designer.platform.diagram.api.graph;

public interface IGraphFactory
{
public IGraphModel makeGraphModel();

public INode makeNode();

public IEdge makeEdge();
}
