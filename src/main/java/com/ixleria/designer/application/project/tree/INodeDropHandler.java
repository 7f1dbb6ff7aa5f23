package com.ixleria.designer.application.project.tree;

import java.awt.dnd.DropTargetDropEvent;

import javax.swing.tree.TreePath;

/**
 * Interface that defines an entity that can handle Project Manager tree drag and drop mechanisms (dropping items onto the
 * tree).
 */

public interface INodeDropHandler {

    /**
     * Handles the entity resulting from a drop operation.
     *
     * @param dragObject The source dragged object being processed
     * @param dropPath The TreePath to the node that is the drop target
     * @param dtde The TargetDropEvent that specifies the drop event being processed
     * @return <CODE>true</CODE> if the node is dropped without error, otherwise <CODE>false</CODE> 
     */
    public boolean dropNode(Object dragObject, TreePath dropPath, DropTargetDropEvent dtde);

}
