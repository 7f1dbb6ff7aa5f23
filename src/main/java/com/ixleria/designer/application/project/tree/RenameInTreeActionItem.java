package com.ixleria.designer.application.project.tree;

import com.ixleria.core.directory.Lookup;
import com.ixleria.core.mpc.Params;
import com.ixleria.designer.platform.model.api.Folder;
import com.ixleria.ui.tree.TreeUtils;
import com.ixleria.workspace.action.api.ActionItem;
import com.ixleria.workspace.window.api.IWindowManager;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * This action puts an item into edit mode.
 * 
 */

public class RenameInTreeActionItem extends ActionItem {
    
    /**
     * Create edit action.
     */
    public RenameInTreeActionItem() {
    }
        
    
    // ------------------------------------------------------------------------	
    // ActionListener implementation
    // ------------------------------------------------------------------------	
    /**
     * Starts editing the selected node of the project tree, unless it is a
     * root folder.
     */
    public void actionPerformed(ActionEvent e) {
        IWindowManager windowManager = (IWindowManager) Lookup.get("com.ixleria.workspace.window.api.IWindowManager");
        Component c = (Component) e.getSource();
            
        // A popup's user object is a Params holding the tree; a main-menu item has none and acts
        // on the default project tree.
        Params userObject = (Params) getUserObject(c);
        
        ProjectTree projTree = (ProjectTree) (userObject != null ? userObject.get(ProjectTree.class) : Lookup.get(ProjectTree.DEFAULT_PROJECT_TREE));
        if (projTree != null) {
            // With nothing selected the action does nothing.
            TreeNode node = (TreeNode) projTree.getTree().getLastSelectedPathComponent();
            if (node != null) {
                
                Object uo = TreeUtils.getUserObject(node);
                // Root folders are never renamed, matching the cell editor's own rule.
                // startEditingAtPath starts the edit without an event, which the editor requires.
                if (!((uo instanceof Folder) && ((Folder) uo).isSuperFolder()))
                    projTree.getTree().startEditingAtPath(new TreePath(TreeUtils.getPath(node)));
            }
        }
    }
}
