package com.ixleria.designer.application.project.tree;

import com.ixleria.core.directory.Lookup;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.IModelManager;

import javax.swing.tree.TreeNode;

/**
 * BaseNode for generic model element in a Ixleria Designer project tree. This class (and subclasses of
 * this class) are leaf nodes.
 */
public class ElementNode extends DesignerNode {

    /**
     * Constructs a new node using the given parent and user object.
     *
     * @param parent    The tree node that will be the parent of this node
     * @param userObject    The user object for this node
     */
    public ElementNode(TreeNode parent, IModelEntity userObject) {
        super(parent, userObject);
    }

    /**
     * Gets a value indicating whether this node is a leaf or not. Since this class is a leaf node implementation,
     * this method always returns <CODE>true</CODE>.
     * 
     * @return <CODE>true</CODE> 
     */
    public boolean isLeaf() {
        // Always a leaf, whatever children the base class holds.
        return true;
    }

    /**
     * Gets the <CODE>toString()</CODE> value of the node's user object or, if no user object exists for this
     * node, a blank string.
     *
     * @return A String representation of this node's visual display text
     */
    public String toString() {
        // A null user object shows as a blank label rather than throwing.
        if (userObject == null) {
            return "";
        } else {
            return userObject.toString();
        }
    }
    
    /**
     * Gets an instance of the IModelManager for this framework.
     *
     * @return The default implementation of IModelManager
     */
    protected IModelManager getModelManager() {
        // Resolved through Lookup on every call.
        return (IModelManager) Lookup.get("com.ixleria.designer.platform.model.api.IModelManager");
    }

}
