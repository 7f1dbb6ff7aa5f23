package com.ixleria.designer.platform.model.api;

import com.ixleria.core.directory.Lookup;
import com.ixleria.core.resource.api.IResourceManager;
import com.ixleria.workspace.window.api.IWindowManager;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Table model over the relationship list that myElement holds under propertyKey. Row 0 is a fixed
 * drop row, so table row n shows list index n-1; for example, table row 3 is list entry 2.
 */
public class RelatedElementsTableModel extends DefaultTableModel 
  implements IRelatedElementsTableModel
{ 
  /**
   *  Names for the columns.
   */
  public String[] columnNames = null;
  
  /**
   *  Keys into the master column hash map for the columns configured by this table model.
   */
  public String[] columnKeys = null;
  
  /**
   *  Classes for the columns.
   */
  protected Class[] columnClasses = null;
  
  /**
   *  Editable ones for the columns.
   */
  protected boolean[] columnEditable = null;

  /**
   *  The element which we are wrapping.
   */
  protected IModelEntity myElement = null;

  /**
   *  Key to retrieve the relationship list from the parent element.
   */
  protected String propertyKey = null;

  /**
   *  Indicates how many objects are allowed to be contained on this selector at max.
   *  A negative number indicates no max is defined.
   */
  protected int maxEntries = -1;


  /**
   *  The JTable to which we are a data model.
   */
  protected JTable table = null;


  /**
   *  A single stereotype which restricts the acceptable types.
   */
  protected String tableStereotype = null;

  /**
   *  When true the rows are the entities that relate to myElement under propertyKey, not the
   *  entities myElement relates to.
   */
  protected boolean reverseLookup = false;
    

  /**
   *  My window manager instance.
   */
  protected IWindowManager wm = null;


  /**
   *  My resource manager instance.
   */
  protected IResourceManager rm = null;
  protected IModelManager mm = null;
  
  protected Log log = LogFactory.getLog(getClass().getName());
  protected String memRef = super.toString().replaceFirst(super.toString() + "@", "@");
  
  /**
   *  Constructor
   */
  public RelatedElementsTableModel(JTable table, IModelEntity selectorElement, String key, String stereotype, int max, boolean reverseLookup)
  {
    super();
    log("RelatedElementsTableModel(" + table + ", " + selectorElement + ", " + key + "," + stereotype);
    this.table = table;
    tableStereotype = stereotype;
    maxEntries = max;
    this.reverseLookup = reverseLookup;

    // These getters are overridable and run inside the constructor, so subclass overrides run
    // before subclass fields are set. They must return constants and not read subclass state.
    columnNames = getColumnNames();
    columnKeys = getColumnKeys();
    columnClasses = getColumnClasses();
    columnEditable = getColumnEditable();
    myElement = selectorElement;
    propertyKey = key;
    // Looked up once per model; rm is needed by getValueAt to resolve the icons in column 0.
    wm = (IWindowManager) Lookup.get("com.ixleria.workspace.window.api.IWindowManager");
    rm = (IResourceManager) Lookup.get("com.ixleria.core.resource.api.IResourceManager");
    mm = (IModelManager) Lookup.get("com.ixleria.designer.platform.model.api.IModelManager");
  }

  /**
   *  Return the Class of the column. Implementation of super.
   */
  public Class getColumnClass(int columnIndex)
  {
    return columnClasses[columnIndex];
  }

  /**
   *  Return the name of the column. Implementation of super.
   */
  public String getColumnName(int columnIndex)
  {
    return columnNames[columnIndex];
  }

  /**
   *  Returns true for rows greater than 0, if the column is editable.<br>
   *  The top row is not editable, it is for drop operations only.
   *  Implementation of super.
   */
  public boolean isCellEditable(int rowIndex, int columnIndex)
  {
    // Row 0 is the drop row and is never editable, whatever columnEditable says.
    if (rowIndex == 0)
    {
      return false;
    }
    else
    {
      return columnEditable[columnIndex];
    }
  }

  /**
   *  Return number of rows. Implementation of super.
   */
  public int getRowCount()
  {
    List rl = getRelationshipList();
    if (rl == null)
    {
      // There is always one row more than the list, so the drop row shows even for a null or empty
      // list.
      return 1;
    }
    else
    {
      return rl.size() + 1;
    }
  }

  /**
   *  Return the number of columns. Implementation of super.
   */
  public int getColumnCount()
  {
    if (columnNames == null)
    {
      return 0;
    }
    else
    {
      return columnNames.length;
    }
  }

  /**
   *  Move this row up.
   */
  public void moveUp(int row)
  {
    // Row 1 is the first element and cannot move above the drop row. The element is removed before
    // it is inserted, because the duplicate and max-entries checks in insertElement would
    // otherwise reject it.
    if (row > 1)
    {
      IModelEntity element = (IModelEntity) getElement(row);
      getRow(element);
      removeElement(row);
      insertElement(element, row - 1);
      setSelectedRow(getRow(element));
    }
  }


  /**
   *  Move this row Down.
   */
  public void moveDown(int row)
  {
    // There is no bounds check. On the last row the insert index falls past the end and the
    // element is appended again. For example, with 3 entries and row 3, the insert index is 3
    // while the size is 2, so it stays last.
    IModelEntity element = (IModelEntity) getElement(row);
    removeElement(row);
    insertElement(element, row + 1);
    setSelectedRow(element);
  }


  /**
   *  Find the row in the Table for the given object.<P>
   *  The object given *must exactly* match the ones which we have.
   *  @param element The element in the list.
   *  @return The table row of the element, -1 if not found.
   */
  public int getRow(Object element)
  {
    // Matches by identity, not equals, and returns a table row (list index + 1).
    List rl = getRelationshipList();
    for (int i=0; i < rl.size(); i++)
    {
      if (element == rl.get(i))
      {
        return i + 1;
      }
    }
    return -1;
  }


  /**
   *  Sets the table selection to the row of the given element.
   */
  public void setSelectedRow(Object element)
  {
    setSelectedRow(getRow(element));
  }


  /**
   *  Sets the given row as selected and scrolls it into view.
   */
  public void setSelectedRow(int row)
  {
    // Clamps the row into 1..size, so the -1 from an unmatched getRow selects the first element.
    // The scroll still runs when the list is empty.
    List rl = getRelationshipList();
    if (rl != null && rl.size() > 0)
    {
      if (row > rl.size())
      {
        row = rl.size();
      }
      if (row < 1 && rl.size() >= 1)
      {
        row = 1;
      }

      // Select the row.
      table.getSelectionModel().setSelectionInterval(row, row);
    }
    Rectangle r = table.getCellRect(row , 0, true);
    table.scrollRectToVisible(r);
  }

  /**
   *  Return the object which occupies the given entry in the table.
   *  Implementation of super.
   */
  public Object getValueAt(int row, int column)
  {
    try
    {
      // The drop row shows its hint text in the Name column and blanks elsewhere.
      if (row == 0)
      {
        if (column == 1)
        {
          return "Drag items here...";
        }
        else
        {
          return "";
        }
      }
      else
      {
        List rl = getRelationshipList();
        if (rl == null)
        {
          return null;
        }
        int trow = row-1;
        if (trow > rl.size())
        {
          return null;
        }

        Object obj = rl.get(trow);
        // A null entry is removed from the relationship while the cell is being read, which fires
        // a row deletion.
        if (obj == null)
        {
          removeElement(row);
          return "";
        }

        if (column == 0)
        { // Get the icon.
          // ModelElement instances use their resource key and other entities use their type id.
          // The result is then resolved with the ".icon" suffix.
          String lkey = (obj instanceof ModelElement) ? (((ModelElement) obj).getResourceKey()) : (((IModelEntity) obj).getTypeId());
          lkey = rm.lookupKey(lkey, ".icon");
          Object icon = rm.getIcon(lkey, (IModelEntity) obj);
          return icon;
        }
        else
        {
          IModelEntity entity = (IModelEntity) obj;
          String cKey = columnKeys[column];
          Object val = entity.getProperty(cKey);
          return val;
        }
      }
    }
    catch (Exception ex)
    {
      // Any failure while reading a cell shows as an empty cell, after the trace is printed.
      ex.printStackTrace();
      return "";
    }
  }

  /**
   *  Set the value at the given coordinates.
   *  Implementation of super.
   */
  public void setValueAt(Object obj, int row, int column)
  {
    // Converts the table row to a list index; values that are not IModelEntity are ignored.
    row = row - 1;
    if (obj instanceof IModelEntity)
    {
      String key = columnKeys[column];
    
      IModelEntity element = (IModelEntity) getRelationshipList().get(row);
      element.setProperty(key, obj);
    }
  }

  /**
   *  Insert the given object at the last position in the table.
   *  @param element       The object to insert.
   */
  public void insertElement(Object element)
  {
    insertElement(element, -1);
  }

  /**
   *  Insert the given object at the indicated position in the table.
   *  @param element       The object to insert.
   *  @param row           The row-entry at which the object should be inserted into our list.
   *                       A negative value indicates inserting at the last position.
   */
  public void insertElement(Object element, int row)
  {
    // Check the max contraint.
    if (maxEntries >= 0)
    {
      // A full list makes the insert return silently, with no event fired.
      List l = myElement.getRelationshipList(propertyKey);
      if (l != null)
      {
        if (l.size() >= maxEntries)
        {
          return;
        }
      }
    }

    // Change row from Table to a list index.
    row--;

    log("insertElement(" + element + ", " + row + ")");
    log("  - myElement = " + myElement);
    // Only entities are accepted, and only those carrying tableStereotype when one is set.
    if (element instanceof IModelEntity &&
        (tableStereotype == null || ((IModelEntity) element).isStereotype(tableStereotype)))
    {
      List rl = getRelationshipList();
      // Don't allow duplicate entries.
      if (rl == null || !rl.contains(element))
      {
        // An index outside the list appends instead of failing.
        if (rl != null && row < rl.size() && row >= 0)
        {
          myElement.addToRelationshipList(propertyKey, row, (IModelEntity) element);
        } 
        else
        {
          myElement.addToRelationshipList(propertyKey, (IModelEntity) element);
        }

        rl = getRelationshipList();
        // Full refresh, because an insert in the middle shifts every later row.
        fireTableDataChanged();
      }
    }
  }

  /**
   *  Remove the object associated with the selected row.
   *  @param row           The row-entry from which the element should be removed.
   */
  public void removeElement(int row)
  {
    // Change row from Table to a list index.
    row--;

    log("removeElement(" + row + ")");
    log("  - myElement = " + myElement);
    List rl = getRelationshipList();
    // A row outside the list is ignored.
    if (row >= 0 && row < rl.size())
    {
      myElement.removeFromRelationshipList(propertyKey, row);
      rl = getRelationshipList();
      fireTableRowsDeleted(row + 1, row + 1);
    }
  }

  /**
   *  Return the element which occupies the given row in the table.
   */
  public Object getElement(int row)
  {
    // Row 0 and out-of-range rows return null.
    row--;
    List rl = getRelationshipList();
    if (rl == null ||
        row < 0 ||
        rl.size() <= row)
    {
      return null;
    }
    else
    {
      return rl.get(row);
    }
  }

  /**
   *  Return the list of elements which we are wrapping. <br>
   *  May return null.
   */
  public List getRelationshipList()
  {
    if (myElement == null)
    {
      return null;
    }
    // Reverse mode rebuilds the list on every call, sorted by type id, then by case-insensitive
    // name. Equal keys keep their map order.
    if (reverseLookup)
    {
      Map map = mm.getReverseRelatedEntities(myElement, propertyKey);
      List list = new ArrayList(map.values());
      List sortedList = new ArrayList();
      for (int count = 0; count < list.size(); count++)
      {
        IModelEntity entity = (IModelEntity)list.get(count);
        boolean addedEntity = false;
        for (int sortedCount = 0; sortedCount < sortedList.size(); sortedCount++)
        {
          IModelEntity compareEntity = (IModelEntity)sortedList.get(sortedCount);
          if (compareEntity.getTypeId().compareTo(entity.getTypeId()) > 0)
          {
            sortedList.add(sortedCount, entity);
            addedEntity = true;
            break;
          }
          else if (compareEntity.getTypeId().compareTo(entity.getTypeId()) == 0)
          {
            // A null name concatenates to "null" and sorts under that text.
            if ((((String)entity.getProperty(ModelElement.ELEMENT_NAME)) + "").toLowerCase().compareTo(
                (((String)compareEntity.getProperty(ModelElement.ELEMENT_NAME)) + "").toLowerCase()) < 0)
            {
              sortedList.add(sortedCount, entity);
              addedEntity = true;
              break;
            }
          }
        }
        if (!addedEntity) { sortedList.add(entity); }
      }
      return sortedList;
    }
    return myElement.getRelationshipList(propertyKey);
  }

  /**
   *  Return an array of all names for the columns of this table.<P>
   *  The 0'th position is reserved for the Icon and has an empty name.
   */
  protected String[] getColumnNames()
  {
    // Names, keys, classes and editable flags are matched by position, so overrides must keep all
    // four arrays the same length. Column 0 is the icon, and its key is never read.
    return new String[]{"", "Name", "Description"};
  }


  /**
   *  Return an array of keys, one for each column.
   */
  protected String[] getColumnKeys()
  {
    return new String[]{"", ModelElement.ELEMENT_NAME, ModelElement.ELEMENT_DESCRIPTION};
  }


  /**
   *  Return an array of all classes for the values in the columns of this table.
   */
  protected Class[] getColumnClasses()
  {
    return new Class[]{Icon.class, String.class, String.class};
  }


  /**
   *  Returns the list of editable values for each of the columns.
   */
  protected boolean[] getColumnEditable()
  {
    return new boolean[]{false, false, false};
  }

  protected void log(Object obj) {
    // Trace level only; memRef tells apart the log lines of different instances.
    log.trace(memRef + " : " + obj);
  }
}
