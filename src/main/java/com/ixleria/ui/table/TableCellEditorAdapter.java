package com.ixleria.ui.table;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Renders and edits cells whose values are components: the value itself is shown, and while
 * editing it takes the mouse and keys.
 */
public class TableCellEditorAdapter extends AbstractCellEditor implements TableCellEditor, TableCellRenderer {

	/**
	 * The component being edited, or null.
	 */
	protected Component editorComponent;

	/**
	 * @return the value: the cell's component
	 */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		editorComponent = (Component) value;
		return editorComponent;
	}

	/**
	 * @return the value: the cell's component
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
		int column) {
		return (Component) value;
	}

	/**
	 * @return the component being edited, which stays the cell's value
	 */
	public Object getCellEditorValue() {
		return editorComponent;
	}
}
