/*
 * Callbacks for graph changes, paired as before and after notices for adding and removing nodes
 * and edges, plus a general change notice.
 */
package com.ixleria.designer.platform.diagram.api.graph;

import com.ixleria.core.application.api.VetoException;

public interface IGraphModelListener
{
/**
 * Each before callback is declared to throw VetoException.
 */
public void nodeWillBeAdded(GraphEvent aEvt)
  throws VetoException;

public void nodeHasBeenAdded(GraphEvent aEvt);

public void edgeWillBeAdded(GraphEvent aEvt)
  throws VetoException;

public void edgeHasBeenAdded(GraphEvent aEvt);

public void nodeWillBeRemoved(GraphEvent aEvt)
  throws VetoException;

public void nodeHasBeenRemoved(GraphEvent aEvt);

public void edgeWillBeRemoved(GraphEvent aEvt)
  throws VetoException;

public void edgeHasBeenRemoved(GraphEvent aEvt);

public void graphChanged(GraphEvent aEvt);
}
