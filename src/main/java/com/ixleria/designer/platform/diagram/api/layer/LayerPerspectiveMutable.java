package com.ixleria.designer.platform.diagram.api.layer;

import com.ixleria.core.application.api.VetoException;
import com.ixleria.designer.platform.diagram.api.graph.GraphEvent;
import com.ixleria.designer.platform.diagram.api.graph.IEdge;
import com.ixleria.designer.platform.diagram.api.graph.IGraphModel;
import com.ixleria.designer.platform.diagram.api.graph.IGraphModelListener;
import com.ixleria.designer.platform.diagram.api.graph.IMutableGraphModel;
import com.ixleria.designer.platform.diagram.api.graph.INode;
import com.ixleria.designer.platform.diagram.api.presentation.Fig;
import com.ixleria.designer.platform.diagram.api.presentation.FigEdge;
import com.ixleria.designer.platform.diagram.api.presentation.FigNode;
import com.ixleria.designer.platform.diagram.api.presentation.IEdgeRenderer;
import com.ixleria.designer.platform.diagram.api.presentation.INodeRenderer;

/**
 * A diagram layer that shows a graph model: it listens to the model and adds a fig, made by its
 * renderers, for each node or edge the model gains that it does not show yet, and drops the fig
 * of each one the model loses. Removing a fig removes its node or edge from the model.
 */
public class LayerPerspectiveMutable extends LayerDiagram implements IGraphModelListener {

    protected IGraphModel graphModel;

    protected transient INodeRenderer nodeRenderer;

    protected transient IEdgeRenderer edgeRenderer;

    public LayerPerspectiveMutable() {
        super();
    }

    public IGraphModel getGraphModel() {
        return graphModel;
    }

    /**
     * Shows the given model; the layer stops listening to the one it showed before.
     */
    public void setGraphModel(IGraphModel gm) {
        if (graphModel != null)
            graphModel.removeGraphModelListener(this);
        graphModel = gm;
        if (gm != null)
            gm.addGraphModelListener(this);
    }

    public void setNodeRenderer(INodeRenderer renderer) {
        nodeRenderer = renderer;
    }

    public void setEdgeRenderer(IEdgeRenderer renderer) {
        edgeRenderer = renderer;
    }

    /**
     * Removes the fig only, as LayerDiagram does, leaving the graph model alone.
     */
    public void superRemoveFig(Fig f) {
        super.removeFig(f);
    }

    /**
     * Removes the fig, then its owner from the graph model.
     */
    public void removeFig(Fig f) {
        super.removeFig(f);
        if (graphModel instanceof IMutableGraphModel) {
            IMutableGraphModel gm = (IMutableGraphModel) graphModel;
            Object owner = f.getOwner();
            if (owner instanceof INode && gm.containsNode((INode) owner))
                gm.removeNode((INode) owner);
            else if (owner instanceof IEdge && gm.containsEdge((IEdge) owner))
                gm.removeEdge((IEdge) owner);
        }
    }

    ////////////////////////////////////////////////////////////////
    // IGraphModelListener

    public void nodeHasBeenAdded(GraphEvent e) {
        Object node = e.getArg();
        if (nodeRenderer == null || node == null || findPresentationFor(node) != null)
            return;
        FigNode f = nodeRenderer.getFigNodeFor(graphModel, this, node);
        if (f != null)
            addFig(f);
    }

    public void edgeHasBeenAdded(GraphEvent e) {
        Object edge = e.getArg();
        if (edgeRenderer == null || edge == null || findPresentationFor(edge) != null)
            return;
        FigEdge f = edgeRenderer.getFigEdgeFor(graphModel, this, edge);
        if (f != null)
            addFig(f);
    }

    public void nodeHasBeenRemoved(GraphEvent e) {
        removePresentationOf(e.getArg());
    }

    public void edgeHasBeenRemoved(GraphEvent e) {
        removePresentationOf(e.getArg());
    }

    protected void removePresentationOf(Object owner) {
        Fig f = findPresentationFor(owner);
        if (f != null)
            f.delete();
    }

    public void graphChanged(GraphEvent e) {
        damageAll();
    }

    /**
     * The layer never vetoes a change of the model.
     */
    public void nodeWillBeAdded(GraphEvent e) throws VetoException {
    }

    public void edgeWillBeAdded(GraphEvent e) throws VetoException {
    }

    public void nodeWillBeRemoved(GraphEvent e) throws VetoException {
    }

    public void edgeWillBeRemoved(GraphEvent e) throws VetoException {
    }
}
