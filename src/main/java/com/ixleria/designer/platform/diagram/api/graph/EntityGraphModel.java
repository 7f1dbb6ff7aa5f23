/*
 * A graph model whose node and edge list is a view taken from the model manager found through
 * Lookup, and which accepts only nodes and edges that are also model entities.
 */
package com.ixleria.designer.platform.diagram.api.graph;

import com.ixleria.core.directory.Lookup;
import com.ixleria.designer.platform.diagram.impl.graph.EntityGraphPrimitiveList;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.IModelManager;

public class EntityGraphModel extends DefaultGraphModel
{
    protected IModelManager mm;
    public EntityGraphModel()
    {
        mm = (IModelManager) Lookup.get("com.ixleria.designer.platform.model.api.IModelManager");
        // The cast fails at construction if the model manager's view for EntityGraphPrimitiveList.OID is not one.
        _netList = (EntityGraphPrimitiveList) mm.getView(EntityGraphPrimitiveList.OID);
    }
    /**
     * The entity test runs first, so a non-entity never reaches the parent check.
     */
    public boolean canAddNode(INode aNode)
    {
        return (aNode instanceof IModelEntity) && (super.canAddNode(aNode));
    }
    public boolean canAddEdge(IEdge aEdge)
    {
        return (aEdge instanceof IModelEntity) && (super.canAddEdge(aEdge));
    }
}
