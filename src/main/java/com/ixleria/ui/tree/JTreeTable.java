package com.ixleria.ui.tree;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A table whose tree column (the column of class TreeTableModel.class) is drawn by a JTree. Its
 * table model is a {@link TreeTableModelAdapter} over the given TreeTableModel, so the rows are
 * the tree's visible rows. Mouse clicks in the tree column go to the tree, which expands and
 * collapses; the table and tree share one selection.
 */
public class JTreeTable extends JTable {

	/**
	 * The tree that draws the tree column.
	 */
	protected TreeTableCellRenderer tree;

	/**
	 * Constructs the tree table.
	 *
	 * @param treeTableModel the model to show
	 */
	public JTreeTable(TreeTableModel treeTableModel) {
		super();

		tree = new TreeTableCellRenderer(treeTableModel);
		super.setModel(new TreeTableModelAdapter(treeTableModel, tree));

		// One selection for both: the tree follows the table's row selection.
		ListToTreeSelectionModelWrapper selectionWrapper = new ListToTreeSelectionModelWrapper();
		tree.setSelectionModel(selectionWrapper);
		setSelectionModel(selectionWrapper.getListSelectionModel());

		setDefaultRenderer(TreeTableModel.class, tree);
		setDefaultEditor(TreeTableModel.class, new TreeTableCellEditor());

		setShowGrid(false);
		setIntercellSpacing(new Dimension(0, 0));

		if (tree.getRowHeight() < 1) {
			setRowHeight(18);
		}
	}

	/**
	 * @return the tree that draws the tree column
	 */
	public JTree getTree() {
		return tree;
	}

	/**
	 * @param renderer draws the nodes of the tree column
	 */
	public void setTreeCellRenderer(TreeCellRenderer renderer) {
		tree.setCellRenderer(renderer);
	}

	/**
	 * Updates the tree's look together with the table's.
	 */
	public void updateUI() {
		super.updateUI();
		if (tree != null) {
			tree.updateUI();
		}
	}

	/**
	 * The tree column always takes the mouse, so the tree can expand and collapse; it never starts
	 * a real edit.
	 */
	public boolean isCellEditable(int row, int column) {
		if (getColumnClass(column) == TreeTableModel.class) {
			return true;
		}
		return super.isCellEditable(row, column);
	}

	/**
	 * Reports no editing row while the tree column holds the mouse, so the tree is drawn in that
	 * row as usual.
	 */
	public int getEditingRow() {
		return (editingColumn >= 0 && getColumnClass(editingColumn) == TreeTableModel.class) ? -1 : editingRow;
	}

	/**
	 * Keeps the tree's row height equal to the table's.
	 */
	public void setRowHeight(int rowHeight) {
		super.setRowHeight(rowHeight);
		if (tree != null && tree.getRowHeight() != rowHeight) {
			tree.setRowHeight(getRowHeight());
		}
	}

	/**
	 * The tree that renders the tree column: it paints itself shifted so the requested row shows.
	 */
	public class TreeTableCellRenderer extends JTree implements TableCellRenderer {

		/**
		 * The row being painted.
		 */
		protected int visibleRow;

		/**
		 * @param model the tree model
		 */
		public TreeTableCellRenderer(TreeModel model) {
			super(model);
		}

		/**
		 * Takes the table's selection colours for the default node renderer.
		 */
		public void updateUI() {
			super.updateUI();
			TreeCellRenderer tcr = getCellRenderer();
			if (tcr instanceof DefaultTreeCellRenderer) {
				DefaultTreeCellRenderer dtcr = (DefaultTreeCellRenderer) tcr;
				dtcr.setTextSelectionColor(UIManager.getColor("Table.selectionForeground"));
				dtcr.setBackgroundSelectionColor(UIManager.getColor("Table.selectionBackground"));
			}
		}

		/**
		 * Keeps the table's row height equal to the tree's.
		 */
		public void setRowHeight(int rowHeight) {
			if (rowHeight > 0) {
				super.setRowHeight(rowHeight);
				if (JTreeTable.this.getRowHeight() != rowHeight) {
					JTreeTable.this.setRowHeight(getRowHeight());
				}
			}
		}

		/**
		 * The tree is as tall as the table.
		 */
		public void setBounds(int x, int y, int w, int h) {
			super.setBounds(x, 0, w, JTreeTable.this.getHeight());
		}

		/**
		 * Paints the tree shifted up so that the visible row is at the top of the cell.
		 */
		public void paint(Graphics g) {
			g.translate(0, -visibleRow * getRowHeight());
			super.paint(g);
		}

		/**
		 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			visibleRow = row;
			return this;
		}
	}

	/**
	 * The editor of the tree column: it passes mouse events on to the tree and never edits.
	 */
	public class TreeTableCellEditor extends AbstractCellEditor implements TableCellEditor {

		/**
		 * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
		 */
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			return tree;
		}

		/**
		 * @see javax.swing.CellEditor#getCellEditorValue()
		 */
		public Object getCellEditorValue() {
			return null;
		}

		/**
		 * Hands a mouse event to the tree, moved into its coordinates, and refuses to edit.
		 */
		public boolean isCellEditable(EventObject e) {
			if (e instanceof MouseEvent) {
				for (int column = getColumnCount() - 1; column >= 0; column--) {
					if (getColumnClass(column) == TreeTableModel.class) {
						MouseEvent me = (MouseEvent) e;
						MouseEvent treeEvent = new MouseEvent(tree, me.getID(), me.getWhen(), me.getModifiersEx(),
							me.getX() - getCellRect(0, column, true).x, me.getY(), me.getClickCount(), me.isPopupTrigger(),
							me.getButton());
						tree.dispatchEvent(treeEvent);
						break;
					}
				}
			}
			return false;
		}
	}

	/**
	 * A tree selection model whose row selection is the table's list selection model: when the
	 * table's rows are selected, the tree's paths follow.
	 */
	public class ListToTreeSelectionModelWrapper extends DefaultTreeSelectionModel {

		/**
		 * Set while the selection is being copied, to stop it coming back.
		 */
		protected boolean updatingListSelectionModel;

		/**
		 * Constructs the wrapper.
		 */
		public ListToTreeSelectionModelWrapper() {
			super();
			getListSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					updateSelectedPathsFromSelectedRows();
				}
			});
		}

		/**
		 * @return the list selection model the table uses
		 */
		public ListSelectionModel getListSelectionModel() {
			return listSelectionModel;
		}

		/**
		 * Resets the row selection without copying it back to the paths.
		 */
		public void resetRowSelection() {
			if (!updatingListSelectionModel) {
				updatingListSelectionModel = true;
				try {
					super.resetRowSelection();
				} finally {
					updatingListSelectionModel = false;
				}
			}
		}

		/**
		 * Selects the tree paths of the selected table rows.
		 */
		protected void updateSelectedPathsFromSelectedRows() {
			if (!updatingListSelectionModel) {
				updatingListSelectionModel = true;
				try {
					int min = listSelectionModel.getMinSelectionIndex();
					int max = listSelectionModel.getMaxSelectionIndex();
					clearSelection();
					if (min != -1 && max != -1) {
						for (int row = min; row <= max; row++) {
							if (listSelectionModel.isSelectedIndex(row)) {
								TreePath selPath = tree.getPathForRow(row);
								if (selPath != null) {
									addSelectionPath(selPath);
								}
							}
						}
					}
				} finally {
					updatingListSelectionModel = false;
				}
			}
		}
	}
}
