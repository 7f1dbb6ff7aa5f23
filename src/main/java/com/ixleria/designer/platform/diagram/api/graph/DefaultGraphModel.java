package com.ixleria.designer.platform.diagram.api.graph;

import java.util.ArrayList;
import java.util.List;

/**
 * A mutable graph whose nodes and edges live in a primitive list. Every change asks the "will be"
 * listeners first and tells the "has been" listeners after.
 */
public class DefaultGraphModel extends MutableGraphSupport {

    protected IGraphPrimitiveList _netList = new GraphPrimitiveList();

    public DefaultGraphModel() {
    }

    /**
     * A node passes through; anything else gets a new node with one port, holding the object
     * under the property "userObject".
     */
    public INode createNodeFor(Object userObject) {
        if (userObject instanceof INode)
            return (INode) userObject;
        Node node = new Node();
        node.addPort(new Port(node));
        if (userObject != null)
            node.setProperty("userObject", userObject);
        return node;
    }

    public IEdge createEdgeFor(Object userObject) {
        if (userObject instanceof IEdge)
            return (IEdge) userObject;
        Edge edge = new Edge();
        if (userObject != null)
            edge.setProperty("userObject", userObject);
        return edge;
    }

    /**
     * A new port whose parent is the given node or edge, if it is one.
     */
    public IPort createPortFor(Object userObject) {
        if (userObject instanceof IGraphPrimitive && !(userObject instanceof IPort))
            return new Port((IGraphPrimitive) userObject);
        return new Port();
    }

    public List getNodes() {
        return _netList.doGetNodes();
    }

    public List getEdges() {
        return _netList.doGetEdges();
    }

    /**
     * The ports of a node, or the two ends of an edge; null for anything else.
     */
    public List getPorts(Object nodeOrEdge) {
        if (nodeOrEdge instanceof INode)
            return ((INode) nodeOrEdge).getPorts();
        if (nodeOrEdge instanceof IEdge) {
            List ports = new ArrayList();
            IEdge edge = (IEdge) nodeOrEdge;
            if (edge.getSourcePort() != null)
                ports.add(edge.getSourcePort());
            if (edge.getDestPort() != null)
                ports.add(edge.getDestPort());
            return ports;
        }
        return null;
    }

    public IGraphPrimitive getOwner(IPort port) {
        return port.getParent();
    }

    /**
     * The edges of the port that end at it.
     */
    public List getInEdges(IPort port) {
        List res = new ArrayList();
        List edges = port.getEdges();
        for (int i = 0; edges != null && i < edges.size(); i++) {
            IEdge e = (IEdge) edges.get(i);
            if (e.getDestPort() == port)
                res.add(e);
        }
        return res;
    }

    /**
     * The edges of the port that start at it.
     */
    public List getOutEdges(IPort port) {
        List res = new ArrayList();
        List edges = port.getEdges();
        for (int i = 0; edges != null && i < edges.size(); i++) {
            IEdge e = (IEdge) edges.get(i);
            if (e.getSourcePort() == port)
                res.add(e);
        }
        return res;
    }

    public IPort getSourcePort(IEdge edge) {
        return edge.getSourcePort();
    }

    public IPort getDestPort(IEdge edge) {
        return edge.getDestPort();
    }

    /**
     * Adds the node unless a listener vetoes; a node already held is only announced again.
     */
    public boolean addNode(INode node) {
        if (!canAddNode(node))
            return false;
        if (!containsNode(node))
            _netList.doAddNode(node);
        fireNodeHasBeenAdded(node);
        return true;
    }

    /**
     * Removes a held node and the edges at its ports, unless a listener vetoes.
     */
    public boolean removeNode(INode node) {
        if (!containsNode(node) || !canRemoveNode(node))
            return false;
        List ports = node.getPorts();
        for (int i = 0; ports != null && i < ports.size(); i++) {
            List edges = new ArrayList(((IPort) ports.get(i)).getEdges());
            for (int j = 0; j < edges.size(); j++)
                removeEdge((IEdge) edges.get(j));
        }
        _netList.doRemoveNode(node);
        fireNodeHasBeenRemoved(node);
        return true;
    }

    public boolean addEdge(IEdge edge) {
        if (!canAddEdge(edge))
            return false;
        if (!containsEdge(edge))
            _netList.doAddEdge(edge);
        fireEdgeHasBeenAdded(edge);
        return true;
    }

    public boolean removeEdge(IEdge edge) {
        if (!containsEdge(edge) || !canRemoveEdge(edge))
            return false;
        _netList.doRemoveEdge(edge);
        fireEdgeHasBeenRemoved(edge);
        return true;
    }

    /**
     * Adds the edges at the node's ports whose other end is on a node of this graph.
     */
    public void addNodeRelatedEdges(INode node) {
        List ports = node.getPorts();
        for (int i = 0; ports != null && i < ports.size(); i++) {
            IPort port = (IPort) ports.get(i);
            List edges = new ArrayList(port.getEdges());
            for (int j = 0; j < edges.size(); j++) {
                IEdge edge = (IEdge) edges.get(j);
                IPort other = edge.otherEnd(port);
                INode otherNode = other == null ? null : other.getParentNode();
                if (otherNode != null && containsNode(otherNode) && !containsEdge(edge))
                    addEdge(edge);
            }
        }
    }

    /**
     * Two different ports whose nodes, if any, are in this graph.
     */
    public boolean canConnect(IPort source, IPort dest) {
        if (source == null || dest == null || source == dest)
            return false;
        INode s = source.getParentNode();
        INode d = dest.getParentNode();
        return (s == null || containsNode(s)) && (d == null || containsNode(d));
    }

    /**
     * Joins the ports with an edge of the source port's default class and adds it; null if they
     * cannot be joined or a listener refuses the edge.
     */
    public IEdge connect(IPort source, IPort dest) {
        if (!canConnect(source, dest))
            return null;
        IEdge edge = source.makeEdgeFor(dest);
        if (edge == null || !edge.connect(this, source, dest))
            return null;
        if (addEdge(edge))
            return edge;
        // vetoed: unhook it from the ports again
        edge.dispose();
        return null;
    }

    /**
     * The edge may move to any node of this graph that has a port.
     */
    public boolean canChangeConnectedNode(INode fromNode, INode toNode, IEdge edge) {
        return toNode != null && containsNode(toNode) && toNode.getPorts() != null && !toNode.getPorts().isEmpty();
    }

    /**
     * Moves one end of the edge from its port on fromNode to the first port of toNode.
     */
    public void changeConnectedNode(INode fromNode, INode toNode, IEdge edge, boolean isSource) {
        if (!canChangeConnectedNode(fromNode, toNode, edge))
            return;
        IPort oldPort = isSource ? edge.getSourcePort() : edge.getDestPort();
        IPort newPort = toNode.getPort(0);
        if (oldPort != null)
            oldPort.removeEdge(edge);
        newPort.addEdge(edge);
        if (isSource)
            edge.setSourcePort(newPort);
        else
            edge.setDestPort(newPort);
        fireGraphChanged();
    }
}
