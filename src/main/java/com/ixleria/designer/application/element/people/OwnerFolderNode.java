/*
 * Tree folder node that shows each model entity in its folder as a reverse-lookup node, so what
 * appears under an element is found through the owner and owner-supervisor relationships that
 * point at it. The constructors either take a Folder directly or resolve one from a catalogue path
 * in the current project, and all of them end in the FolderNode constructors.
 */
package com.ixleria.designer.application.element.people;

import com.ixleria.core.directory.Lookup;
import com.ixleria.designer.application.project.tree.FolderNode;
import com.ixleria.designer.application.project.tree.ReverseLookupNode;
import com.ixleria.designer.application.project.tree.ViewProjectTreeElements;
import com.ixleria.designer.platform.model.api.Folder;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.workspace.project.api.IProjectManager;

import javax.swing.tree.TreeNode;

/**
 * Extension of folder node whose element children are reverse lookup
 * nodes over the owner relationships of people/roles/groups
 */
public class OwnerFolderNode extends FolderNode {
    public OwnerFolderNode() {
    }

    public OwnerFolderNode(TreeNode inParent, Folder inFolder) {
        super(inParent, inFolder);
    }

    /**
     * Resolves the catalogue path to a Folder through the project-tree view service, searching the
     * current project from IProjectManager; a found element that is not a Folder fails the cast
     * here.
     */
    public OwnerFolderNode(TreeNode inParent, String inCatalogue, Object inRealParent) {
        this(inParent, (Folder)((ViewProjectTreeElements) Lookup.get(
                "com.ixleria.designer.application.project.tree.viewProjectTreeElements")).findElementByPath(inCatalogue, ((IProjectManager)
                Lookup.get(IProjectManager.class.getName())).getCurrentProject()), inRealParent);
    }

    /**
     * The real parent is passed on to FolderNode with the tree parent and folder.
     */
    public OwnerFolderNode(TreeNode inParent, Folder inFolder, Object inRealParent) {
        super(inParent, inFolder, inRealParent);
    }

    /**
     * These folders contain objects which may be considered in a different way
     * to the actual objects
     */
    protected TreeNode createElementChild(IModelEntity inElement) {
        Object lRealParent = null;

        // Each element child is seeded with the owner relationship key, so it lists entities that
        // name this element as owner.
        ReverseLookupNode node = new ReverseLookupNode(this, inElement,
                "com.ixleria.designer.application.common.form.owner");
        // Adding the owner-supervisor key makes the node cover both keys that ViewOwnedElements
        // registers as relationshipKeys.
        node.addReverseLookupKey("com.ixleria.designer.application.common.form.ownerSupervisor");
        return node;
    }
}
