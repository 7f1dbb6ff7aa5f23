package com.ixleria.workspace.window.api;

import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.InvalidDnDOperationException;

import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * A tree of the workspace with drag and drop through hooks: a drag carries the transferable of
 * doCreateDragTransferable, a drag over the tree is accepted when doIsDragAcceptable says so and a
 * drop is handed to doDrop. As a listener of its model it keeps the children of a changed root
 * visible.
 */
public class WorkspaceTree extends JTree implements TreeModelListener {

	protected boolean dragEnabled = false;

	protected DropTarget dropTarget = null;

	public WorkspaceTree() {
		super();
		DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(this,
				DnDConstants.ACTION_COPY_OR_MOVE, new DragGestureListener() {
					public void dragGestureRecognized(DragGestureEvent dge) {
						startDrag(dge);
					}
				});
	}

	/**
	 * Starts a drag of the path under the gesture when dragging is enabled and the hook gives a
	 * transferable.
	 */
	protected void startDrag(DragGestureEvent dge) {
		if (!dragEnabled)
			return;
		Point origin = dge.getDragOrigin();
		TreePath path = getPathForLocation(origin.x, origin.y);
		if (path == null)
			return;
		Transferable transferable = doCreateDragTransferable(path);
		if (transferable == null)
			return;
		try {
			dge.startDrag(DragSource.DefaultMoveDrop, transferable, new DragSourceAdapter() {
				public void dragDropEnd(DragSourceDropEvent dsde) {
					doDragDropEnd(dsde);
				}
			});
		} catch (InvalidDnDOperationException e) {
			// another drag is running
		}
	}

	/**
	 * Enables dragging through the hooks; the Swing transfer handler drag stays off (JTree's
	 * getDragEnabled stays false, else the tree UI would start a drag of the row text first).
	 */
	public void setDragEnabled(boolean dragEnabled) {
		this.dragEnabled = dragEnabled;
	}

	/**
	 * Enables or disables drops onto the tree.
	 */
	public void setDropEnabled(boolean dropEnabled) {
		if (dropEnabled && dropTarget == null) {
			dropTarget = new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, new DropTargetAdapter() {
				public void dragEnter(DropTargetDragEvent dtde) {
					check(dtde);
				}

				public void dragOver(DropTargetDragEvent dtde) {
					check(dtde);
				}

				protected void check(DropTargetDragEvent dtde) {
					if (doIsDragAcceptable(dtde))
						dtde.acceptDrag(dtde.getDropAction());
					else
						dtde.rejectDrag();
				}

				public void drop(DropTargetDropEvent dtde) {
					dtde.acceptDrop(dtde.getDropAction());
					boolean success = true;
					try {
						doDrop(dtde);
					} catch (RuntimeException e) {
						success = false;
						throw e;
					} finally {
						dtde.dropComplete(success);
					}
				}
			}, true);
		}
		if (dropTarget != null)
			dropTarget.setActive(dropEnabled);
	}

	public boolean isDropEnabled() {
		return dropTarget != null && dropTarget.isActive();
	}

	/**
	 * @return whether a drag over the tree may drop; false by default
	 */
	protected boolean doIsDragAcceptable(DropTargetDragEvent dtde) {
		return false;
	}

	/**
	 * Handles a drop onto the tree; does nothing by default.
	 */
	public void doDrop(DropTargetDropEvent dtde) {
	}

	/**
	 * @return the transferable dragged from the path; null (no drag) by default
	 */
	public Transferable doCreateDragTransferable(TreePath path) {
		return null;
	}

	/**
	 * Called when a drag from this tree has ended; does nothing by default.
	 */
	public void doDragDropEnd(DragSourceDropEvent dsde) {
	}

	public void treeNodesChanged(TreeModelEvent e) {
		repaint();
	}

	public void treeNodesInserted(TreeModelEvent e) {
		repaint();
	}

	public void treeNodesRemoved(TreeModelEvent e) {
		repaint();
	}

	/**
	 * A changed root with a hidden root node is expanded again, so its children stay visible.
	 */
	public void treeStructureChanged(TreeModelEvent e) {
		TreePath path = e.getTreePath();
		if (path != null && path.getPathCount() == 1 && !isRootVisible())
			expandPath(path);
	}
}
