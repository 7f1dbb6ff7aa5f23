/*
 * Presents another table model's rows in sorted order through an index array that maps each view
 * row to a model row, while columns pass straight through. A change to the wrapped model, a new
 * model or a new sort column rebuilds that array and refires a change event, and the header
 * listener turns a click into a sortByColumn call.
 */
package com.ixleria.designer.platform.diagram.api.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * A table model that shows the rows of another model sorted by one column. A click on a column
 * header sorts by that column, ascending; a second click on it, or a shift click, descending.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {

    protected TableModel model;

    /** View row to model row. */
    protected Integer[] indexes = new Integer[0];

    /**
     * -1 means unsorted, so rows appear in model order.
     */
    protected int sortColumn = -1;

    protected boolean ascending = true;

    public TableSorter() {
    }

    public TableSorter(TableModel model) {
        setModel(model);
    }

    public TableModel getModel() {
        return model;
    }

    public void setModel(TableModel model) {
        // Unhooks from the old model first so its events no longer reach this sorter.
        if (this.model != null)
            this.model.removeTableModelListener(this);
        this.model = model;
        if (model != null)
            model.addTableModelListener(this);
        reallocateIndexes();
        fireTableStructureChanged();
    }

    protected void reallocateIndexes() {
        int rows = model == null ? 0 : model.getRowCount();
        indexes = new Integer[rows];
        for (int i = 0; i < rows; i++)
            indexes[i] = Integer.valueOf(i);
        // A sort column the current model lacks, for instance after a model with fewer columns is
        // set, leaves the identity order; Arrays.sort on objects is stable, so equal values keep
        // model order.
        if (sortColumn >= 0 && model != null && sortColumn < model.getColumnCount())
            Arrays.sort(indexes, new RowComparator());
    }

    /**
     * Sorts by the column; the row order of the model is kept among equal values.
     */
    public void sortByColumn(int column, boolean ascending) {
        this.sortColumn = column;
        this.ascending = ascending;
        reallocateIndexes();
        fireTableDataChanged();
    }

    public void tableChanged(TableModelEvent e) {
        reallocateIndexes();
        // Any model change may move rows, so it is passed on as a change to every row, or as a
        // structure change when the model reported one through the header row.
        fireTableChanged(new TableModelEvent(this, TableModelEvent.HEADER_ROW == e.getFirstRow() ? TableModelEvent.HEADER_ROW : 0,
                Integer.MAX_VALUE, TableModelEvent.ALL_COLUMNS));
    }

    /**
     * Makes a click on the table's header sort by the clicked column.
     */
    public void addMouseListenerToHeaderInTable(final JTable table) {
        final JTableHeader header = table.getTableHeader();
        if (header == null)
            return;
        header.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int viewColumn = header.columnAtPoint(e.getPoint());
                // Clicks outside a column and double clicks are ignored.
                if (viewColumn < 0 || e.getClickCount() != 1)
                    return;
                int column = table.convertColumnIndexToModel(viewColumn);
                // A shift click always sorts descending; otherwise a column already sorted
                // ascending turns descending and any other state sorts ascending, so repeated
                // clicks on column 2 alternate ascending, descending, ascending.
                boolean asc = !e.isShiftDown() && !(column == sortColumn && ascending);
                sortByColumn(column, asc);
            }
        });
    }

    protected class RowComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            Object v1 = model.getValueAt(((Integer) o1).intValue(), sortColumn);
            Object v2 = model.getValueAt(((Integer) o2).intValue(), sortColumn);
            int res;
            // Nulls sort first; values of one Comparable class use compareTo; anything else
            // compares by text ignoring case, so Integer 5 against String "10" compares "5" with
            // "10" and puts "10" first.
            if (v1 == null || v2 == null)
                res = v1 == v2 ? 0 : (v1 == null ? -1 : 1);
            else if (v1 instanceof Comparable && v1.getClass() == v2.getClass())
                res = ((Comparable) v1).compareTo(v2);
            else
                res = v1.toString().compareToIgnoreCase(v2.toString());
            return ascending ? res : -res;
        }
    }

    /**
     * Translates a view row to a model row; cell values, editability and setValueAt all go through
     * it.
     */
    protected int modelRow(int row) {
        return indexes[row].intValue();
    }

    public int getRowCount() {
        return indexes.length;
    }

    public int getColumnCount() {
        return model == null ? 0 : model.getColumnCount();
    }

    public String getColumnName(int column) {
        return model.getColumnName(column);
    }

    public Class getColumnClass(int column) {
        return model.getColumnClass(column);
    }

    public boolean isCellEditable(int row, int column) {
        return model.isCellEditable(modelRow(row), column);
    }

    public Object getValueAt(int row, int column) {
        return model.getValueAt(modelRow(row), column);
    }

    public void setValueAt(Object value, int row, int column) {
        model.setValueAt(value, modelRow(row), column);
    }
}
