/*
 * Builds a tree table over an anonymous TreeNodeTreeTableModel, with the tree in column 0 and an
 * editable String in column 1, then edits row 1's second cell through the table's own editor.
 * setValueAt only records the value and the node in stored, so the asserts show that the edited
 * text arrives with the row's node.
 */
package com.ixleria.ui.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;

import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

/**
 * A value edited in a tree table's cell reaches the tree table model with the row's node.
 */
public class JTreeTableTest {

	@Test
	public void editReachesModelWithRowNode() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("out");
		DefaultMutableTreeNode file = new DefaultMutableTreeNode("A.java");
		root.add(file);
		final Object[] stored = new Object[2];
		TreeNodeTreeTableModel model = new TreeNodeTreeTableModel(root, null) {
			public String[] getColumnNames() {
				return new String[] { "File", "Write" };
			}

			public Class[] getColumnClasses() {
				return new Class[] { TreeTableModel.class, String.class };
			}

			public Object getValueAt(Object node, int column) {
				return column == 0 ? node.toString() : "always";
			}

			public void setValueAt(Object value, Object node, int column) {
				stored[0] = value;
				stored[1] = node;
			}

			public boolean isCellEditable(Object node, int column) {
				// Only column 1 accepts edits, so the edit below must target column 1.
				return column == 1;
			}
		};
		JTreeTable table = new JTreeTable(model);
		// Expanding the root at row 0 reveals its child, giving two rows: out at 0 and A.java at
		// 1.
		table.getTree().expandRow(0);
		assertEquals(2, table.getRowCount());

		assertTrue(table.editCellAt(1, 1));
		Component editor = table.getEditorComponent();
		((JTextComponent) editor).setText("never");
		assertTrue(table.getCellEditor().stopCellEditing());

		assertEquals("never", stored[0]);
		assertEquals(file, stored[1]);
	}
}
