package com.ixleria.designer.platform.diagram.api.ui;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * A JTable that supports sorting of the table model columns
 */

public class JSortedTable extends JTable {

  /**
   * This initializer runs only after JTable's constructor returns, so the sorter is null during
   * it.
   */
  TableSorter sorter = new TableSorter();

  /**
   * Explicitly sets the model, then add listener to the table header for sorting.
   */
  public JSortedTable(){
      super();
      // Calls super to bypass the override, which would otherwise make the sorter wrap itself.
      super.setModel(sorter); 
      sorter.addMouseListenerToHeaderInTable(this);
  }

  /**
   * This constructor sets the Table model, after wrapping it to implement 
   * sorting functions.
   */

  public JSortedTable(TableModel model){
        super();
        super.setModel(sorter);
        sorter.setModel(model);
        sorter.addMouseListenerToHeaderInTable(this);
    }

    /**
     * Overrides the setModel method so that, once the sorter exists,
     * the given model is wrapped by it; before that the model is set directly.
     * @param model TableModel
     */

    @Override
    public void setModel(TableModel model) {
      // JTable's constructor calls setModel before the sorter exists.
      if (sorter == null) {
         super.setModel(model);
      } else {
        // The table always sees the sorter, which wraps the given model.
        super.setModel(sorter);
        sorter.setModel(model);
      }
    }

}
