/*
 * Mirrors the diagram selection into a project tree while switched on. execute toggles the
 * selected flag, registering or removing this object as a diagram selection listener. Each
 * selection event then takes the one selected figure owned by a NodeElement, searches the
 * ProjectTree registered under projectTreeId for the node holding that same object, and scrolls to
 * and selects it. projectTreeId must be set before the first event arrives.
 */
package com.ixleria.designer.application.project.tree;

import com.ixleria.beans.IIdentifiable;
import com.ixleria.beans.ISelectable;
import com.ixleria.core.command.api.ICommand;
import com.ixleria.core.directory.Lookup;
import com.ixleria.designer.platform.diagram.api.IDiagramManager;
import com.ixleria.designer.platform.diagram.api.NodeElement;
import com.ixleria.designer.platform.diagram.api.presentation.Fig;
import com.ixleria.designer.platform.diagram.api.selection.ISelectionListener;
import com.ixleria.designer.platform.diagram.api.selection.SelectionEvent;
import com.ixleria.designer.platform.model.api.ModelElement;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class CmdSynchronizeWithDiagram implements ICommand, ISelectionListener, IIdentifiable, ISelectable{

    protected String projectTreeId = null;
    protected boolean selected = false;
    protected String oid = null;

    protected IDiagramManager diagramManager = (IDiagramManager) Lookup.get("com.ixleria.designer.platform.diagram.api.IDiagramManager");

	/**
	 * Toggle driven only by the selected flag: one call installs the listener, the next removes
	 * it, and so on.
	 */
	public void execute() {
        if (selected) {
            uninstall();
        } else {
            install();    
        }
    }

    public void install() {
        selected = true;
        diagramManager.addSelectionListener(this);    
    }

    public void uninstall() {
        selected = false;
        diagramManager.removeSelectionListener(this); 
    }

    public void selectionHasBeenChanged(SelectionEvent event) {
        ProjectTree projectTree = (ProjectTree) Lookup.get(projectTreeId);

        JTree tree = projectTree.getTree();

        List selections = event.getSelections();
        // A null selection list counts as empty, so the loop is skipped and the tree is left
        // unchanged.
        int selectionCount = (selections == null ? 0 : selections.size());

        Fig fig = null;
        ModelElement modelElement = null;
        // Figures not owned by a NodeElement are skipped, and a second NodeElement-owned figure
        // ends the method with the tree untouched. So one node plus one other figure selects that
        // node, but two nodes select nothing.
        for (int i = 0; i < selectionCount; i++) {
            fig = (Fig) selections.get(i);
            if (! (fig.getOwner() instanceof NodeElement)) {
                continue;
            }
            if (modelElement != null) {
                //Selection has more than one element, so drop out
                return;
            }
            modelElement = (ModelElement) fig.getOwner();
        }
        if (modelElement != null) {
            //we have only the element that wants to be selected
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();

            //find element in JTree
            TreeNode node = findNode(root, modelElement);
            if (node != null) {
                // Builds the path root first by prepending each ancestor while walking up from the
                // found node, since TreePath expects components ordered from root to node.
                List pathList = new ArrayList();
                while (node != null) {
                    pathList.add(0, node);
                    node = node.getParent();
                }
                TreePath path = new TreePath(pathList.toArray());
                tree.scrollPathToVisible(path);
                tree.setSelectionPath(path);
            }
        }
    }

    /**
     * Depth-first, pre-order search that compares user objects by identity rather than equals,
     * returning the first match or null when no node in the subtree holds that instance.
     */
    protected DefaultMutableTreeNode findNode(DefaultMutableTreeNode parentNode, Object userObject) {
        if (parentNode.getUserObject() == userObject) {
            return parentNode;
        }
    
        int childCount = parentNode.getChildCount();
        DefaultMutableTreeNode foundNode = null;
        DefaultMutableTreeNode childNode = null;
        for (int i = 0; i < childCount; i++) {
            childNode = (DefaultMutableTreeNode) parentNode.getChildAt(i);
            foundNode = findNode(childNode, userObject);
            if (foundNode != null) {
                return foundNode;
            }
        }
        return null;
    }    

	public String getProjectTreeId() {
		return projectTreeId;
	}

	public void setProjectTreeId(String projectTreeId) {
		this.projectTreeId = projectTreeId;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Changes only the flag without adding or removing the listener, so the next execute acts on
	 * whatever value is set here.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}    
    
}
