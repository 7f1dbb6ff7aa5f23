package com.ixleria.designer.application.project.tree;

import com.ixleria.core.directory.Lookup;
import com.ixleria.designer.platform.model.api.Folder;
import com.ixleria.designer.platform.model.api.ModelElement;
import com.ixleria.ui.tree.BaseNode;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.IProjectManager;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreeNode;

/**
 * DesignerNode specialized to represent an IProject instance in a tree element. This class can recursively
 * determine and display the sub nodes of the folder structure in the IProject (with or without including
 * model elements stored in the folder).
 */
public class ProjectNode extends DesignerNode {
    /**
     * Passed on to every folder child, so the whole tree shows or hides elements consistently.
     */
    protected boolean showElements = true;

    /**
     * Constructs a new ProjectNode with the specified value as to whether or not model elements should be displayed,
     * a default user object and no parent.
     *
     * @param showElements  <CODE>true</CODE> if model elements will be displayed
     */
    public ProjectNode(boolean showElements) {
        this(null, null, showElements);
    }

    /**
     * Constructs a new ProjectNode using the given parent, user object and whether or not model information should
     * be displayed.
     *
     * @param parent    The tree node that will be the parent of this node
     * @param project    The user object for this node
     * @param showElements  <CODE>true</CODE> if model elements will be displayed
     */
    public ProjectNode(TreeNode parent, IProject project, boolean showElements) {
        super(parent, project);
        // Must be set before configureChildren runs below, since the children are built right
        // away.
        this.showElements = showElements;

        // If there is no current project either, the user object stays null and no children are
        // built.
        if (project == null) {
            // without a given project the user object is the current project
            this.userObject = ((IProjectManager)Lookup.get("com.ixleria.workspace.project.api.IProjectManager")).getCurrentProject();
        }

        // The complete tree under the project is built at construction.
        configureChildren();
    }

    /**
     * Gets the String representation of the project user object.
     *
     * @return A String representing the displayed node
     */
    public String toString() {
        if (userObject != null) {
            return userObject.toString();
        } else {
            return "";
        }
    }

    /**
     * Constructs the sub nodes of this node.
     */
    protected void configureChildren () {
        List newChildren = new ArrayList();
        if (userObject != null) {
            ViewProjectTreeElements entitiesList = (ViewProjectTreeElements)Lookup
                .get("com.ixleria.designer.application.project.tree.viewProjectTreeElements");
            // Queries by folder path within this project rather than by Folder instance.
            List entityList = entitiesList.getElementsInFolder("", (IProject)userObject);
            int entitySize = entityList == null ? 0 : entityList.size();
            TreeNode childFolderNode = null;
            BaseNode obj = null;

            for (int i = 0; i < entitySize; i++) {
                obj = getChildNodeForUserObject( entityList.get(i));
                if (obj != null) {
                    newChildren.add(obj);
                    obj = null;
                } else if (entityList.get(i) instanceof Folder) {
                    childFolderNode = createFolderChild((Folder)entityList.get(i));
                    newChildren.add(childFolderNode);
                } else if (showElements) {
                    TreeNode elemNode = createElementChild((ModelElement)entityList.get(i));
                    newChildren.add(elemNode);
                }
            }

            children = newChildren;
            // Sorting happens only after the new child list is in place.
            sort();
        }
    }

    protected TreeNode createFolderChild(Folder folder) {
        FolderNode node = null;
        try {
            // Always a plain FolderNode, whatever the class of this node. Its subtree is built
            // eagerly by configureChildren.
            node = new FolderNode();
            node.setShowElements(this.showElements);
            node.setParent(this);
            node.setUserObject(folder);
            node.configureChildren();
        } catch (Exception e) {
            // On failure null is returned and still added to the children.
            e.printStackTrace();
        }
        return node;
    }

    protected TreeNode createElementChild( ModelElement userObject) {
        return new ElementNode(this, userObject);
    }

    public boolean getShowElements() {
        return showElements;
    }

    public void setShowElements(boolean showElements) {
        this.showElements = showElements;
    }
}
