package com.ixleria.designer.platform.diagram.api;

import com.ixleria.designer.platform.diagram.api.graph.IGraphModel;
import com.ixleria.designer.platform.diagram.api.graph.INode;
import com.ixleria.designer.platform.diagram.api.graph.IPort;
import com.ixleria.designer.platform.model.api.ModelElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A base class for model element nodes. It has a single
 * <code>ElementPort</code> that is created on demand.
 */
public class NodeElement extends ModelElement implements INode {
    /**
     * The ID of this node implementation, which is the class name.
     */
    public static String TYPE_ID = NodeElement.class.getName();
    
    /**
     * port and ports are always created together in initPorts and cleared together in dispose, so
     * a null port means the list is null too.
     */
    protected ElementPort port = null;
    protected List ports = null;
    
    /**
     * The null check on port makes repeat calls harmless: an existing port is never replaced. The
     * list always holds exactly one port, at index 0.
     */
    protected void initPorts() {
        if (port == null) {
            port = new ElementPort();
            // The port is linked back to this node before it becomes reachable through the list.
            port.setParentNode(this);
            ports = new ArrayList();
            ports.add(port);
        }
    }
    
    /**
     * Answer a port for this node, creating the ports if needed.
     */
    public IPort getPort(int index) {
        if (port == null) initPorts();
        // Only index 0 exists; any other index makes the list throw IndexOutOfBoundsException.
        return (IPort) ports.get(index);
    }
    
    /**
     * Answers the list of ports, or null if they have not been created yet.
     */
    public List getPorts() {
        // This does not call initPorts, so it answers null until getPort has run once or after
        // dispose.
        return ports;
    }
    
    /**
     * Not supported.
     */
    public void setPorts(List ports) {
        throw new UnsupportedOperationException("setPorts() is not supported on NodeElements");
    }
    
    /**
     * Not supported.
     */
    public void addPort(IPort port) {
        throw new UnsupportedOperationException("addPort() is not supported on NodeElements");
    }
    
    /**
     * Disposes the port and clears the port list. Safe to call more than
     * once.
     */
    public void dispose() {
        if (port != null) port.dispose();
        if (ports != null) ports.clear();
        // Nulling both fields lets a later getPort build a fresh port instead of handing out the
        // disposed one.
        port = null;
        ports = null;
    }
    
    /**
     * <p>Asks if a connection from the receiver over an edge to the given
     * nodes is allowed. Subclasses may override this to add constraints.</p>
     * <p>By default, no restrictions are placed on the connections
     * that can be made.</p>
     * 
     * @see #postConnect
     * @see #postDisconnect
     * 
     * @param graphModel the parent graph model
     * @param edge the edge to potentially add
     * @param sourceNode the source node
     * @param destNode the destination node
     * @return true if allowed, otherwise false
     */
    public boolean canConnectTo(IGraphModel graphModel, Object edge,
                                Object sourceNode, Object destNode) {
        return true;
    }
    
    /**
     * Executed after an edge has been connected to the node. Does nothing
     * by default.
     *
     * @see #canConnectTo
     * @see #postDisconnect
     * 
     * @param graphModel
     * @param edge
     * @param sourceNode
     * @param destNode
     */
    public void postConnect(IGraphModel graphModel, Object edge,
                            Object sourceNode, Object destNode) {
        
    }
    
    /**
     * Executed after an edge has been removed from the node. Does nothing
     * by default.
     *
     * @see #canConnectTo(IGraphModel, Object, Object, Object)
     * @see #postConnect
     * 
     * @param graphModel
     * @param edge
     * @param sourceNode
     * @param destNode
     */
    public void postDisconnect(IGraphModel graphModel, Object edge,
                               Object sourceNode, Object destNode) {
        
    }
}
