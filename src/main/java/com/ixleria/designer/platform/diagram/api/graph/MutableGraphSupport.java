/*
 * Base for mutable graph models that keeps a set of graph listeners and broadcasts node, edge and
 * whole-graph change events to them through NotificationSupport. The canAdd and canRemove checks
 * fire the matching "will be" event and treat a result of -1 as a veto, so listeners can refuse a
 * change before it is made. Membership queries rely on getNodes, getEdges and getPorts supplied by
 * the concrete model. The typed connect and canConnect forms fall back to their two-port forms.
 * Dragging and reattaching edges are refused unless a subclass overrides them.
 */
package com.ixleria.designer.platform.diagram.api.graph;

import com.ixleria.core.application.api.NotificationSupport;
import com.ixleria.core.application.api.Notifier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class MutableGraphSupport implements IMutableGraphModel, Serializable {
    /**
     * Listener list, null until a listener is added or setGraphListeners runs; every fire method
     * returns 0 while it is null. addGraphModelListener and setGraphListeners both skip entries
     * already present by equals.
     */
    protected List _graphListeners;

    /**
     * Returns the field itself, not a copy, so edits to the returned list change who is notified.
     */
    public List getGraphListeners() {
        return _graphListeners;
    }

    public void setGraphListeners(List newGraphListeners) {
        // Always builds a new list, so a null argument leaves an empty but non-null list.
        // Duplicates are dropped and first order is kept, e.g. [a, b, a] becomes [a, b].
        _graphListeners = new ArrayList();
        int size = newGraphListeners == null ? 0 : newGraphListeners.size();
        Object lis = null;
        for (int i = 0; i < size; i++) {
            lis = newGraphListeners.get(i);
            if (!_graphListeners.contains(lis))
                _graphListeners.add(lis);
        }
    }

    /**
     * Any result other than -1 allows the add, including the 0 returned when there is no listener
     * list.
     */
    public boolean canAddNode(INode node) {
        return (fireNodeWillBeAdded(node) != -1);
    }

    public boolean canRemoveNode(INode node) {
        return (fireNodeWillBeRemoved(node) != -1);
    }

    public boolean canAddEdge(IEdge edge) {
        return (fireEdgeWillBeAdded(edge) != -1);
    }

    public boolean canRemoveEdge(IEdge edge) {
        return (fireEdgeWillBeRemoved(edge) != -1);
    }

    /**
     * Dragging a node is refused by default; a subclass must override this and dragNode to allow
     * it.
     */
    public boolean canDragNode(INode node) {
        return false;
    }

    public boolean dragNode(INode node) {
        return false;
    }

    /**
     * Moving an edge end to another node is refused, and changeConnectedNode below does nothing.
     */
    public boolean canChangeConnectedNode(INode fromNode, INode toNode,
            IEdge edge) {
        return false;
    }

    /**
     * The edge type is ignored; the check is delegated to the two-port form.
     */
    public boolean canConnect(IPort fromP, IPort toP, Class edgeType) {
        return this.canConnect(fromP, toP);
    }

    public void changeConnectedNode(INode edge, Object from, Object to,
            boolean fromStart) {
        return;
    }

    /**
     * Connect two ports. The edge type is ignored; the connection is
     * delegated to the two-port form.
     */
    public IEdge connect(IPort fromP, IPort toP, Class edgeType) {
        return this.connect(fromP, toP);
    }

    /**
     * Test if node is in this graph.
     */
    public boolean containsNode(INode node) {
        // getNodes must not return null here; containsNodePort is the variant that tolerates a
        // null list.
        return this.getNodes().contains(node);
    }

    /**
     * Does edge exist.
     */
    public boolean containsEdge(IEdge edge) {
        return this.getEdges().contains(edge);
    }

    /**
     * Test if port is in a node of this list.
     */
    public boolean containsNodePort(IPort port) {
        // Asks getPorts for each node and stops at the first node whose port list holds the port;
        // nodes with a null port list are skipped.
        List nodes = this.getNodes();
        if (nodes == null)
            return false;
        Iterator it = nodes.iterator();
        while (it.hasNext()) {
            Object node = it.next();
            List list = this.getPorts(node);
            if (list == null)
                continue;
            if (list.contains(port))
                return true;
        }
        return false;
    }

    /**
     * Test if port is in an edge of this list.
     */
    public boolean containsEdgePort(IPort port) {
        // Same search as containsNodePort but over the edges, asking getPorts of each edge; the
        // local named nodes holds edges here.
        List nodes = this.getEdges();
        if (nodes == null)
            return false;
        Iterator it = nodes.iterator();
        while (it.hasNext()) {
            Object node = it.next();
            List list = this.getPorts(node);
            if (list == null)
                continue;
            if (list.contains(port))
                return true;
        }
        return false;
    }

    /**
     * Test if port is found by either containsNodePort or containsEdgePort.
     */
    public boolean containsPort(IPort port) {
        // Node ports are searched first; edges are searched only when no node holds the port.
        return (this.containsNodePort(port) || this.containsEdgePort(port));
    }

    public void addGraphModelListener(IGraphModelListener glis) {
        // The list is created lazily on the first registration; a listener already present by
        // equals is not added again.
        if (_graphListeners == null)
            _graphListeners = new ArrayList();
        if (!_graphListeners.contains(glis))
            _graphListeners.add(glis);
    }

    public void removeGraphModelListener(IGraphModelListener glis) {
        // Removing when there is no list, or removing a listener that is not registered, is a
        // no-op.
        if (_graphListeners == null)
            return;
        _graphListeners.remove(glis);
    }

    ///////////////////////////////////////////////////////////
    // listener notifications
    public int fireNodeWillBeAdded(INode node) {
        // Returns 0 with no listener list, which canAddNode reads as permission; otherwise the
        // result of notifyListeners is passed back so that -1 can act as a veto.
        if (_graphListeners == null)
            return 0;
        // One event is built per call and shared by every listener; it is final so the anonymous
        // Notifier can capture it.
        final GraphEvent event = new GraphEvent(this, node);
        int result = NotificationSupport.notifyListeners(new Notifier() {
            public void notify(Object client) throws Exception {
                // Null entries in the list are skipped; every other entry is cast to
                // IGraphModelListener.
                if (client != null)
                    ((IGraphModelListener) client).nodeWillBeAdded(event);
            }
        }, _graphListeners, new Object[0]);
        return result;
    }

    /**
     * Same dispatch as fireNodeWillBeAdded but calls nodeHasBeenAdded; no can-check reads its
     * result.
     */
    public int fireNodeHasBeenAdded(INode node) {
        if (_graphListeners == null)
            return 0;
        final GraphEvent event = new GraphEvent(this, node);
        int result = NotificationSupport.notifyListeners(new Notifier() {
            public void notify(Object client) throws Exception {
                if (client != null)
                    ((IGraphModelListener) client).nodeHasBeenAdded(event);
            }
        }, _graphListeners, new Object[0]);
        return result;
    }

    /**
     * Its result backs canRemoveNode, where -1 refuses the removal.
     */
    public int fireNodeWillBeRemoved(INode node) {
        if (_graphListeners == null)
            return 0;
        final GraphEvent event = new GraphEvent(this, node);
        int result = NotificationSupport.notifyListeners(new Notifier() {
            public void notify(Object client) throws Exception {
                if (client != null)
                    ((IGraphModelListener) client).nodeWillBeRemoved(event);
            }
        }, _graphListeners, new Object[0]);
        return result;
    }

    public int fireNodeHasBeenRemoved(INode node) {
        if (_graphListeners == null)
            return 0;
        final GraphEvent event = new GraphEvent(this, node);
        int result = NotificationSupport.notifyListeners(new Notifier() {
            public void notify(Object client) throws Exception {
                if (client != null)
                    ((IGraphModelListener) client).nodeHasBeenRemoved(event);
            }
        }, _graphListeners, new Object[0]);
        return result;
    }

    /**
     * Its result backs canAddEdge, where -1 refuses the edge.
     */
    public int fireEdgeWillBeAdded(IEdge edge) {
        if (_graphListeners == null)
            return 0;
        final GraphEvent event = new GraphEvent(this, edge);
        int result = NotificationSupport.notifyListeners(new Notifier() {
            public void notify(Object client) throws Exception {
                if (client != null)
                    ((IGraphModelListener) client).edgeWillBeAdded(event);
            }
        }, _graphListeners, new Object[0]);
        return result;
    }

    public int fireEdgeHasBeenAdded(IEdge edge) {
        if (_graphListeners == null)
            return 0;
        final GraphEvent event = new GraphEvent(this, edge);
        int result = NotificationSupport.notifyListeners(new Notifier() {
            public void notify(Object client) throws Exception {
                if (client != null)
                    ((IGraphModelListener) client).edgeHasBeenAdded(event);
            }
        }, _graphListeners, new Object[0]);
        return result;
    }

    /**
     * Its result backs canRemoveEdge, where -1 keeps the edge.
     */
    public int fireEdgeWillBeRemoved(IEdge edge) {
        if (_graphListeners == null)
            return 0;
        final GraphEvent event = new GraphEvent(this, edge);
        int result = NotificationSupport.notifyListeners(new Notifier() {
            public void notify(Object client) throws Exception {
                if (client != null)
                    ((IGraphModelListener) client).edgeWillBeRemoved(event);
            }
        }, _graphListeners, new Object[0]);
        return result;
    }

    public int fireEdgeHasBeenRemoved(IEdge edge) {
        if (_graphListeners == null)
            return 0;
        final GraphEvent event = new GraphEvent(this, edge);
        int result = NotificationSupport.notifyListeners(new Notifier() {
            public void notify(Object client) throws Exception {
                if (client != null)
                    ((IGraphModelListener) client).edgeHasBeenRemoved(event);
            }
        }, _graphListeners, new Object[0]);
        return result;
    }

    /**
     * The event is built with only the model as source, carrying no node or edge.
     */
    public int fireGraphChanged() {
        if (_graphListeners == null)
            return 0;
        final GraphEvent event = new GraphEvent(this);
        int result = NotificationSupport.notifyListeners(new Notifier() {
            public void notify(Object client) throws Exception {
                if (client != null)
                    ((IGraphModelListener) client).graphChanged(event);
            }
        }, _graphListeners, new Object[0]);
        return result;
    }
}
