package com.ixleria.designer.application.project.tree;

import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.ModelElement;
import com.ixleria.designer.platform.model.api.Relationship;
import com.ixleria.designer.platform.model.impl.ModelManagerImpl;
import com.ixleria.designer.platform.model.impl.ModelManager_RelationshipHelper;
import com.ixleria.ui.tree.BaseNode;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreeNode;

/** Nodes are the items in a ProjectTree.
 * 
 * Reverse lookup node defines one kind of relationship in the model - so we can have nodes
 * for A has B, B has A, C has A, A has C, and so on.
 * 
 *
 */
public class ReverseLookupNode extends ElementNode {
    /**
     * Holds one or more relationship keys. A relationship of this entity becomes a child only if
     * its key is in this list.
     */
    protected List reverseLookupKeys = new ArrayList();

    
    public ReverseLookupNode(TreeNode parentNode, IModelEntity userObject, String key) {
        super(parentNode, userObject);
        
        reverseLookupKeys.add(key);
    }
    
    public void addReverseLookupKey(String key) {
        reverseLookupKeys.add(key);
    }
    
    public boolean isLeaf() {
        return (getChildCount() == 0);
    }
    
    /**
     * Ensure the children are initialized
     */
    public void configureChildren() {
        
        if (children == null) {
            children = new ArrayList(); 
        }
        
        List basicChildren = new ArrayList();
        
        ModelManagerImpl modelManager = (ModelManagerImpl) getModelManager();
        ModelManager_RelationshipHelper relationshipHelper = modelManager.getRelationshipHelper();
        
        Relationship r;
        ModelElement parent = null;
        BaseNode child = null;
        BaseNode sub = null;
        
        // Relationships are looked up by this entity's oid. When there are none, the size is 0 and
        // the node ends up with no children.
        List relationships = (List)relationshipHelper.getRelationshipsList().get(((IModelEntity) userObject).getOid());
        int size = (relationships == null) ? 0 : relationships.size();
        
        for (int i = 0; i < size; i++) {
            r = (Relationship) relationships.get(i);
            
            if (this.reverseLookupKeys.contains(r.getKey())) {
                // The child shown is the relationship's parent entity, which is why this is a
                // reverse lookup.
                parent = (ModelElement) modelManager.getEntity(r.getParentId());
    
                // try and find this child in the list of children we need to keep
                child = getChildNodeForUserObject(parent);
                if (child != null) {
                    basicChildren.add(child);
                    
                    sub = null;
                }
                else {
                    basicChildren.add(new ElementNode(this, parent));
                }
            }
        }
        
        
        // The old child list is replaced as a whole and then sorted. Relationships whose keys no
        // longer match therefore drop out, and are shut down.
        children.removeAll(basicChildren);
        shutdownChildren(children);
        children = basicChildren;
        sort();
    }
}
