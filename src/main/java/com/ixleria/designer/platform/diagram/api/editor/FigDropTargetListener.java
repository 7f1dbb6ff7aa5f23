package com.ixleria.designer.platform.diagram.api.editor;

import com.ixleria.core.directory.Lookup;
import com.ixleria.core.threads.ThreadManager;
import com.ixleria.designer.platform.diagram.api.IDiagramManager;
import com.ixleria.designer.platform.diagram.api.presentation.Fig;
import com.ixleria.designer.platform.diagram.api.presentation.FigEntityNodeImageText;
import com.ixleria.designer.platform.editor.api.EM;
import com.ixleria.designer.platform.model.api.IEntityType;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.IModelManager;
import com.ixleria.workspace.window.plaf.basic.BasicFocusUtils;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.util.List;

/**
 * Listener for dropping a ModelEntity onto a Fig.
 * the ModelEntity is then added to the relationship
 * list specified by relationshipListKey.
 */
public class FigDropTargetListener extends EditorListenerAdapter implements DropTargetListener {

	/**
	 * The highlighted fig under the cursor that passed acceptTarget and acceptDrop, or null when
	 * there is none. The drop handling acts only on this fig.
	 */
	protected FigEntityNodeImageText currentFig = null;

	/**
	 * When non-null, each matching dropped entity is set as the single related object in turn, so
	 * with several matches the last one in the list remains.
	 */
	protected String relationshipKey = null;
	/**
	 * When non-null, matching dropped entities are appended to this relationship list unless the
	 * list already contains them.
	 */
	protected String relationshipListKey = null;

	// The type of entity that is to be dropped.
	protected String toDropTypeId = null;
	/**
	 * A null filter is not checked in dropObjects. If both toDropTypeId and toDropStereotype are
	 * null, acceptFlavor returns false and no drop is ever accepted.
	 */
	protected String toDropStereotype = null;

	// The type of entity that the drop is to occur on
	protected String targetTypeId = null;
	/**
	 * With both target filters null, any FigEntityNodeImageText that has an owner is accepted.
	 */
	protected String targetStereotype = null;

	/**
	 * @see java.awt.dnd.DropTargetListener#dragEnter(DropTargetDragEvent)
	 */
	public void dragEnter(DropTargetDragEvent e) {
		// Removes any highlight left from an earlier drag, so only the fig under the cursor is
		// marked.
		clearCurrent();
	}

	/**
	 * @see java.awt.dnd.DropTargetListener#dragExit(DropTargetEvent)
	 */
	public void dragExit(DropTargetEvent e) {
		clearCurrent();
	}

	/**
	 * @see java.awt.dnd.DropTargetListener#dragOver(DropTargetDragEvent)
	 */
	public void dragOver(DropTargetDragEvent e) {
		Point p = e.getLocation();
		// The event location is in view pixels, so dividing by the scale gives diagram
		// coordinates. For example, point 200,100 at scale 2.0 hits 100,50.
		Fig f = editor.hit((int) (p.x / editor.getScale()), (int) (p.y / editor.getScale()));
		if (f != null) {
			// Moving onto another fig removes the old highlight before the new fig is checked.
			if (currentFig != f) {
				clearCurrent();
			}
			// acceptTarget returns true only for FigEntityNodeImageText, so this cast cannot fail.
			if (acceptTarget(f) && acceptDrop(f, e.getCurrentDataFlavors())) {
				currentFig = (FigEntityNodeImageText) f;
				currentFig.setHighlight(true);
			}
		}
		else {
			if (currentFig != null) {
				clearCurrent();
			}
		}
	}

	/**
	 * @see java.awt.dnd.DropTargetListener#drop(DropTargetDropEvent)
	 */
	public void drop(DropTargetDropEvent e) {
		// acceptDrop returns false for a null currentFig, so a drop outside any accepted fig only
		// clears the highlight.
		if (acceptDrop(currentFig, e.getCurrentDataFlavors())) {
			boolean result = false;
			// only drop if we have a currentFig
			if (currentFig != null) {
				try {
					Transferable tr = e.getTransferable();
					DataFlavor[] flavors = tr.getTransferDataFlavors();
					// In this first pass, at least one offered flavor must match the type id or
					// stereotype criteria.
					for (int i = 0; i < flavors.length; i++) {
						if (acceptFlavor(flavors[i])) {
							result = true;
							break;
						}
					}
					if (result) {
						// In this second pass, every flavor whose representation class is a List
						// is read and passed to dropObjects.
						for (int i = 0; i < flavors.length; i++) {
							if (List.class.isAssignableFrom(flavors[i].getRepresentationClass())) {
								List data = (List) tr.getTransferData(flavors[i]);
								result = dropObjects(currentFig, data, e);
							}
						}
					}
				}
				catch (InvalidDnDOperationException exc) {
					// the drop is not completed
					result = false;
				}
				catch (UnsupportedFlavorException exc) {
					exc.printStackTrace();
					result = false;
				}
				catch (Throwable t) {
					t.printStackTrace();
					result = false;
				}
			}
			// acceptDrop and dropComplete are called only when the objects were dropped.
			if (result) {
				e.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
				e.dropComplete(true);
				// set the focus to the current diagram
				IDiagramManager dm = (IDiagramManager) Lookup.get(IDiagramManager.class.getName());
				if (dm.getCurrentDiagram() != null) {
					BasicFocusUtils.findFocus(dm.getCurrentDiagram());
				}
			}
		}
		// Clears the highlight once the drop has been handled.
		clearCurrent();
	}

	public void dropActionChanged(DropTargetDragEvent e) {
	}

	/**
	 * Using the targetTypeId and targetStereotype, determine if the given fig matches
	 * the target criteria. Can be overriden to provide additional checks.
	 */
	public boolean acceptTarget(Fig f) {
		// Only FigEntityNodeImageText figs with an owner qualify, and the owner is cast to
		// IModelEntity.
		boolean result = false;
		if (f instanceof FigEntityNodeImageText && f.getOwner() != null) {
			result = true;
			if (targetTypeId != null) {
				result = targetTypeId.equals(((IModelEntity) f.getOwner()).getTypeId());
			}
			if (targetStereotype != null) {
				result = result && ((IModelEntity) f.getOwner()).isStereotype((targetStereotype));
			}
		}
		return result;
	}

	/**
	 * Analyse the f and flavors and determine if the drop is acceptable.
	 * Can be overriden for subclasses.
	 */
	public boolean acceptDrop(Fig f, DataFlavor[] flavors) {
		boolean result = false;
		try {
			// A null fig is never acceptable.
			if (f != null) {
				for (int i = 0; i < flavors.length; i++) {
					if (acceptFlavor(flavors[i])) {
						return true;
					}
				}
			}
		}
		catch (Throwable t) {
			t.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Determine if the type id or stereotype of the dataflavor
	 * matches the toDropTypeId or toDropStereotype of the
	 * this listener. The DataFlavors humanPresentableName
	 * is used as the type id.
	 */
	public boolean acceptFlavor(DataFlavor flavor) {
		boolean result = false;
		if (toDropTypeId != null) {
			result = toDropTypeId.equals(flavor.getHumanPresentableName());
		}
		if (toDropStereotype != null) {
			String typeId = flavor.getHumanPresentableName();
			// The human presentable name is resolved to an IEntityType. An unknown type id gives
			// false.
			IModelManager mm = (IModelManager) Lookup.get(IModelManager.class.getName());
			IEntityType et = mm.getEntityType(typeId);
			result = et != null && et.isStereotype(toDropStereotype);
		}
		return result;
	}

	/**
	 * Set the objects into the relationships of the currentFig's
	 * owner. Can be overriden to implement custom drop behaviour. Each object
	 * matching toDropTypeId and toDropStereotype is set as the related object
	 * if this has a non null relationshipKey, and added to the relationship
	 * list if this has a non null relationshipListKey and the list does not
	 * contain it yet. Afterwards the target is selected and an editor is
	 * opened for the owner.
	 *
	 * @return true if at least one object matched
	 */
	public boolean dropObjects(Fig target, List data, DropTargetDropEvent e) {
		IModelEntity te = (IModelEntity) currentFig.getOwner();
		boolean result = false;
		IModelEntity firstObject = null;
		for (int i = 0; i < data.size(); i++) {
			IModelEntity obj = (IModelEntity) data.get(i);
			if ((toDropTypeId == null || obj.getTypeId().equals(toDropTypeId))
					&& (toDropStereotype == null
							|| obj.isStereotype(toDropStereotype))) {
				result = true;
				if (relationshipKey != null) {
					te.setRelationship(relationshipKey, obj);
				}
				if (relationshipListKey != null) {
					List relList = te.getRelationshipList(relationshipListKey);
					// Dropping the same entity twice leaves only one entry in the list.
					if (relList == null || !relList.contains(obj)) {
						te.addToRelationshipList(relationshipListKey, obj);
					}
				}
			}
		}
		// The target is selected and an editor opened even when no object matched.
		if (te != null) {
			editor.getSelectionManager().select(target);
			// Opening the editor is deferred through ThreadManager.invokeLater instead of running
			// inside the drop handling.
			ThreadManager.invokeLater(new EditorOpeningRunnable(te));
		}
		return result;
	}

	/**
	 * Opens an editor for the entity when run. A null entity does nothing.
	 */
	class EditorOpeningRunnable implements Runnable {
		IModelEntity entity = null;

		public EditorOpeningRunnable(IModelEntity entity) {
			this.entity = entity;
		}

		public void run() {
			if (entity != null) {
				EM.EM.openEditor(entity);
			}
		}
	}

	/**
	 * Unhighlights and forgets the current fig. It may be called when no fig is current.
	 */
	protected void clearCurrent() {
		if (currentFig != null) {
			currentFig.setHighlight(false);
		}
		currentFig = null;
	}

	public FigEntityNodeImageText getCurrentFig() {
		return currentFig;
	}

	public String getRelationshipKey() {
		return relationshipKey;
	}

	public String getRelationshipListKey() {
		return relationshipListKey;
	}

	public String getToDropTypeId() {
		return toDropTypeId;
	}

	public void setRelationshipKey(String relationshipKey) {
		this.relationshipKey = relationshipKey;
	}

	public void setRelationshipListKey(String relationshipListKey) {
		this.relationshipListKey = relationshipListKey;
	}

	public void setToDropTypeId(String dropType) {
		this.toDropTypeId = dropType;
	}

	public String getTargetTypeId() {
		return targetTypeId;
	}

	public void setTargetTypeId(String targetType) {
		this.targetTypeId = targetType;
	}

	public String getTargetStereotype() {
		return targetStereotype;
	}

	public String getToDropStereotype() {
		return toDropStereotype;
	}

	public void setTargetStereotype(String targetStereotype) {
		this.targetStereotype = targetStereotype;
	}

	public void setToDropStereotype(String toDropStereotype) {
		this.toDropStereotype = toDropStereotype;
	}
}
