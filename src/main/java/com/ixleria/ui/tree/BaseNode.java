package com.ixleria.ui.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;

/**
 * A tree node that builds its children lazily: the child list stays null until a child is first
 * asked for, and is then filled by {@link #configureChildren()}, which subclasses override.
 * {@link #refresh()} builds the children again; existing children can be reused through
 * {@link #getChildNodeForUserObject(Object)}.
 */
public class BaseNode implements TreeNode {

	/**
	 * The parent node, or null for a root.
	 */
	protected TreeNode parent;

	/**
	 * The object this node shows.
	 */
	protected Object userObject;

	/**
	 * The child nodes; null until they are first built.
	 */
	protected List children;

	/**
	 * Orders the children in {@link #sort()}; null leaves them in the order they were built.
	 */
	protected Comparator comparator;

	/**
	 * Constructs a node.
	 *
	 * @param parent the parent node, or null
	 * @param userObject the object this node shows
	 */
	public BaseNode(TreeNode parent, Object userObject) {
		this.parent = parent;
		this.userObject = userObject;
	}

	/**
	 * @return the object this node shows
	 */
	public Object getUserObject() {
		return userObject;
	}

	/**
	 * @param userObject the object this node shows
	 */
	public void setUserObject(Object userObject) {
		this.userObject = userObject;
	}

	/**
	 * @param parent the new parent node
	 */
	public void setParent(TreeNode parent) {
		this.parent = parent;
	}

	/**
	 * Builds the child list. This base version gives a node with no children; subclasses fill
	 * {@link #children} from their user object.
	 */
	protected void configureChildren() {
		children = new ArrayList();
	}

	/**
	 * Builds the children again through {@link #configureChildren()}. The current children stay in
	 * place while it runs, so it can reuse them.
	 */
	public void refresh() {
		configureChildren();
		if (children == null) {
			children = new ArrayList();
		}
	}

	/**
	 * Builds the children on first use.
	 *
	 * @return the child list, never null
	 */
	protected List getChildren() {
		if (children == null) {
			refresh();
		}
		return children;
	}

	/**
	 * Finds a current child showing the given object, so a rebuild can keep it. The children are
	 * not built by this call.
	 *
	 * @param obj the user object to look for
	 * @return the child node showing obj, or null
	 */
	public BaseNode getChildNodeForUserObject(Object obj) {
		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				Object child = children.get(i);
				if (child instanceof BaseNode) {
					Object uo = ((BaseNode) child).getUserObject();
					if (uo == obj || (uo != null && uo.equals(obj))) {
						return (BaseNode) child;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Shuts down the given nodes and, below them, every child they built.
	 *
	 * @param nodes the nodes to shut down; null is allowed
	 */
	public void shutdownChildren(List nodes) {
		if (nodes == null) {
			return;
		}
		for (int i = 0; i < nodes.size(); i++) {
			if (nodes.get(i) instanceof BaseNode) {
				((BaseNode) nodes.get(i)).shutdown();
			}
		}
	}

	/**
	 * Releases this node's children and detaches it from its parent.
	 */
	public void shutdown() {
		shutdownChildren(children);
		children = null;
		parent = null;
	}

	/**
	 * Sorts the children with {@link #comparator}, when there are children and a comparator.
	 */
	public void sort() {
		if (children != null && comparator != null) {
			Collections.sort(children, comparator);
		}
	}

	/**
	 * @see javax.swing.tree.TreeNode#getChildAt(int)
	 */
	public TreeNode getChildAt(int childIndex) {
		return (TreeNode) getChildren().get(childIndex);
	}

	/**
	 * @see javax.swing.tree.TreeNode#getChildCount()
	 */
	public int getChildCount() {
		return getChildren().size();
	}

	/**
	 * @see javax.swing.tree.TreeNode#getParent()
	 */
	public TreeNode getParent() {
		return parent;
	}

	/**
	 * @see javax.swing.tree.TreeNode#getIndex(javax.swing.tree.TreeNode)
	 */
	public int getIndex(TreeNode node) {
		return getChildren().indexOf(node);
	}

	/**
	 * @see javax.swing.tree.TreeNode#getAllowsChildren()
	 */
	public boolean getAllowsChildren() {
		return true;
	}

	/**
	 * @return true when the node has no children
	 */
	public boolean isLeaf() {
		return getChildCount() == 0;
	}

	/**
	 * @see javax.swing.tree.TreeNode#children()
	 */
	public Enumeration children() {
		return Collections.enumeration(getChildren());
	}

	/**
	 * @return the user object's text, or "" without one
	 */
	public String toString() {
		return userObject == null ? "" : userObject.toString();
	}
}
