/*
 * Event with a source and one optional argument, left null when only the source is given.
 */
package com.ixleria.designer.platform.diagram.api.graph;

import java.util.EventObject;

public class MutableGraphEvent extends EventObject
{
protected Object _arg;

public MutableGraphEvent(Object aSource)
{
  this(aSource, null);
}

public MutableGraphEvent(Object aSource, Object anArg)
{
  super(aSource);
  _arg = anArg;
}

public Object getArg()
{
  return _arg;
}

}
