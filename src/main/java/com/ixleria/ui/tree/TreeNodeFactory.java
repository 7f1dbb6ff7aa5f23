package com.ixleria.ui.tree;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Makes tree nodes for objects, e.g. for the parts of a path in {@link TreeUtils#createPath}, and
 * supplies the children of a node that has not got them yet.
 */
public interface TreeNodeFactory {

	/**
	 * @param obj the user object
	 * @return a new node showing obj
	 */
	public MutableTreeNode getRootNode(Object obj);

	/**
	 * @param node the node whose children are wanted
	 * @return its child nodes, or null when it has none to add
	 */
	public MutableTreeNode[] getChildNodes(TreeNode node);
}
