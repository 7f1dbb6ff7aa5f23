package com.ixleria.ui.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Helpers for tree nodes of either kind used in the program: DefaultMutableTreeNode and BaseNode.
 */
public class TreeUtils {

	/**
	 * Gets the user object of a tree node.
	 *
	 * @param node a DefaultMutableTreeNode or BaseNode
	 * @return its user object, or null for anything else
	 */
	public static Object getUserObject(Object node) {
		if (node instanceof DefaultMutableTreeNode) {
			return ((DefaultMutableTreeNode) node).getUserObject();
		} else if (node instanceof BaseNode) {
			return ((BaseNode) node).getUserObject();
		}
		return null;
	}

	/**
	 * Sets the user object of a tree node.
	 *
	 * @param node a DefaultMutableTreeNode or BaseNode; other nodes are left alone
	 * @param userObject the new user object
	 */
	public static void setUserObject(TreeNode node, Object userObject) {
		if (node instanceof DefaultMutableTreeNode) {
			((DefaultMutableTreeNode) node).setUserObject(userObject);
		} else if (node instanceof BaseNode) {
			((BaseNode) node).setUserObject(userObject);
		}
	}

	/**
	 * Gets the nodes from the root down to the given node.
	 *
	 * @param node the last node of the path
	 * @return the path, root first; null for a null node
	 */
	public static TreeNode[] getPath(TreeNode node) {
		if (node == null) {
			return null;
		}
		List path = new ArrayList();
		for (TreeNode n = node; n != null; n = n.getParent()) {
			path.add(0, n);
		}
		return (TreeNode[]) path.toArray(new TreeNode[path.size()]);
	}

	/**
	 * Walks a '/' or '\' separated path down from the root, one child per path part. A child is
	 * matched by its text; a missing one is made by the factory and added at the end.
	 *
	 * @param root the node the path starts at; it must be a MutableTreeNode if nodes are added
	 * @param path the path, e.g. "src/com/"; empty parts are skipped
	 * @param factory makes the missing nodes from their path part
	 * @return the tree path from the root to the node of the last part
	 */
	public static TreePath createPath(TreeNode root, String path, TreeNodeFactory factory) {
		TreePath result = new TreePath(root);
		TreeNode current = root;
		StringTokenizer st = new StringTokenizer(path == null ? "" : path, "/\\");
		while (st.hasMoreTokens()) {
			String part = st.nextToken();
			TreeNode next = null;
			for (int i = 0; i < current.getChildCount() && next == null; i++) {
				if (part.equals(current.getChildAt(i).toString())) {
					next = current.getChildAt(i);
				}
			}
			if (next == null) {
				MutableTreeNode created = factory.getRootNode(part);
				((MutableTreeNode) current).insert(created, current.getChildCount());
				next = created;
			}
			result = result.pathByAddingChild(next);
			current = next;
		}
		return result;
	}
}
