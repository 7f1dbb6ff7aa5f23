package com.ixleria.ui.tree;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A TreeTableModel over a tree of TreeNodes. Subclasses name the columns and give and take the
 * cell values. With a TreeNodeFactory, a mutable node that has no children asks the factory for
 * them the first time its children are counted.
 */
public abstract class TreeNodeTreeTableModel implements TreeTableModel {

	/**
	 * The root node.
	 */
	protected TreeNode root;

	/**
	 * Supplies the children of nodes that have none yet; may be null.
	 */
	protected TreeNodeFactory factory;

	/**
	 * The tree model listeners.
	 */
	protected EventListenerList listenerList = new EventListenerList();

	/**
	 * Constructs the model.
	 *
	 * @param root the root node
	 * @param factory supplies the children of childless mutable nodes; null for none
	 */
	public TreeNodeTreeTableModel(TreeNode root, TreeNodeFactory factory) {
		this.root = root;
		this.factory = factory;
	}

	/**
	 * @return the column header texts, one per column
	 */
	public abstract String[] getColumnNames();

	/**
	 * @return the column value classes, one per column; TreeTableModel.class marks the tree column
	 */
	public abstract Class[] getColumnClasses();

	/**
	 * @see com.ixleria.ui.tree.TreeTableModel#getValueAt(java.lang.Object, int)
	 */
	public abstract Object getValueAt(Object node, int column);

	/**
	 * @see com.ixleria.ui.tree.TreeTableModel#setValueAt(java.lang.Object, java.lang.Object, int)
	 */
	public abstract void setValueAt(Object value, Object node, int column);

	/**
	 * @see com.ixleria.ui.tree.TreeTableModel#isCellEditable(java.lang.Object, int)
	 */
	public abstract boolean isCellEditable(Object node, int column);

	/**
	 * @see com.ixleria.ui.tree.TreeTableModel#getColumnCount()
	 */
	public int getColumnCount() {
		return getColumnNames().length;
	}

	/**
	 * @see com.ixleria.ui.tree.TreeTableModel#getColumnName(int)
	 */
	public String getColumnName(int column) {
		return getColumnNames()[column];
	}

	/**
	 * @see com.ixleria.ui.tree.TreeTableModel#getColumnClass(int)
	 */
	public Class getColumnClass(int column) {
		return getColumnClasses()[column];
	}

	/**
	 * @see javax.swing.tree.TreeModel#getRoot()
	 */
	public Object getRoot() {
		return root;
	}

	/**
	 * @see javax.swing.tree.TreeModel#getChild(java.lang.Object, int)
	 */
	public Object getChild(Object parent, int index) {
		return ((TreeNode) parent).getChildAt(index);
	}

	/**
	 * @see javax.swing.tree.TreeModel#getChildCount(java.lang.Object)
	 */
	public int getChildCount(Object parent) {
		TreeNode node = (TreeNode) parent;
		if (factory != null && node.getChildCount() == 0 && node instanceof MutableTreeNode) {
			MutableTreeNode[] nodes = factory.getChildNodes(node);
			for (int i = 0; nodes != null && i < nodes.length; i++) {
				((MutableTreeNode) node).insert(nodes[i], i);
			}
		}
		return node.getChildCount();
	}

	/**
	 * @see javax.swing.tree.TreeModel#isLeaf(java.lang.Object)
	 */
	public boolean isLeaf(Object node) {
		return getChildCount(node) == 0;
	}

	/**
	 * @see javax.swing.tree.TreeModel#getIndexOfChild(java.lang.Object, java.lang.Object)
	 */
	public int getIndexOfChild(Object parent, Object child) {
		if (parent == null || child == null) {
			return -1;
		}
		return ((TreeNode) parent).getIndex((TreeNode) child);
	}

	/**
	 * Stores an edited tree label as the node's user object and tells the listeners.
	 *
	 * @see javax.swing.tree.TreeModel#valueForPathChanged(javax.swing.tree.TreePath, java.lang.Object)
	 */
	public void valueForPathChanged(TreePath path, Object newValue) {
		TreeNode node = (TreeNode) path.getLastPathComponent();
		TreeUtils.setUserObject(node, newValue);
		TreeNode parent = node.getParent();
		TreeModelEvent e = parent == null
			? new TreeModelEvent(this, path, null, null)
			: new TreeModelEvent(this, path.getParentPath(), new int[] { parent.getIndex(node) }, new Object[] { node });
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			((TreeModelListener) listeners[i + 1]).treeNodesChanged(e);
		}
	}

	/**
	 * @see javax.swing.tree.TreeModel#addTreeModelListener(javax.swing.event.TreeModelListener)
	 */
	public void addTreeModelListener(TreeModelListener l) {
		listenerList.add(TreeModelListener.class, l);
	}

	/**
	 * @see javax.swing.tree.TreeModel#removeTreeModelListener(javax.swing.event.TreeModelListener)
	 */
	public void removeTreeModelListener(TreeModelListener l) {
		listenerList.remove(TreeModelListener.class, l);
	}
}
