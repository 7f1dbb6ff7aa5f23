/*
 * Contract for an edge that joins a source port to a destination port and can give the port at the
 * opposite end from a given one.
 */
package com.ixleria.designer.platform.diagram.api.graph;

import java.util.List;

public interface IEdge extends IGraphPrimitive
{
public void setSourcePort(IPort aPort);

public IPort getSourcePort();

public void setDestPort(IPort aPort);

public IPort getDestPort();

public IPort otherEnd(IPort aPort);

public List getPorts();

public void setPorts(List aList);

public boolean connect(
  IGraphModel aModel,
  IPort aSourceEdge,
  IPort aDestEdge);

//----------------------------------------------------------------------------
//
// End of public interface.
//
//----------------------------------------------------------------------------
}
