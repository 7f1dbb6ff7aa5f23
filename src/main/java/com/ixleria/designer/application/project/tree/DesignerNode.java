package com.ixleria.designer.application.project.tree;

import com.ixleria.core.directory.Lookup;
import com.ixleria.ui.tree.BaseNode;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.IProjectManager;
import com.ixleria.workspace.project.api.IProjectMember;

import java.util.Comparator;

import javax.swing.tree.TreeNode;

/**
 * A BaseNode with specialized functionality for Ixleria Designer project trees.
 */
public class DesignerNode extends BaseNode {
    /**
     * One comparator instance is shared by every DesignerNode.
     */
    protected static Comparator designerNodeComperator = new DesignerNodeComparator();

    /**
     * Constructs a new node using the given parent and user object.
     *
     * @param parent    The tree node that will be the parent of this node
     * @param userObject    The user object for this node
     */
    public DesignerNode(TreeNode parent, Object userObject) {
        super(parent, userObject);
        comparator = designerNodeComperator;
    }

    /**
     * Gets the IProject instance for this node.
     *
     * @return An instance of IProject representing the project to which this node belongs
     */
    protected IProject getProject() {
        // Resolution order: the user object's own project, then the nearest DesignerNode
        // ancestor's project, then the current project from the project manager.
        IProject p = null;

        if (userObject instanceof IProjectMember) {
            p = ((IProjectMember)userObject).getProject();
        } else if (parent instanceof DesignerNode) {
            p = ((DesignerNode)parent).getProject();
        } else {
            p = getProjectManager().getCurrentProject();
        }

        return p;
    }
    
    /**
     * Gets the manager of projects for the current environment.
     *
     * @return An IProjectManager instance
     */
    protected static IProjectManager getProjectManager() {
        // Looked up on every call; nothing is cached.
        return (IProjectManager) Lookup.get("com.ixleria.workspace.project.api.IProjectManager");
    }
}
