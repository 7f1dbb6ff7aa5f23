package com.ixleria.designer.platform.diagram.api.graph;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Connection point of a node or an edge; keeps the edges attached to it.
 */
public class Port extends GraphPrimitive implements IPort, Serializable {
    /**
     * Static and mutable, so it is shared by all ports. Changing it affects makeEdgeFor of every
     * Port that does not override defaultEdgeClass.
     */
    public static Class DEFAULT_EDGE_CLASS = Edge.class;
    /**
     * Holds either a node or an edge; the getter for the other kind returns null.
     */
    protected IGraphPrimitive _parent;
    protected List _edges; // List of IEdges with either a source or destination.

    public Port() {
        _edges = new ArrayList();
    }

    public Port(IGraphPrimitive parent) {
        this();
        _parent = parent;
    }

    /**
     * Return the node within which the port is defined.
     */
    public INode getParentNode() {
        if (_parent instanceof INode)
            return (INode) _parent;
        else
            return null;
    }

    public void setParentNode(INode aNode) {
        // Null is ignored here and in setParentEdge. Only setParent can clear the parent.
        if (aNode != null)
            _parent = aNode;
    }

    /**
     * Return the edge within which the port is defined.
     */
    public IEdge getParentEdge() {
        if (_parent instanceof IEdge)
            return (IEdge) _parent;
        else
            return null;
    }

    public void setParentEdge(IEdge anInstance) {
        if (anInstance != null)
            _parent = anInstance;
    }

    public IGraphPrimitive getParent() {
        return _parent;
    }

    public void setParent(IGraphPrimitive anInstance) {
        _parent = anInstance;
    }

    public void addEdge(IEdge anEdge) {
        _edges.add(anEdge);
    }

    public void removeEdge(IEdge anEdge) {
        _edges.remove(anEdge);
    }

    public List getEdges() {
        return _edges;
    }

    public void setEdges(List aList) {
        _edges = aList;
    }

    public void postConnect(IGraphModel model, Object anObject) {
        INode node = this.getParentNode();
        if (node == null)
            return;
        // The other end must be an IPort, or this cast throws. A port not on a node returns before
        // the cast.
        IPort aPort = (IPort) anObject;
        // The other port's node goes in as destination, this port as source and the other port as
        // edge.
        node.postConnect(model, aPort.getParentNode(), this, aPort);
    }

    public void postDisconnect(IGraphModel model, Object anObject) {
        IPort aPort = (IPort) anObject;
        INode node = this.getParentNode();
        if (node != null)
            node.postDisconnect(model, aPort.getParentNode(), this, aPort);
    }

    public Class defaultEdgeClass(IPort toPort) {
        return DEFAULT_EDGE_CLASS;
    }

    /**
     * Create an edge of the default edge class; null if there is no class or
     * it cannot be instantiated.
     */
    public IEdge makeEdgeFor(IPort toPort) {
        Class edgeType = defaultEdgeClass(toPort);
        if (edgeType == null)
            return null;
        try {
            // Needs an accessible no-argument constructor. Access or instantiation failures give
            // null instead of an exception.
            return (IEdge) edgeType.newInstance();
        } catch (IllegalAccessException ex) {
        } catch (InstantiationException ex) {
        }
        return null;
    }

    public void dispose() {
        // Iterating a copy keeps the loop valid even if disposing an edge changes _edges.
        List removeList = new ArrayList();
        // work on a copy of the edges
        removeList.addAll(_edges);
        Iterator it = removeList.listIterator();
        while (it.hasNext()) {
            IEdge edge = (IEdge) it.next();
            if (edge != null)
                edge.dispose();
        }
        // Cleared afterwards whatever the edges did, so a disposed port holds no edges.
        _edges.clear();
        this.firePropertyChange("disposed", false, true);
    }

    public boolean canConnectTo(IGraphModel model, Object anObject) {
        INode node = this.getParentNode();
        // A port that is not on a node accepts any connection.
        if (node == null)
            return true;
        IPort aPort = (IPort) anObject;
        return node.canConnectTo(model, aPort.getParentNode(), anObject, this);
    }
}
