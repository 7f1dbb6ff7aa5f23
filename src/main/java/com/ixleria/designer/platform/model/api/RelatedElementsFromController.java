/*
 * Form controller for a related-elements list of the edited entity. On startup it finds the
 * relatedElementsTable component in each form view and gives it a RelatedElementsTableModel built
 * from the first model entity, the relationshipListKey and tableStereotype properties, maxEntries
 * and reverseLookup. It also wires drag-and-drop and double-click editing on each table. One
 * shared entity-change listener is attached to every entity in the relationship list so that their
 * property changes repaint all tables; doPropertyChange re-attaches it when that list property
 * changes, and shutdown detaches it. The new, edit, move and remove actions reach each view's
 * model through findModel, which unwraps tree tables.
 */
package com.ixleria.designer.platform.model.api;

import com.ixleria.core.command.api.CommandException;
import com.ixleria.core.command.api.ICommandManager;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.mpc.Params;
import com.ixleria.designer.platform.editor.api.EM;
import com.ixleria.designer.platform.form.api.IFormView;
import com.ixleria.ui.tree.JTreeTable;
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

public class RelatedElementsFromController extends ElementFormController
{
	public static final String RELATED_ELEMETNS_TABLE 		= "relatedElementsTable";
	public static final String RELATED_ELEMETNS_SCROLL_PANE		= "relatedElementsScrollPane";

	public static final String RELATIONSHIP_LIST_KEY		= "relationshipListKey";
	public static final String TABLE_STEREOTYPE				= "tableStereotype";

	public IEntityChangeListener elementChangeListener		= null;
	public String entityTypeId								= null;
	public String newCommandId								= null;
	public int maxEntries 									= -1;
	/**
	 * tables and tableModels are filled together in startup, so one index refers to a view's table
	 * and to its model.
	 */
	public List tables										= new ArrayList();
	public List tableModels									= new ArrayList();
	/**
	 * When true the tables show the entities that relate to the edited entity under the
	 * relationship list key; like maxEntries it must be set before startup.
	 */
	public boolean reverseLookup							= false;
	/**
	 * Entities that currently carry elementChangeListener, kept so it can be removed even after
	 * the relationship list has changed.
	 */
	private List attachedEntities							= new ArrayList();



	public boolean startup()
	{
		if (super.startup())
		{
			if (views.size() > 0)
			{
				IFormView view = null;
				JTable table = null;
				for(int i=0; i < views.size(); i++)
				{
					view = (IFormView)views.get(i);
					// Views with no table under this key are skipped and get no model.
					table = (JTable)(view.getComponents().get(RELATED_ELEMETNS_TABLE));
					if (table != null)
					{
						tables.add(table);
						configureTable(view, table);
					}
				}
			}
			// Built once and cached, so the instance added to entities is the same one later
			// removed from them.
			elementChangeListener = getEntityChangeListener();
			updateRelatedElementChangeListeners();
			return(true);
		}
		return(false);
	}

	protected IEntityChangeListener getEntityChangeListener()
	{
		if (elementChangeListener == null)
		{
			elementChangeListener  = new EntityChangeAdapter()
			{
				public void propertyChange(PropertyChangeEvent evt)
				{
					JTable table = null;
					for(int i=0; i < tables.size(); i++)
					{
						table = (JTable)tables.get(i);
						table.repaint();
					}
				}
			};
		}
		return elementChangeListener;
	}

	protected void configureTable(IFormView view, JTable table)
	{
		/* Disable column reordering */
		table.getTableHeader().setReorderingAllowed(false);

		// The view must also supply a scroll pane under this key, since a drop target is set on it
		// below.
		JScrollPane scrollPane = (JScrollPane)(view.getComponents().get(RELATED_ELEMETNS_SCROLL_PANE));


		// maxEntries and reverseLookup are copied into the model here, so changing them later does
		// not affect tables already configured.
		RelatedElementsTableModel model = new RelatedElementsTableModel(table, getModelEntity(), (String)getProperty(RELATIONSHIP_LIST_KEY), (String)getProperty(TABLE_STEREOTYPE), maxEntries, reverseLookup);
		tableModels.add(model);

		table.setModel(model);
		table.setRowHeight(22);
		table.setFont(new Font("Dialog", Font.PLAIN, 11));
		table.getTableHeader().setPreferredSize(new Dimension(22, 22));

		TableColumn column = table.getColumnModel().getColumn(0);
		if (column != null)
		{
			column.setResizable(false);
			column.setMinWidth(24);
			column.setMaxWidth(24);
			column.setPreferredWidth(24);
		}
		RelatedElementsDropTargetListener dndListener = new RelatedElementsDropTargetListener(model);
		// The same listener serves the table and its scroll pane, so drops on empty space below
		// the rows also reach the model.
		table.setDropTarget(new DropTarget(table, dndListener));
		scrollPane.setDropTarget(new DropTarget(scrollPane, dndListener));
		table.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// Only a plain double-click, with no right button and no Shift, opens the editor;
				// the action's source is the mouse event.
				if (e.getClickCount() == 2 && !UIUtils.isRightClick(e) && !e.isShiftDown())
				{
					ActionEvent action = new ActionEvent(e, 0, "edit");
					handleEdit(action);
				}
			}
		});
	}

	/**
	 * The first model is taken as the edited entity, or null when there are none; both listener
	 * methods below call into the result directly, so a model must be present when they run.
	 */
	public IModelEntity getModelEntity()
	{
		if (getModels() == null || getModels().size() <= 0)
		{
			return(null);
		}
		else
		{
			return((IModelEntity)getModels().get(0));
		}
	}

	public void updateRelatedElementChangeListeners()
	{
		List list = getModelEntity().getRelationshipList((String)getProperty(RELATIONSHIP_LIST_KEY));
		IModelEntity entity = null;
		// Old attachments are dropped first. Removing before adding keeps an entity listed twice,
		// as in [A, A], to a single registration, though attachedEntities then holds it twice.
		removeRelatedElementChangeListeners();
		if (list != null)
		{
			for(int i=0; i < list.size(); i++)
			{
				entity = (IModelEntity)list.get(i);
				entity.removeEntityChangeListener(elementChangeListener);
				entity.addEntityChangeListener(elementChangeListener);
				attachedEntities.add(entity);
			}
		}
	}

	/**
	 * Detaches from both the current list and attachedEntities, because when this runs from
	 * doPropertyChange the list may already hold the new entities and the old ones are reachable
	 * only through attachedEntities.
	 */
	public void removeRelatedElementChangeListeners()
	{
		List list = getModelEntity().getRelationshipList((String)getProperty(RELATIONSHIP_LIST_KEY));
		IModelEntity entity = null;
		if (list != null)
		{
			for(int i=0; i < list.size(); i++)
			{
				entity = (IModelEntity)list.get(i);
				if (entity != null)
				{
					entity.removeEntityChangeListener(elementChangeListener);
				}
			}
		}
		for(int i=0; i < attachedEntities.size(); i++)
		{
			((IModelEntity)attachedEntities.get(i)).removeEntityChangeListener(elementChangeListener);
		}
		attachedEntities.clear();
	}

	public boolean shutdown()
	{
		removeRelatedElementChangeListeners();
		return(super.shutdown());
	}

	public void doPropertyChange(PropertyChangeEvent evt)
	{
		super.doPropertyChange(evt);
		// Only a change of the relationship list property itself re-attaches the listener; other
		// properties just refresh and repaint.
		if (evt.getPropertyName().equals(getProperty(RELATIONSHIP_LIST_KEY)))
		{
			updateRelatedElementChangeListeners();
		}
		for (int i = 0; i < tableModels.size(); i++)
		{
			// Only models that are DefaultTableModel instances get a full data-changed event; any
			// others rely on the repaint below.
			if (tableModels.get(i) instanceof DefaultTableModel){
				((DefaultTableModel)tableModels.get(i)).fireTableDataChanged();
			}
		}
		JTable table = null;
		for (int i = 0; i < tables.size(); i++)
		{
			table = (JTable)tables.get(i);
			table.repaint();
		}
	}
	
	public void handleNew(ActionEvent action)
	{
		if (newCommandId != null && entityTypeId != null)
		{
			IFormView view = null;
			JTable table = null;
			ICommandManager commandManager = (ICommandManager)Lookup.get("com.ixleria.core.command.api.ICommandManager");
			Params params = new Params();
			params.put("entityTypeId", entityTypeId);
			List entities = null;
			try
			{
				entities = (List)commandManager.execute(newCommandId, params).get(List.class);
			}
			catch (CommandException exx)
			{
				// The error is logged and entities stays null, so nothing is inserted.
				exx.logException();
			}
			
			// Each returned entity goes into every view's table model, so every view must hold a
			// table; two entities and three views make six insertElement calls, two per model.
			int listLen = entities == null ? 0 : entities.size();
			for (int idx = 0; idx < listLen; idx++)
			{
				for(int i=0; i < views.size(); i++)
				{
					view = (IFormView)views.get(i);
					table = (JTable)(view.getComponents().get(RELATED_ELEMETNS_TABLE));
					IRelatedElementsTableModel model = findModel(table);
					model.insertElement(entities.get(idx));
				}
			}
		}
	}

	public void handleEdit(ActionEvent action)
	{
		IFormView view = null;
		JTable table = null;
		IRelatedElementsTableModel model = null;
		Object entity = null;
		int row = -1;
		for(int i=0; i < views.size(); i++)
		{
			view = (IFormView)views.get(i);
			table = (JTable)(view.getComponents().get(RELATED_ELEMETNS_TABLE));
			row = table.getSelectedRow();
			// No selection (-1) and row 0 are both skipped; the first view with a selected row
			// above 0 opens that element in an editor, and the loop stops there.
			if (row <= 0)
			{
				continue;
			}
			else
			{
				model = findModel(table);
				entity = model.getElement(row);
				if (entity != null)
				{
					// A synthetic two-click MouseEvent on the table is passed as the event that
					// triggered the editor.
					EM.EM.openEditor(entity, null, null, null, new MouseEvent(table, 0, 0, 0, 0, 0, 2, false));
				}
				break;
			}
		}
	}

	public void handleMoveUp(ActionEvent action)
	{
		IFormView view = null;
		JTable table = null;
		IRelatedElementsTableModel model = null;
		int[] rows = null;
		for(int i=0; i < views.size(); i++)
		{
			view = (IFormView)views.get(i);
			table = (JTable)(view.getComponents().get(RELATED_ELEMETNS_TABLE));
			rows = table.getSelectedRows();
			if (rows == null || rows.length < 1)
			{
				continue;
			}
			else
			{
				model = findModel(table);
				// Only the first selected row moves, and every view with a selection is handled,
				// unlike handleEdit, which stops at the first.
				model.moveUp(rows[0]);
			}
		}
	}

	public void handleMoveDown(ActionEvent action)
	{
		IFormView view = null;
		JTable table = null;
		IRelatedElementsTableModel model = null;
		int[] rows = null;
		for(int i=0; i < views.size(); i++)
		{
			view = (IFormView)views.get(i);
			table = (JTable)(view.getComponents().get(RELATED_ELEMETNS_TABLE));
			rows = table.getSelectedRows();
			if (rows == null || rows.length < 1)
			{
				continue;
			}
			else
			{
				model = findModel(table);
				model.moveDown(rows[0]);
			}
		}
	}

	public void handleRemove(ActionEvent action)
	{
		log("handleRemove(" + action + ")");
		IFormView view = null;
		JTable table = null;
		IRelatedElementsTableModel model = null;
		int[] rows = null;
		for(int i=0; i < views.size(); i++)
		{
			view = (IFormView)views.get(i);
			table = (JTable)(view.getComponents().get(RELATED_ELEMETNS_TABLE));
			rows = table.getSelectedRows();
			if (rows == null || rows.length < 1)
			{
				continue;
			}
			else
			{
				model = findModel(table);
				// Only the first selected row is removed in each view; any further selected rows
				// stay.
				model.removeElement(rows[0]);
			}
		}
	}
	
	protected IRelatedElementsTableModel findModel(JTable table)
	{
		if (table instanceof JTreeTable)
		{
			// A JTreeTable's model is a TreeTableModelAdapter, so the related-elements model is
			// its wrapped tree-table model; either cast fails with ClassCastException if the model
			// is of another kind.
			return((IRelatedElementsTableModel)((TreeTableModelAdapter)((JTreeTable)table).getModel()).getTreeTableModel());
		}
		else
		{
			return((IRelatedElementsTableModel)table.getModel());
		}
	}

	public String getNewCommandId()
	{
		return newCommandId;
	}
	
	public void setNewCommandId(String newCommandId)
	{
		this.newCommandId = newCommandId;
	}	
	
	public String getEntityTypeId()
	{
		return entityTypeId;
	}
	
	public void setEntityTypeId(String entityTypeId)
	{
		this.entityTypeId = entityTypeId;
	}
	
	public int getMaxEntries() 
	{
		return maxEntries;
	}

	public void setMaxEntries(int maxEntries) 
	{
		this.maxEntries = maxEntries;
	}

	public String getReverseLookup()
	{
		// Returned as "true" or "false", so it round-trips through the string setter.
		return reverseLookup + "";
	}

	public void setReverseLookup(String reverseLookup)
	{
		// Any value other than "true", ignoring case, gives false.
		this.reverseLookup = "true".equalsIgnoreCase(reverseLookup);
	}
}
