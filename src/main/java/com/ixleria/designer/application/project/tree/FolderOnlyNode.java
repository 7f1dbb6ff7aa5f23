package com.ixleria.designer.application.project.tree;

import com.ixleria.core.directory.Lookup;
import com.ixleria.designer.platform.model.api.Folder;
import com.ixleria.workspace.project.api.IProjectManager;

import javax.swing.tree.TreeNode;

/**
 * DesignerNode specialized to display project folder structures and folder contents in a tree. Any model
 * element that is also a <CODE>Folder</CODE> is managed as a subfolder of a <CODE>FolderNode</CODE>. All other
 * model elements are not displayed.
 */
public class FolderOnlyNode extends FolderNode {

    /**
     * Constructs a new FolderOnlyNode with a null user object and no parent.
     *
     */
    public FolderOnlyNode() {
        super();
    }

    /**
     * Constructs a new FolderOnlyNode using the given parent and user object.
     *
     * @param parent    The tree node that will be the parent of this node
     * @param folder    The user object for this node
     */
    public FolderOnlyNode(TreeNode parent, Folder folder) {
        // Uses the folder as both user object and display object.
        super(parent, folder, folder);
    }

    /**
     * Constructs a new FolderOnlyNode using the given parent and folder path.
     *
     * @param parent    The tree node that will be the parent of this node
     * @param folderName    The name of the folder to assign for this node
     */
    public FolderOnlyNode(TreeNode parent, String folderName) {
        // Same path lookup as FolderNode, against the current project.
        this(parent, (Folder)((ViewProjectTreeElements)Lookup.get(
            "com.ixleria.designer.application.project.tree.viewProjectTreeElements")).findElementByPath(folderName, ((IProjectManager)Lookup
            .get("com.ixleria.workspace.project.api.IProjectManager")).getCurrentProject()));
    }

    /**
     * Constructs a new FolderOnlyNode using the given parent and user object.
     *
     * @param parent    The tree node that will be the parent of this node
     * @param folder    The user object for this node
     * @param displayObject The object whose information will be used to describe the node
     */
    public FolderOnlyNode(TreeNode parent, Folder folder, Object displayObject) {
        // super(parent, folder) already sets displayObject to the folder; it is then overwritten
        // with the given one.
        super(parent, folder);
        this.displayObject = displayObject;
    }

    /**
     * Reconfigures the subnodes for this node, specifying that only model elements that are <CODE>Folder</CODE>s
     * should be added as subnodes.
     *
     */
    @Override
    public void configureChildren() {
        // Forced off on every rebuild. An earlier setShowElements(true), including the one
        // createFolderChild applies, therefore has no effect here.
        showElements = false;
        super.configureChildren();
    }

}
