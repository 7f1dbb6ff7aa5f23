/*
 * A row-indexed element list: append or insert at a row, read, remove, and move a row up or down.
 */
package com.ixleria.designer.platform.model.api;

public interface IRelatedElementsTableModel {
	
	public void insertElement(Object element);
	
	public void insertElement(Object element, int row);
	
	public Object getElement(int row);
	
	public void removeElement(int row);
	
	public void moveUp(int row);
	
	public void moveDown(int row);

}
