package com.ixleria.ui.tree;

import javax.swing.tree.TreeModel;

/**
 * A tree model with columns, shown by a {@link JTreeTable}. A column whose class is
 * TreeTableModel.class is the one drawn as the tree.
 */
public interface TreeTableModel extends TreeModel {

	/**
	 * @return the number of columns
	 */
	public int getColumnCount();

	/**
	 * @param column the column index
	 * @return the column's header text
	 */
	public String getColumnName(int column);

	/**
	 * @param column the column index
	 * @return the class of the column's values; TreeTableModel.class for the tree column
	 */
	public Class getColumnClass(int column);

	/**
	 * @param node a node of the tree
	 * @param column the column index
	 * @return the value shown for the node in that column
	 */
	public Object getValueAt(Object node, int column);

	/**
	 * @param node a node of the tree
	 * @param column the column index
	 * @return true when the node's cell in that column can be edited
	 */
	public boolean isCellEditable(Object node, int column);

	/**
	 * Stores an edited value.
	 *
	 * @param value the new value
	 * @param node a node of the tree
	 * @param column the column index
	 */
	public void setValueAt(Object value, Object node, int column);
}
