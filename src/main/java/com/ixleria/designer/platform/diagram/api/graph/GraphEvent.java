/*
 * Event carrying a source and one optional argument, left null when only the source is given.
 */
package com.ixleria.designer.platform.diagram.api.graph;

import java.io.Serializable;
import java.util.EventObject;

public class GraphEvent extends EventObject implements Serializable
{
protected Object _arg;

public GraphEvent(Object aSource)
{
  this(aSource, null);
}

public GraphEvent(Object aSource, Object anArg)
{
  super(aSource);
  _arg = anArg;
}

public Object getArg()
{
  return _arg;
}
}
