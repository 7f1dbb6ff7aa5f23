/*
 * Swing table model over one model entity's relationship list, named by propertyKey. Row 0 is a
 * fixed placeholder row, so table row r maps to list index r-1 throughout, and the row count is
 * the list size plus one. Nothing is cached: each call re-reads the list through
 * getRelationshipList. That list comes from the entity itself or, with reverseLookup, from the
 * model manager's reverse map, sorted. Inserts and removals change the entity's list and then fire
 * table events. moveUp and moveDown are built from a remove, an insert and a reselect.
 */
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

public class RelatedElementsTableModel extends DefaultTableModel implements IRelatedElementsTableModel {
	/**
	 * columnNames, columnKeys, columnClasses and columnEditable are parallel arrays indexed by
	 * column, filled from the overridable getters below.
	 */
	public String[] columnNames = null;
	public String[] columnKeys = null;
	protected Class[] columnClasses = null;
	protected boolean[] columnEditable = null;
	protected IModelEntity myElement = null;
	protected String propertyKey = null;
	/**
	 * Negative means no limit.
	 */
	protected int maxEntries = -1;
	protected JTable table = null;
	protected String tableStereotype = null;
	protected boolean reverseLookup = false;
	
	protected IWindowManager wm = null;
	protected IResourceManager rm = null;
	protected IModelManager mm = null;
	protected Log log = LogFactory.getLog(this.getClass().getName());

	/**
	 * Prefix added to every trace message written by log.
	 */
	protected String memRef = super.toString().replaceFirst(super.toString()+"@", "@");
	
	public RelatedElementsTableModel(JTable table, IModelEntity myElement, String propertyKey, String tableStereotype, int maxEntries, boolean reverseLookup) {
		log("RelatedElementsTableModel("+table+", "+myElement+", "+propertyKey+","+tableStereotype);

		this.reverseLookup = reverseLookup;
		this.table = table;
		this.tableStereotype = tableStereotype;
		this.maxEntries = maxEntries;
		// The column getters run before myElement and propertyKey are assigned, so an override of
		// them sees both as null.
		columnNames = getColumnNames();
		columnKeys = getColumnKeys();
		columnClasses = getColumnClasses();
		columnEditable = getColumnEditable();
		this.myElement = myElement;
		this.propertyKey = propertyKey;
		wm = (IWindowManager)Lookup.get("com.ixleria.workspace.window.api.IWindowManager");
		rm = (IResourceManager)Lookup.get("com.ixleria.core.resource.api.IResourceManager");
		mm = (IModelManager)Lookup.get("com.ixleria.designer.platform.model.api.IModelManager");
	}

	public Class getColumnClass(int c) {
        return columnClasses[c];
    }
	public String getColumnName(int c) {
        return columnNames[c];
    }
	public boolean isCellEditable(int row, int column) {
        // Row 0 is never editable; with the default flags, no cell is editable at all.
        return (row==0) ? false : columnEditable[column];
    }
    public int getRowCount() {
    	List list = this.getRelationshipList();
    	// A null list still yields one row, the placeholder.
    	return (list == null) ? 1 : list.size() + 1;
    }
    public int getColumnCount() {
    	return columnNames == null ? 0 : columnNames.length;
    }
	public void moveUp(int row) {
		// Row 1 is already the first element. For example, row 3 (index 2) is removed, reinserted
		// at row 2 (index 1), and then selected.
		if (row > 1) { 
			IModelEntity element = (IModelEntity)getElement(row);
			int oldPos = this.getRow(element);
			this.removeElement(row);
			this.insertElement(element, row-1);
			this.setSelectedRow(getRow(element));
		}
	}
	/**
	 * Example: with three elements, moving row 3 removes index 2, then rowPos 3 is at least the
	 * new size 2, so the element is appended and stays last.
	 */
	public void moveDown(int row) {
		IModelEntity element = (IModelEntity)getElement(row);
		this.removeElement(row);
		this.insertElement(element, row+1);
		this.setSelectedRow(element);
	}
	public int getRow(Object o) {
		List list = getRelationshipList();
		int row = -1;
		for (int count=0; count < list.size(); count++) {
			// Matching is by identity; the result is the table row (index + 1), or -1 when the
			// object is absent.
			if ( o == list.get(count)) { 
				row =  count+1;
				break;
			}
		}
		return row;
	}
	public void setSelectedRow(Object o) {
		setSelectedRow(getRow(o));
	}
	/**
	 * Clamps the row into 1..list size, so -1 becomes 1. With an empty or null list, the selection
	 * is left alone but the table still scrolls to the requested row.
	 */
	public void setSelectedRow(int row) {
		int pos = row;
		List list = getRelationshipList();
		if (list != null && list.size() > 0) {
			if (pos > list.size()) {
				pos = list.size();
			}
			if (pos < 1 && list.size() >= 1) {
				pos = 1;
			}
			table.getSelectionModel().setSelectionInterval(pos, pos);
		}
		Rectangle r = table.getCellRect(pos, 0, true);
		table.scrollRectToVisible(r);
	}
    public Object getValueAt(int row, int column) {
    	try {

	    	if (row == 0) {
	    		if (column == 1) {
	        		return "Drag items here...";
	        	} else {
	        		return "";
	        	}
        	}

	    	List list = this.getRelationshipList();
	        if (list == null) {
	    		return null;
	    	}
	    	int rowPos = row - 1;
	    	if (rowPos > list.size()) {
	    		return null;
	    	}
	    	IModelEntity entity =  (IModelEntity)list.get(rowPos);
	    	if (entity == null) {
	    		// A null entry in the list is removed from the entity, and an empty cell is shown.
	    		this.removeElement(row);
	    		return "";
	    	}
	    	
	    	if (column == 0) {
	    		// icon
	    		
	        	String entityType= entity instanceof ModelElement ? 
	        								((ModelElement)entity).getResourceKey() :
	        								entity.getTypeId();
	    		String iconKey = rm.lookupKey(entityType, ".icon");
	
	    		return rm.getIcon(iconKey, entity);
	    	} else {
	    		return entity.getProperty(columnKeys[column]);
	    	}
	    	
    	} catch(Exception e) {
    		e.printStackTrace();
    		return "";
    	}
    }
    public void setValueAt(Object aValue, int row, int column) {
    	int rowPos = row - 1;
    	// The value is stored only when it is itself an IModelEntity.
    	if (aValue instanceof IModelEntity) {
    		((IModelEntity)this.getRelationshipList().get(rowPos)).setProperty(columnKeys[column], aValue);
    	}
    }
	public void insertElement(Object obj) {
		insertElement(obj, -1);
	}
	public void insertElement(Object obj, int row) {
		// The limit is checked on the entity's direct list; for example, with maxEntries 2 and two
		// entries already present, the call returns without change.
		if (maxEntries >= 0) {
			List list = myElement.getRelationshipList(propertyKey);
			if (list != null && list.size() >= maxEntries) {
				return;
			}
		}
		// The default row of -1 gives a rowPos of -2, which falls into the append branch.
		int rowPos = row - 1;

		log("insertElement("+obj+", "+rowPos+")");
		log("  - myElement = "+myElement);
		if (obj instanceof IModelEntity) {
			// With no stereotype set, every IModelEntity is accepted.
			boolean ok = this.tableStereotype == null ? true : ((IModelEntity)obj).isStereotype(tableStereotype);
			if (ok) {
				List list = this.getRelationshipList();
				if (list == null || !list.contains(obj)) {
					if (list == null || rowPos >= list.size() || rowPos < 0) {
						myElement.addToRelationshipList(propertyKey, (IModelEntity)obj);
					} else { 
						myElement.addToRelationshipList(propertyKey, rowPos, (IModelEntity)obj);
					}
					this.getRelationshipList();
					fireTableDataChanged();
				}
			}
		}
	}
	public void removeElement(int row) {
		int rowPos = row-1;
		
		log("removeElement("+rowPos+")");
		log("  - myElement = "+myElement);
		List list = this.getRelationshipList();
		// Rows outside the list, including the placeholder row 0, are ignored.
		if (rowPos >= 0 && rowPos < list.size()) {
			myElement.removeFromRelationshipList(propertyKey, rowPos);
			this.getRelationshipList();
			fireTableRowsDeleted(row, row);
		}

		
	}
	public Object getElement(int row) {
		int rowPos = row-1;
		/* since the row passed assumes a "header" row in the table, subtract to get
		 * the 'real' position in the list
		 */
		List list = this.getRelationshipList();
		// Returns null for the placeholder row, for out-of-range rows and when there is no list.
		if (list == null || !(rowPos >= 0 && list.size() > rowPos)) return null;
		return list.get(rowPos);
	}
	public List getRelationshipList() {
		if (myElement == null) {
			return null;
		}
		// Builds a new list on each call by insertion sort: by type id, then by lower-cased name.
		// For example, type ids B then A come out as A, B. A null name compares as "null", and an
		// entity with an equal key goes after the existing ones.
		if (reverseLookup) { 
			Map map = mm.getReverseRelatedEntities(myElement, propertyKey);
			List list = new ArrayList(map.values());
			List sortedList = new ArrayList();
			for (int count = 0; count < list.size(); count++) {
				IModelEntity entity = (IModelEntity)list.get(count);
				
				boolean addedEntity = false;
				for (int sortedCount = 0; sortedCount < sortedList.size(); sortedCount++) {
					IModelEntity compareEntity = (IModelEntity)sortedList.get(sortedCount);
	
					if (compareEntity.getTypeId().compareTo(entity.getTypeId()) > 0) {
						sortedList.add(sortedCount, entity);
						addedEntity = true;
						break;
					} else if (compareEntity.getTypeId().compareTo(entity.getTypeId()) == 0) {
						if ((((String)entity.getProperty(ModelElement.ELEMENT_NAME)) + "").toLowerCase().compareTo(
								 (((String)compareEntity.getProperty(ModelElement.ELEMENT_NAME)) + "").toLowerCase()) 
								 < 0) {
							sortedList.add(sortedCount, entity);
							addedEntity = true;
							break;
						}
					}
				}
				if (!addedEntity) { sortedList.add(entity); }
			}
			return sortedList;
		} else {
			return myElement.getRelationshipList(propertyKey);
		}
	}
	protected String[] getColumnNames() {
        // The empty first name and key belong to the icon column, which getValueAt fills itself.
        return new String [] {"", "Name", "Description" };
	}
	protected String[] getColumnKeys() {

        return new String [] {"", ModelElement.ELEMENT_NAME, ModelElement.ELEMENT_DESCRIPTION };
	}
	protected Class[] getColumnClasses() {
        return new Class [] {Icon.class, String.class, String.class };
	}
    protected boolean[] getColumnEditable() {
        return new boolean[]{false, false, false};
    }
    
	protected void log(Object msg) {
		// Written at trace level only.
		log.trace(memRef+" : "+msg);
	}
}
