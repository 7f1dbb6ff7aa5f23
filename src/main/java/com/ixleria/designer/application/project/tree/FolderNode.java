package com.ixleria.designer.application.project.tree;

import com.ixleria.core.directory.Lookup;
import com.ixleria.designer.platform.model.api.Folder;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.ModelElement;
import com.ixleria.ui.tree.BaseNode;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreeNode;

/**
 * DesignerNode specialized to display project folder structures and folder contents in tree elements. Any model
 * element that is also a <CODE>Folder</CODE> is managed as a subfolder of a <CODE>FolderNode</CODE>, otherwise
 * all other model elements are created as <CODE>ElementNode</CODE>s.
 */
public class FolderNode extends DesignerNode {
    protected FolderNode thisRef = this;
    protected Object displayObject = null;
    protected boolean showElements = true;

    /**
     * Constructs a new FolderNode with null user object and no parent.
     *
     */
    public FolderNode() {
        this(null, null, null);
    }

    /**
     * Constructs a new FolderNode using the given parent and user object.
     *
     * @param parent    The tree node that will be the parent of this node
     * @param folder    The user object for this node
     */
    public FolderNode(TreeNode parent, Folder folder) {
        this(parent, folder, folder);
    }

    /**
     * Constructs a new FolderNode using the given parent and folder path.
     *
     * @param parent    The tree node that will be the parent of this node
     * @param folderName    The path of the folder to assign for this node
     */
    public FolderNode(TreeNode parent, String folderName) {
        // Resolves the path inside the current project; the lookup result is cast to Folder.
        this(parent, (Folder)((ViewProjectTreeElements)Lookup.get(
            "com.ixleria.designer.application.project.tree.viewProjectTreeElements")).findElementByPath(folderName, getProjectManager().getCurrentProject()));
    }

    /**
     * Constructs a new FolderNode using the given parent and user object.
     *
     * @param parent    The tree node that will be the parent of this node
     * @param folder    The folder which is the parent for this new node
     * @param displayObject The description-related object used to describe this folder
     */
    public FolderNode(TreeNode parent, Folder folder, Object displayObject) {
        super(parent, folder);
        this.displayObject = displayObject;
    }

    /**
     * Gets a String representation for this Folder's visual appearance in a tree.
     *
     * @return  A String representing the node
     */
    public String toString() {
        // displayObject wins over the folder for the label. Children built by createFolderChild
        // have no displayObject and show the folder's own text.
        if (displayObject != null) {
            return displayObject.toString();
        } else if (userObject != null) {
            return userObject.toString();
        } else {
            return "";
        }
    }

    /**
     * Sets the child nodes for this FolderNode parent object.
     */
    protected void configureChildren() {
        if (children == null) {
            children = new ArrayList();
        }

        List entityList = null;
        Object obj = null;
        TreeNode childFolderNode = null;
        List newChildren = new ArrayList();
        // Without a folder, the existing children are kept as they are.
        if (userObject != null) {
            ViewProjectTreeElements entitiesList = (ViewProjectTreeElements)Lookup
            .get("com.ixleria.designer.application.project.tree.viewProjectTreeElements");
            entityList = entitiesList.getElementsInFolder((Folder) userObject);
            int entitySize = entityList == null ? 0 : entityList.size();
            for (int i = 0; i < entitySize; i++) {
                // A node supplied by getChildNodeForUserObject takes precedence. New folder or
                // element nodes are built only when it returns null.
                obj = getChildNodeForUserObject(entityList.get(i));
                if (obj != null) {
                    newChildren.add(obj);
                    obj = null;
                }
                else if (entityList.get(i) instanceof Folder) {
                    // obj is a Folder, create subfolder
                    childFolderNode = createFolderChild((Folder) entityList.get(i));
                    newChildren.add(childFolderNode);

                }
                // obj is a model element in a folder, create in this folder
                else if (showElements) {
                    TreeNode elemNode = createElementChild((ModelElement) entityList
                        .get(i));
                    newChildren.add(elemNode);
                }
            }

            // Replaced wholesale, in the order getElementsInFolder returned; no sort is applied
            // here. Old children not kept are shut down.
            children.removeAll(newChildren);
            shutdownChildren(children);
            children = newChildren;
        }
    }

    /**
     * Factory method to create new sub-nodes for this node that represent folders.
     *
     * @param userObject    The user object to assign for new FolderNode
     */
    protected TreeNode createFolderChild(Folder userObject) {
        FolderNode node = null;
        try {
            // Instantiating getClass() gives subclasses such as FolderOnlyNode children of their
            // own type all the way down. Every subclass therefore needs an accessible no-argument
            // constructor. Fields are then set directly, so no other constructor logic runs.
            node = (FolderNode)this.getClass().newInstance();
            node.parent = this;
            node.userObject = userObject;
            node.setShowElements(showElements);
            // Builds the whole subtree eagerly, recursing through every nested folder.
            node.configureChildren();

        } catch (Exception e) {
            // On failure the stack trace is printed and null is returned, which the caller still
            // adds as a child.
            e.printStackTrace();
        }
        return node;
    }

    /**
     * Factory method to create new sub-nodes for this node that represent model information.
     *
     * @param userObject    The user object to assign for the new node
     */
    protected TreeNode createElementChild(IModelEntity userObject) {
        return new ElementNode(this, userObject);
    }

    public boolean getShowElements() {
        return showElements;
    }

    public void setShowElements(boolean showElements) {
        this.showElements = showElements;
    }

}
