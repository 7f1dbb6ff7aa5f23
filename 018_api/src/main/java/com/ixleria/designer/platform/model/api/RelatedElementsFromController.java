/*
 * Shows and edits the related elements of a form's model entity in one table per form view. On
 * startup, each view that has a table under RELATED_ELEMETNS_TABLE gets its own
 * RelatedElementsTableModel, drop targets and a double-click edit hook. The model entity is the
 * first of getModels(), and the list is chosen by the RELATIONSHIP_LIST_KEY property. One shared
 * change listener is attached to every entity in that list so all tables repaint when a related
 * entity changes. It is re-attached when the list property changes and detached at shutdown. The
 * new, edit, move and remove handlers act on each view's selected row through findModel.
 * maxEntries and reverseLookup are copied into each model when it is built, so they must be set
 * before startup.
 */
package com.ixleria.designer.platform.model.api;

import com.ixleria.core.command.api.CommandException;
import com.ixleria.core.command.api.ICommandManager;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.mpc.Params;
import com.ixleria.designer.platform.editor.api.EM;
import com.ixleria.designer.platform.form.api.IFormView;
import com.ixleria.ui.tree.TreeTableModelAdapter;
import com.ixleria.ui.util.UIUtils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class RelatedElementsFromController extends ElementFormController {
	public static final String RELATED_ELEMETNS_TABLE = "relatedElementsTable";
	public static final String RELATED_ELEMETNS_SCROLL_PANE = "relatedElementsScrollPane";
    public static final String RELATIONSHIP_LIST_KEY = "relationshipListKey";
	public static final String TABLE_STEREOTYPE = "tableStereotype";
	/**
	 * Created lazily by getEntityChangeListener; the same instance is attached to every related
	 * entity, so it can be detached with a single reference.
	 */
	public IEntityChangeListener elementChangeListener = null;
	public String entityTypeId = null;
	public String newCommandId = null;
	/**
	 * Negative means unlimited; the table models only enforce it when it is zero or more.
	 */
	public int maxEntries = -1;
	/**
	 * Filled by configureTable in view order, in step with tableModels; views without the table
	 * component add nothing to either list.
	 */
	public List tables = new ArrayList();
	public List tableModels = new ArrayList();
	public boolean reverseLookup = false;
	/**
	 * Entities that currently hold elementChangeListener, kept so they can be detached even after
	 * the relationship list has changed.
	 */
	private List registeredEntities = new ArrayList();


	public boolean startup() {

		// Tables are only wired up when the superclass startup succeeds; otherwise false is
		// returned and nothing is configured.
		if (super.startup()) {
			
			if (views.size() > 0 ) {
				JTable table = null;
				RelatedElementsDropTargetListener dtl = null;
				for (int count=0; count < views.size(); count++) {
					IFormView view = (IFormView)views.get(count);
					table = (JTable)view.getComponents().get(RELATED_ELEMETNS_TABLE);
					if (table != null) { 
						tables.add(table);
						configureTable(view, table);
					}
				}
			}
			// The listener must exist before updateRelatedElementChangeListeners runs, because
			// that method attaches this exact reference to each related entity.
			elementChangeListener = getEntityChangeListener();
			updateRelatedElementChangeListeners();
			return true;

		}
		return false;
	}
	/**
	 * The returned adapter ignores which property changed and repaints every table, so a rename of
	 * a related entity shows without rebuilding any model.
	 */
	protected IEntityChangeListener getEntityChangeListener() {
		if (elementChangeListener == null) { 
			elementChangeListener = new EntityChangeAdapter() {
				public void propertyChange(PropertyChangeEvent evt) {
					for (int count=0; count < tables.size(); count++) {
						((JTable)tables.get(count)).repaint();
					}
				}
			};
		}
		return elementChangeListener;
	}
	protected void configureTable(IFormView view, JTable table) {
		table.getTableHeader().setReorderingAllowed(false);
		
		// The scroll pane is looked up alongside the table and must be present, because it
		// receives a drop target below.
		JScrollPane scrollPane = (JScrollPane)view.getComponents().get(RELATED_ELEMETNS_SCROLL_PANE);
		RelatedElementsTableModel tableModel = new RelatedElementsTableModel(table, 
																			 getModelEntity(), 
																			 (String)getProperty(RELATIONSHIP_LIST_KEY), 
																			 (String)getProperty(TABLE_STEREOTYPE),
																			 maxEntries,
																			 reverseLookup);
		tableModels.add(tableModel);

		// The model is installed before column 0 is sized, because the table builds its columns
		// from the model's three columns.
		table.setModel(tableModel);
		table.setRowHeight(22);
		table.setFont(new Font("Dialog", Font.PLAIN, 11));
		
		// Set the header size
		table.getTableHeader().setPreferredSize(new Dimension(22,22));
		
        // Set the column size
        TableColumn col = table.getColumnModel().getColumn(0);
        // Column 0 holds the entity icon, so it is pinned to 24 pixels to match the 22-pixel rows.
        if (col != null) {
			col.setResizable(false);
			col.setMinWidth(24);
			col.setMaxWidth(24);
			col.setPreferredWidth(24);
        }
        
		// One listener serves both the table and its scroll pane, so drops onto the empty area
		// below the rows also reach the model.
		RelatedElementsDropTargetListener dtl = new RelatedElementsDropTargetListener(tableModel);
		table.setDropTarget(new DropTarget(table, dtl));
		scrollPane.setDropTarget(new DropTarget(scrollPane, dtl));		
		
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Only a plain double-click (not a right click, and without Shift) opens the
				// editor.
				if (e.getClickCount() == 2 && !UIUtils.isRightClick(e) && !e.isShiftDown()) {
					ActionEvent ea = new ActionEvent(e, 0, "edit");
					handleEdit(ea);
				}
			}
		});
		
	}
	
	/**
	 * Returns the first entry of getModels(), or null when there are none.
	 */
	public IModelEntity getModelEntity() {
		if ((getModels() != null) && (getModels().size() > 0)) {
			return (IModelEntity)getModels().get(0);
		} 
		return null;
	}
	/**
	 * Reads the entity's own relationship list directly, even when the models use reverseLookup.
	 * It first detaches from every entity registered earlier, then attaches to each current one.
	 * Removing before adding keeps an entity that still holds the listener from getting it twice.
	 */
	public void updateRelatedElementChangeListeners() {
		List l = getModelEntity().getRelationshipList((String)getProperty(RELATIONSHIP_LIST_KEY));
		IModelEntity me = null;
		for (int count=0; count < registeredEntities.size(); count++) {
			((IModelEntity)registeredEntities.get(count)).removeEntityChangeListener(elementChangeListener);
		}
		registeredEntities.clear();
		if (l != null) {
			for (int count=0; count < l.size(); count++) {
				me = (IModelEntity)l.get(count);
				me.removeEntityChangeListener(elementChangeListener);
				me.addEntityChangeListener(elementChangeListener);
				registeredEntities.add(me);
			}
		}
	}
	
	/**
	 * Detaches only from entities in the current list, skipping nulls; registeredEntities is left
	 * as it is.
	 */
	public void removeRelatedElementChangeListeners() {
		List l = getModelEntity().getRelationshipList((String)getProperty(RELATIONSHIP_LIST_KEY));
		IModelEntity me = null;
		if (l != null) {
			for (int count=0; count < l.size(); count++) {
				me = (IModelEntity)l.get(count);
				if (me != null) { 
					me.removeEntityChangeListener(elementChangeListener);
				}
			}
		}
	}
	public boolean shutdown() {
		removeRelatedElementChangeListeners();
		return super.shutdown();
	}
	/**
	 * Re-registers listeners only when the changed property's name equals the configured list key.
	 * Every DefaultTableModel then refreshes and every table repaints, whatever property changed.
	 */
	public void doPropertyChange(java.beans.PropertyChangeEvent evt) {
		super.doPropertyChange(evt);
		if (evt.getPropertyName().equals(getProperty(RELATIONSHIP_LIST_KEY))) {
			updateRelatedElementChangeListeners();
		}

		for (int count=0; count < tableModels.size(); count++) {
			if (tableModels.get(count) instanceof DefaultTableModel) {
				((DefaultTableModel)tableModels.get(count)).fireTableDataChanged();
			}
		}		
		for (int count=0; count < tables.size(); count++) {
			((JTable)tables.get(count)).repaint();
		}
		
	}
	/**
	 * Runs only when both newCommandId and entityTypeId are set. The command receives entityTypeId
	 * and is expected to return a List.
	 */
	public void handleNew(java.awt.event.ActionEvent e) {
		if (newCommandId != null && entityTypeId != null) {
			ICommandManager cm = (ICommandManager)Lookup.get("com.ixleria.core.command.api.ICommandManager");
			Params params = new Params();
			params.put("entityTypeId", entityTypeId);
			
			List entities= null;
			try {
				entities = (List)cm.execute(newCommandId, params).get(List.class);
			} catch (CommandException ex) {
				// After a CommandException, entities stays null, entityCount becomes 0 and nothing
				// is inserted.
				ex.logException();
			}

			// Add each created entity to the table of every view
			IRelatedElementsTableModel tableModel = null;
			int entityCount = entities == null ? 0 : entities.size();
			for (int entity=0; entity < entityCount; entity++) {
				for (int count = 0; count < views.size(); count++) {
					IFormView view = (IFormView)views.get(count);
					tableModel = findModel((JTable)view.getComponents().get(RELATED_ELEMETNS_TABLE)); 
					// The no-row insert appends the entity; the model may still ignore it when
					// maxEntries is reached, the stereotype does not match, or the entity is
					// already listed.
					tableModel.insertElement(entities.get(entity));
				}
			}
		}
		
	}
	
	public void handleEdit(java.awt.event.ActionEvent e) {
		
		IRelatedElementsTableModel tableModel = null;
		int selectedRow = -1;
		JTable relatedElementsTable = null;
		for (int count = 0; count < views.size(); count++) {
			IFormView view = (IFormView)views.get(count);
			relatedElementsTable = (JTable)view.getComponents().get(RELATED_ELEMETNS_TABLE); 
			selectedRow = relatedElementsTable.getSelectedRow();
			// Row 0 is the model's placeholder row, so only rows from 1 up map to an element.
			if (selectedRow > 0) {
				// Open the editor for selected entity
				Object selectedItem = (findModel((JTable)relatedElementsTable)).getElement(selectedRow);
				if (selectedItem != null) { 

					EM.EM.openEditor(selectedItem, null, null, null, new MouseEvent(relatedElementsTable, 0, 0, 0, 0, 0, 2, false));
				}
				// Stops after the first view with a selection, so at most one editor opens.
				break;
			} 
		}
		
	}

	public void handleMoveUp(java.awt.event.ActionEvent e) {

		IRelatedElementsTableModel tableModel = null; 
		JTable relatedElementsTable = null;
		int[] selectedRows = null;

		// We'll take the first selected row, but should only have one row selected anyway
		for (int count = 0; count < views.size(); count++) {
			IFormView view = (IFormView)views.get(count);
			relatedElementsTable = (JTable)view.getComponents().get(RELATED_ELEMETNS_TABLE); 
			selectedRows = relatedElementsTable.getSelectedRows();
			if (selectedRows != null && selectedRows.length >= 1) {
				tableModel = findModel((JTable)relatedElementsTable);
				// The model ignores rows 1 and below, so the first element cannot move up.
				tableModel.moveUp(selectedRows[0]);
			} 
		}

	}
	public void handleMoveDown(java.awt.event.ActionEvent e) {

		IRelatedElementsTableModel tableModel = null; 
		JTable relatedElementsTable = null;
		int[] selectedRows = null;

		// Take the first selected row; there should only be one anyway
		for (int count = 0; count < views.size(); count++) {
			IFormView view = (IFormView)views.get(count);
			relatedElementsTable = (JTable)view.getComponents().get(RELATED_ELEMETNS_TABLE); 
			selectedRows = relatedElementsTable.getSelectedRows();
			if (selectedRows != null && selectedRows.length >= 1) {
				(findModel((JTable)relatedElementsTable)).moveDown(selectedRows[0]);
			} 
		}
		
	}
	/**
	 * Every view with a selection removes its first selected row from its own model.
	 */
	public void handleRemove(java.awt.event.ActionEvent e) {
		log("handleRemove("+e+")");
		
		IRelatedElementsTableModel tableModel = null; 
		JTable relatedElementsTable = null;
		int[] selectedRows = null;

		// Take the first selected row; there should only be one anyway
		for (int count = 0; count < views.size(); count++) {
			IFormView view = (IFormView)views.get(count);
			relatedElementsTable = (JTable)view.getComponents().get(RELATED_ELEMETNS_TABLE); 
			selectedRows = relatedElementsTable.getSelectedRows();
			if (selectedRows != null && selectedRows.length >= 1) {
				(findModel((JTable)relatedElementsTable)).removeElement(selectedRows[0]);
			} 
		}

	}

	/**
	 * Precondition: the table's model, or the tree table's inner model, must implement
	 * IRelatedElementsTableModel, or the cast throws ClassCastException.
	 */
	protected IRelatedElementsTableModel findModel(JTable table) {
		
		/* Check for a tree table, since it's model is not relatedElementsTableModel,
		 * it's model is a TreeTableModelAdapter
		 */
		if (table instanceof com.ixleria.ui.tree.JTreeTable) {
			return (IRelatedElementsTableModel)((TreeTableModelAdapter)((com.ixleria.ui.tree.JTreeTable)table).getModel()).getTreeTableModel();
		} else { 
			return (IRelatedElementsTableModel)table.getModel();
		}
	}
	
	public String getNewCommandId() {
		return newCommandId;
	}

	public void setNewCommandId(String newCommandId) { 
		this.newCommandId = newCommandId;
	}

	public String getEntityTypeId() {
		return entityTypeId;
	}
	public void setEntityTypeId(String entityTypeId) {
		this.entityTypeId = entityTypeId;
	}
	
	public int getMaxEntries() {
		return maxEntries;
	}

	public void setMaxEntries(int maxEntries) {

		this.maxEntries = maxEntries;
	}

	public String getReverseLookup() {
		// Returns "true" or "false".
		return reverseLookup + "";
	}

	public void setReverseLookup(String reverseLookup) {
		// Any text other than a case-insensitive "true" gives false, and null throws a
		// NullPointerException.
		this.reverseLookup = reverseLookup.equalsIgnoreCase("true");
	}

}
