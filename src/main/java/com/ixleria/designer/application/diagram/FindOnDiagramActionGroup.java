/*
 * Builds a menu group whose items name the diagrams showing a given node element. Choosing an item
 * opens that diagram, selects the element's figure and scrolls it to the middle of the view.
 * reorder rebuilds the item list from the input each time, sorts it by text and notifies
 * listeners. Each item keeps the element and diagram it was built for.
 */
package com.ixleria.designer.application.diagram;

import com.ixleria.core.application.api.ApplicationException;
import com.ixleria.core.directory.Lookup;
import com.ixleria.designer.application.editor.CmdOpenEditorInIde;
import com.ixleria.designer.platform.diagram.api.DiagramElement;
import com.ixleria.designer.platform.diagram.api.Globals;
import com.ixleria.designer.platform.diagram.api.IDiagramManager;
import com.ixleria.designer.platform.diagram.api.NodeElement;
import com.ixleria.designer.platform.diagram.api.editor.Editor;
import com.ixleria.designer.platform.diagram.api.presentation.Fig;
import com.ixleria.logging.LogUtils;
import com.ixleria.workspace.action.api.ActionGroup;
import com.ixleria.workspace.action.api.ActionItem;
import com.ixleria.workspace.window.api.IWindowManager;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JViewport;

/**
 * ActionGroup listing the diagrams which contain the given node element.
 */
public class FindOnDiagramActionGroup extends ActionGroup {

	Comparator comparator = null;

	public FindOnDiagramActionGroup() {
		super();
		//we allways want to reorder
		this.reordered = true;
		// Orders items alphabetically by their text, ignoring case, so "beta" sorts before
		// "Gamma".
		comparator = new Comparator() {
			public int compare(Object obj1, Object obj2) {
				return ((ActionItem) obj1).getText().compareToIgnoreCase(((ActionItem) obj2).getText());
			}
		};
	}

	public void reorder(Object input) {
		// Old items are dropped first, so a null input leaves an empty, disabled group.
		orderedGroupsAndItems.clear();
		if (input != null && input instanceof NodeElement) {
			setEnabled(true);
		} else {
			setEnabled(false);
		}
		if (input != null) {
			IWindowManager windowManager = (IWindowManager) Lookup.get("com.ixleria.workspace.window.api.IWindowManager");
			IDiagramManager diagramManager = (IDiagramManager) Lookup.get("com.ixleria.designer.platform.diagram.api.IDiagramManager");
			ActionItem actionItem = null;
			List diagrams = null;
			//...looking for all diagrams containing given element
			if (input instanceof NodeElement) {
				diagrams = diagramManager.findAllDiagramElements((NodeElement)input);
			}
			if (diagrams != null && diagrams.size() > 0) {
				//there are diagrams containing the given element
				//...iterating over all of them
				DiagramElement de = null;
				for (int i = 0; i < diagrams.size(); i++) {
					// get the diagram and his context provider if there is some
					de = (DiagramElement)diagrams.get(i);
					//...and create ActionItems for each of them
					actionItem = new FindOnDiagramActionItem((NodeElement)input, de);
					actionItem.setItemId(getGroupId());
					actionItem.setContextProvider(de.getContextProvider());
					actionItem.setText(de.getName());
					actionItem.setIcon("diagramElement.icon");
					orderedGroupsAndItems.add(actionItem);
				}
			} else {
				// create information about that ...
				actionItem = new ActionItem();
				actionItem.setText("Element not found ...");
				actionItem.setEnabled(false);
				orderedGroupsAndItems.add(actionItem);
			}
		}
		Collections.sort(orderedGroupsAndItems, comparator);
		reordered = true;
		firePropertyChange(id, "?", input);
	}

	class FindOnDiagramActionItem extends ActionItem {

		protected NodeElement element = null;
		protected DiagramElement diagram = null;

		public FindOnDiagramActionItem(NodeElement element, DiagramElement diagram) {
			this.element = element;
			this.diagram = diagram;
		}

		public void actionPerformed(ActionEvent e) {
			LogUtils.trace("FindOnDiagramActionItem.actionPerformed()");
			try {
				//open the diagram
				MouseEvent event = new MouseEvent((Component)e.getSource(), 0, 0, 0, 0, 0, 2, false);
				CmdOpenEditorInIde.openEditor(diagram, null, null, event);

				// The element is looked up in whichever editor is current after opening, and the
				// new selection replaces any previous selection.
				Editor editor = Globals.getCurrentEditor();
				if (editor != null) {
					// to as lookup the presentation for the element ...
					Fig cFig = editor.getLayerManager().findPresentationFor(element);
					if (cFig != null) {
						editor.getSelectionManager().deselectAll();
						editor.getSelectionManager().select(cFig);
						// shift the figure in the center of the view ...
						Point center = cFig.getCenter();
						// The figure centre is scaled to view pixels, then the viewport is moved
						// so that point sits in the middle, clamped at zero. For example, centre
						// (200,100), scale 1.5 and a 400x300 visible area give (300,150), then
						// (100,0).
						int x = (int)(center.x * editor.getScale());
						int y = (int)(center.y * editor.getScale());
						Component component = editor.getJComponent();
						if (component != null && component.getParent() instanceof JViewport) {
							JViewport viewport = (JViewport)component.getParent();
							Rectangle rect = viewport.getVisibleRect();
							x = x - rect.width / 2;
							y = y - rect.height / 2;
							x = Math.max(0, x);
							y = Math.max(0, y);
							viewport.setViewPosition(new Point(x, y));
						}
					}
				}
			} catch (Throwable t) {
				// Any failure while opening or positioning is logged and does not stop the
				// selection step below.
				new ApplicationException("Error executing Command", t).logException();
			}
			// Selection is repeated through the diagram's own editor; this runs even when the code
			// above failed or found no current editor.
			Fig cFig = diagram.getDiagram().getEditor().getLayerManager().findPresentationFor(element);
			if (cFig != null) {
				diagram.getDiagram().getEditor().getSelectionManager().deselectAll();
				diagram.getDiagram().getEditor().getSelectionManager().select(cFig);
			}
		}
	}
}
