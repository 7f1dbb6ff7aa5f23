/*
 * Joins a source port to a destination port. connect asks both ports to approve before changing
 * anything, then stores the ends, registers the edge with each port and tells each about the other
 * end. dispose reverses the registration, notifies the ports with a null model and sets a disposed
 * property.
 */
package com.ixleria.designer.platform.diagram.api.graph;

import java.util.List;

public class Edge extends GraphPrimitive implements IEdge
{
protected IPort _sourcePort;
protected IPort _destPort;
protected List _ports;

public void setSourcePort(IPort aPort)
{
  _sourcePort = aPort;
}

public IPort getSourcePort()
{
  return _sourcePort;
}

public void setDestPort(IPort aPort)
{
  _destPort = aPort;
}

public IPort getDestPort()
{
  return _destPort;
}

/**
 * Compares by identity: only the source object itself yields the destination, and any other port,
 * even one not on this edge, yields the source.
 */
public IPort otherEnd(IPort aPort)
{
  IPort sourcePort;

  sourcePort = getSourcePort();
  if (sourcePort == aPort)
    {
      return getDestPort();
    }

  return sourcePort;
}

public List getPorts()
{
  return _ports;
}

public void setPorts(List aList)
{
  _ports = aList;
}

public boolean connect(
  IGraphModel aModel,
  IPort aSourcePort,
  IPort aDestPort)
{
  IPort sourcePort;
  IPort destPort;

  sourcePort = aSourcePort;
  destPort = aDestPort;

  if (!sourcePort.canConnectTo(aModel, aDestPort))
    {
      return false;
    }

  if (!destPort.canConnectTo(aModel, aSourcePort))
    {
      return false;
    }

  setSourcePort(sourcePort);
  setDestPort(destPort);
  sourcePort.addEdge(this);
  destPort.addEdge(this);
  sourcePort.postConnect(aModel, aDestPort);
  destPort.postConnect(aModel, aSourcePort);
  return true;
}

public void dispose()
{
  // Only an edge with both ends set is detached; otherwise dispose does nothing and no disposed
  // property is set.
  if (getSourcePort() != null && getDestPort() != null)
    {
      _sourcePort.removeEdge(this);
      _destPort.removeEdge(this);
      _sourcePort.postDisconnect(null, getDestPort());
      _destPort.postDisconnect(null, getSourcePort());
      setProperty("disposed", new Boolean(true));
    }
}
}
