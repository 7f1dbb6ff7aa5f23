/*
 * Contract for a node that owns an indexed list of ports and takes part in connecting. It can be
 * asked whether two ports may be joined by an edge, and it is told after connecting or
 * disconnecting.
 */
package com.ixleria.designer.platform.diagram.api.graph;

import java.util.List;

public interface INode extends IGraphPrimitive
{
public IPort getPort(int aIndex);

public List getPorts();

public void setPorts(List aList);

public void addPort(IPort aPort);

public void postConnect(IGraphModel aModel,
  Object aSourcePort,
  Object aDestPort,
  Object aEdge);

public void postDisconnect(IGraphModel aModel,
  Object aSourcePort,
  Object aDestPort,
  Object aEdge);

public boolean canConnectTo(IGraphModel aModel,
  Object aSourcePort,
  Object aDestPort,
  Object aEdgeBeingConnected);

//----------------------------------------------------------------------------
// End of public interface.
//----------------------------------------------------------------------------
}
