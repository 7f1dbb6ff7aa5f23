package com.ixleria.designer.platform.diagram.impl.graph;

import com.ixleria.designer.platform.diagram.api.graph.IEdge;
import com.ixleria.designer.platform.diagram.api.graph.IGraphPrimitiveList;
import com.ixleria.designer.platform.diagram.api.graph.INode;
import com.ixleria.designer.platform.model.api.EntityViewAdapter;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.util.ListMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Entity view that holds, per open project, the model entities that are graph nodes and edges,
 * and serves them as the node and edge lists of entity graph models. The lists follow entity add
 * and remove events; the do* methods act on the current project's lists.
 */
public class EntityGraphPrimitiveList extends EntityViewAdapter implements IGraphPrimitiveList
{
    /** The view's oid, under which it is registered with the model manager. */
    public static String OID = "com.ixleria.designer.platform.diagram.impl.graph.b";

    protected static final String NODES = "nodes";
    protected static final String EDGES = "edges";

    public EntityGraphPrimitiveList()
    {
        setOid(OID);
    }

    protected void add(IModelEntity entity)
    {
        if (entity instanceof INode)
            doAdd(getProjectEntities(entity.getProject()), NODES, entity);
        if (entity instanceof IEdge)
            doAdd(getProjectEntities(entity.getProject()), EDGES, entity);
    }

    protected void remove(IModelEntity entity)
    {
        ListMap entities = getProjectEntities(entity.getProject());
        if (entities != null)
        {
            getList(entities, NODES).remove(entity);
            getList(entities, EDGES).remove(entity);
        }
    }

    protected void doAdd(ListMap entities, String key, Object primitive)
    {
        if (entities != null && !getList(entities, key).contains(primitive))
            getList(entities, key).add(primitive);
    }

    protected List getList(ListMap entities, String key)
    {
        // putIfAbsent stores the list itself; ListMap's put would add it as an element.
        entities.putIfAbsent(key, new ArrayList());
        return (List) entities.get(key);
    }

    /**
     * Returns the live list of the current project's nodes, or an empty list when no project is
     * open here.
     */
    public List doGetNodes()
    {
        ListMap entities = getProjectEntities(null);
        return entities == null ? new ArrayList() : getList(entities, NODES);
    }

    public List doGetEdges()
    {
        ListMap entities = getProjectEntities(null);
        return entities == null ? new ArrayList() : getList(entities, EDGES);
    }

    public boolean doAddNode(INode aNode)
    {
        doAdd(getProjectEntities(null), NODES, aNode);
        return true;
    }

    public boolean doRemoveNode(INode aNode)
    {
        doGetNodes().remove(aNode);
        return true;
    }

    public boolean doAddEdge(IEdge aEdge)
    {
        doAdd(getProjectEntities(null), EDGES, aEdge);
        return true;
    }

    public boolean doRemoveEdge(IEdge aEdge)
    {
        doGetEdges().remove(aEdge);
        return true;
    }

    public void doSetNodes(List aNodeList)
    {
        ListMap entities = getProjectEntities(null);
        if (entities != null)
            entities.remove(NODES);
        for (int i = 0; aNodeList != null && i < aNodeList.size(); i++)
            doAdd(entities, NODES, aNodeList.get(i));
    }

    public void doSetEdges(List aEdgeList)
    {
        ListMap entities = getProjectEntities(null);
        if (entities != null)
            entities.remove(EDGES);
        for (int i = 0; aEdgeList != null && i < aEdgeList.size(); i++)
            doAdd(entities, EDGES, aEdgeList.get(i));
    }
}
