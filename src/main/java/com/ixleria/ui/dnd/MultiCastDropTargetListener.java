package com.ixleria.ui.dnd;

import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Passes the events of one drop target on to several listeners. Drag events go to every listener.
 * A drop goes to the listeners, most recently added first; when drops are exclusive, the first
 * listener that accepts or completes the drop takes it, and the others are told that the drag
 * left instead.
 */
public class MultiCastDropTargetListener implements DropTargetListener {

	/**
	 * The listeners, in the order they were added.
	 */
	protected List listeners = new ArrayList();

	/**
	 * True when only the first listener to accept a drop gets it.
	 */
	protected boolean exclusiveDrop;

	/**
	 * Constructs the listener.
	 *
	 * @param exclusiveDrop true when only the first listener to accept a drop gets it
	 */
	public MultiCastDropTargetListener(boolean exclusiveDrop) {
		this.exclusiveDrop = exclusiveDrop;
	}

	/**
	 * @param l a listener to pass the events to
	 */
	public void addDropTargetListener(DropTargetListener l) {
		listeners.add(l);
	}

	/**
	 * @param l the listener to remove
	 */
	public void removeDropTargetListener(DropTargetListener l) {
		listeners.remove(l);
	}

	/**
	 * @return the number of listeners
	 */
	public int numListeners() {
		return listeners.size();
	}

	/**
	 * @return the listeners, most recently added first
	 */
	protected DropTargetListener[] getListeners() {
		DropTargetListener[] result = new DropTargetListener[listeners.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = (DropTargetListener) listeners.get(listeners.size() - 1 - i);
		}
		return result;
	}

	/**
	 * @see java.awt.dnd.DropTargetListener#dragEnter(java.awt.dnd.DropTargetDragEvent)
	 */
	public void dragEnter(DropTargetDragEvent dtde) {
		DropTargetListener[] l = getListeners();
		for (int i = 0; i < l.length; i++) {
			l[i].dragEnter(dtde);
		}
	}

	/**
	 * @see java.awt.dnd.DropTargetListener#dragOver(java.awt.dnd.DropTargetDragEvent)
	 */
	public void dragOver(DropTargetDragEvent dtde) {
		DropTargetListener[] l = getListeners();
		for (int i = 0; i < l.length; i++) {
			l[i].dragOver(dtde);
		}
	}

	/**
	 * @see java.awt.dnd.DropTargetListener#dropActionChanged(java.awt.dnd.DropTargetDragEvent)
	 */
	public void dropActionChanged(DropTargetDragEvent dtde) {
		DropTargetListener[] l = getListeners();
		for (int i = 0; i < l.length; i++) {
			l[i].dropActionChanged(dtde);
		}
	}

	/**
	 * @see java.awt.dnd.DropTargetListener#dragExit(java.awt.dnd.DropTargetEvent)
	 */
	public void dragExit(DropTargetEvent dte) {
		DropTargetListener[] l = getListeners();
		for (int i = 0; i < l.length; i++) {
			l[i].dragExit(dte);
		}
	}

	/**
	 * @see java.awt.dnd.DropTargetListener#drop(java.awt.dnd.DropTargetDropEvent)
	 */
	public void drop(DropTargetDropEvent dtde) {
		DropTargetListener[] l = getListeners();
		TrackingDropEvent event = new TrackingDropEvent(dtde);
		for (int i = 0; i < l.length; i++) {
			if (exclusiveDrop && event.taken) {
				l[i].dragExit(dtde);
			} else {
				l[i].drop(event);
			}
		}
	}

	/**
	 * A copy of a drop event that notes whether a listener accepted or completed the drop.
	 */
	protected static class TrackingDropEvent extends DropTargetDropEvent {

		/**
		 * True once the drop was accepted or completed.
		 */
		protected boolean taken;

		/**
		 * @param e the event to copy
		 */
		public TrackingDropEvent(DropTargetDropEvent e) {
			super(e.getDropTargetContext(), e.getLocation(), e.getDropAction(), e.getSourceActions(), e.isLocalTransfer());
		}

		/**
		 * @see java.awt.dnd.DropTargetDropEvent#acceptDrop(int)
		 */
		public void acceptDrop(int dropAction) {
			taken = true;
			super.acceptDrop(dropAction);
		}

		/**
		 * @see java.awt.dnd.DropTargetDropEvent#dropComplete(boolean)
		 */
		public void dropComplete(boolean success) {
			taken = true;
			super.dropComplete(success);
		}
	}
}
