package com.ixleria.designer.platform.diagram.api.graph;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Graph node holding a list of ports.
 */
public class Node extends GraphPrimitive implements INode, Serializable {
    protected List _ports; // List of IPort

    {
        // Runs before any constructor body, so every node starts with an empty, non-null port
        // list.
        _ports = new ArrayList();
    }

    public Node() {
    }

    /**
     * Returns the port IN a node in sequence order.
     */
    public IPort getPort(int index) {
        return (IPort) _ports.get(index);
    }

    /**
     * Return list of port this node contains. These can be used to make edges.
     */
    public List getPorts() {
        // Returns the live list, so changes made by callers go straight into the node.
        return _ports;
    }

    public void setPorts(List value) {
        // Stored without a copy. Passing null makes getPort, addPort and dispose throw.
        _ports = value;
    }

    public void addPort(IPort aPort) {
        _ports.add(aPort);
    }

    /**
     * Dispose all ports, then fire a "disposed" property change.
     */
    public void dispose() {
        // Ports are disposed first, so listeners of the "disposed" change see the ports already
        // disposed.
        Iterator it = _ports.iterator();
        while (it.hasNext()) {
            IPort port = (IPort) it.next();
            port.dispose();
        }
        this.firePropertyChange("disposed", false, true);
    }

    public void postConnect(IGraphModel lModel, Object destination,
            Object source, Object edge) {
    }

    public void postDisconnect(IGraphModel lModel, Object destination,
            Object source, Object edge) {
    }

    public boolean canConnectTo(IGraphModel lModel, Object destination,
            Object source, Object edge) {
        // By default any connection is accepted.
        return true;
    }
}
