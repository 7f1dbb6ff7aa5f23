package com.ixleria.designer.application.project.tree;

import com.ixleria.beans.IIdentifiable;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.resource.api.IResourceManager;
import com.ixleria.designer.platform.model.api.Folder;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.IModelManager;
import com.ixleria.designer.platform.model.api.ModelElement;
import com.ixleria.designer.platform.model.api.RelationshipAttributes;
import com.ixleria.ui.tree.BaseNode;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.window.api.IWindowManager;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;

/**
 * A custom cell renderer for the project tree.
 * 
 */

public class ProjectTreeCellRenderer extends DefaultTreeCellRenderer {
    /**
     * This is the resource key that we use to key on the tree icon of objects.
     * Every object that is to be displayed in a tree must have this register
     * with its type id and a filename of a icon which represents it.
     */
    public static final String TREE_ICON = ".icon";
    
    /**
     * This is the resource key that we use to key on the tree icon of objects
     * in their expanded state. Every object that is to be displayed in a tree
     * must have this register with its type id and a filename of a icon which
     * represents it.
     */
    public static final String EXPANDED_TREE_ICON = ".icon.expanded";

    protected IWindowManager windowManager = null;
    protected IResourceManager resourceManager = null;
    protected Icon closedRootFolderIcon = null;
    protected Icon openRootFolderIcon = null;
    protected Icon closedFolderIcon = null;
    protected Icon openFolderIcon = null;
    protected Icon projectIcon = null;

    // ------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------	
    public ProjectTreeCellRenderer() {
        // The services are resolved first because every icon lookup below goes through
        // resourceManager. All icons are loaded once here and reused for every cell.
        windowManager = (IWindowManager) Lookup.get(
                "com.ixleria.workspace.window.api.IWindowManager");
        resourceManager = (IResourceManager) Lookup.get(
                "com.ixleria.core.resource.api.IResourceManager");
        IModelManager mgr = (IModelManager) Lookup.get(
                "com.ixleria.designer.platform.model.api.IModelManager");

        // look up the appropriate icons for our folders
        closedFolderIcon = resourceManager.getIcon(resourceManager.lookupKey(
                Folder.TYPE_ID, TREE_ICON), mgr);
        // Ordinary folders build their keys from the folder type id plus a suffix. Root folders
        // and projects below use fixed resource keys instead.
        openFolderIcon = resourceManager.getIcon(resourceManager.lookupKey(
                Folder.TYPE_ID, EXPANDED_TREE_ICON), mgr);

        closedRootFolderIcon = resourceManager.getIcon(resourceManager
                .getString("rootFolder.icon"), mgr);
        openRootFolderIcon = resourceManager.getIcon(resourceManager
                .getString("rootFolder.icon.expanded"), mgr);

        projectIcon = resourceManager.getIcon(resourceManager
                .getString("project.icon"), Lookup.get("com.ixleria.workspace.project.api.IProjectManager"));
    }

    // ------------------------------------------------------------------------
    // DefaultTreeCellRenderer implementation
    // ------------------------------------------------------------------------	
    /**
     * Sets the text and the icon for the node, choosing folder, project or
     * resource icons depending on the node's user object.
     */
    public Component getTreeCellRendererComponent(JTree tree, Object value,
            boolean selected, boolean expanded, boolean leaf, int row,
            boolean hasFocus) {
        // The super call runs first so that default text, colours and icon are already set. Any
        // icon chosen below only overrides them.
        super.getTreeCellRendererComponent(tree, value, selected, expanded,
                leaf, row, hasFocus);
        
        Icon icon = null;  // if icon is null at end of method we default to the super's behavior
        
        // if user object not null
        Object uo = getUserObject(value);
        if (uo != null) {
            // The text is set only when there is a user object. Otherwise the text the super call
            // set stays.
            setText(getText(tree, value, selected, expanded, leaf, row, hasFocus));
            if (uo instanceof Folder) {
                if (((Folder) uo).isSuperFolder()) {
                    // Super folders get their own pair of icons. The expanded flag picks open or
                    // closed.
                    icon = expanded ? openRootFolderIcon : closedRootFolderIcon;
                }
                else {
                    icon = expanded ? openFolderIcon : closedFolderIcon;
                }
            }
            else if (uo instanceof IProject) {
                icon = projectIcon; 
            }
            else {
                // Fetch the appropriate icon
                icon = getIcon(tree, value, selected, expanded, leaf, row,
                        hasFocus);
                setIcon(icon);
            }
        }
        
        
        // When no icon was found, a non-leaf node that allows children still gets the plain folder
        // icon. A leaf keeps the icon the super call chose.
        if (icon != null)
            setIcon(icon);
        else if (icon == null && value instanceof TreeNode && ((TreeNode) value).getAllowsChildren()) {
            if (!leaf) {
                if (expanded)
                    setIcon(openFolderIcon);
                else
                    setIcon(closedFolderIcon);
            }
        }
        
        // Return the component
        return this;
    }

    /**
     * Expects a non-null user object. getTreeCellRendererComponent only calls it after checking
     * that. Relationship attributes show their type name rather than toString().
     */
    protected String getText(JTree tree, Object value, boolean selected,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {
        Object userObject = getUserObject(value);
        if (userObject instanceof RelationshipAttributes) {
            return ((RelationshipAttributes) userObject).getType().getTypeName();
        }
        
        return userObject.toString();
    }

    // ------------------------------------------------------------------------
    // Internal methods
    // ------------------------------------------------------------------------		
    protected Icon getIcon(JTree tree, Object value, boolean selected,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // Fetch the key for the correct icon
        String iconKey = getIconKey(tree, value, selected, expanded, leaf, row,
                hasFocus);

        // Fetch the name of the icon from the resource manager
        String resKey = resourceManager.lookupKey(iconKey, TREE_ICON);
        // The icon key is turned into a resource key and then a file name. That name is what
        // getIcon resolves.
        String iconFileName = resourceManager.getString(resKey);

        // Fetch the real icon
        return resourceManager.getIcon(iconFileName, this.getUserObject(value));
    }

    /**
     * Returns null when the user object matches none of the types below. The instanceof order
     * matters: the earlier, more specific types win.
     */
    protected String getIconKey(JTree tree, Object value, boolean selected,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // Fetch the key for the correct icon
        Object uo = getUserObject(value);

        String key = null;
        if (uo instanceof ModelElement) {
            key = ((ModelElement) uo).getResourceKey();
        }
        else if (uo instanceof RelationshipAttributes) {
            key = ((RelationshipAttributes) uo).getTypeId();
            
            // If there is no icon for the relationship itself, use the one of
            // the relationship entity
            if (!resourceManager.containsKey(resourceManager.lookupKey(key, TREE_ICON))) {
                // Recursing with the entity as the value works because getUserObject returns a
                // non-node value unchanged. The entity's own type decides the key.
                key = getIconKey(tree, ((RelationshipAttributes) uo).getRelationshipEntity(), selected, expanded, leaf, row, hasFocus);
            }
        }
        else if (uo instanceof IModelEntity) {
            key = ((IModelEntity) uo).getTypeId();
        }
        else if (uo instanceof IIdentifiable) {
            key = ((IIdentifiable) uo).getOid();
        }

        return key;
    }
    
    
    /**
     * DefaultMutableTreeNode is tested before BaseNode. Any other TreeNode, and any value that is
     * not a node, is returned as the user object itself.
     */
    protected Object getUserObject(Object value) {
        Object ret = value;
        if (value instanceof TreeNode) {
            if (value instanceof DefaultMutableTreeNode) {
                ret = ((DefaultMutableTreeNode) value).getUserObject();
            }
            else if (value instanceof BaseNode) {
                ret = ((BaseNode) value).getUserObject();
            }
        }
            
        
        return ret;
    }
}
