package com.ixleria.designer.platform.diagram.impl;

import com.ixleria.core.module.api.DefaultModule;
import com.ixleria.designer.platform.diagram.api.DiagramElement;
import com.ixleria.designer.platform.diagram.api.Globals;
import com.ixleria.designer.platform.diagram.api.JDiagram;
import com.ixleria.designer.platform.editor.api.DefaultEditor;
import com.ixleria.designer.platform.editor.api.EM;
import com.ixleria.designer.platform.editor.api.IEditorManager;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.PM;
import com.ixleria.workspace.project.api.ProjectAdapter;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;

/**
 * The editor of the entity diagram editor type: it shows the diagram of its DiagramElement and
 * makes the diagram's Editor the current one (Globals) when it becomes active, as it does when
 * the user clicks into the diagram. The diagram stays with the element, so reopening the editor
 * shows the same diagram.
 */
public class DiagramEditor extends DefaultEditor {

	/**
	 * Closes this editor once the project of its diagram has been closed, so opening the project
	 * again shows its own diagram.
	 */
	protected ProjectAdapter projectListener = new ProjectAdapter() {
		public void projectHasBeenClosed(IProject project) {
			if (subject instanceof DiagramElement && project.getOid().equals(((DiagramElement) subject).getProjectOid())) {
				EM.EM.closeEditor(DiagramEditor.this);
			}
		}
	};

	/**
	 * A click into the diagram, which takes the focus, makes this the active editor.
	 */
	protected FocusAdapter activator = new FocusAdapter() {
		public void focusGained(FocusEvent e) {
			setActive(true);
		}
	};

	/**
	 * Another editor made active while this one is and the diagram keeps the focus, as when a click
	 * on a figure opens its properties in the property pane, leaves this the active editor.
	 */
	protected PropertyChangeListener keeper = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent e) {
			if (IEditorManager.ACTIVE_EDITOR.equals(e.getPropertyName()) && e.getNewValue() != null
					&& e.getNewValue() != DiagramEditor.this && isActive() && getDiagram().getEditor().getJComponent().isFocusOwner()) {
				setActive(true);
			}
		}
	};

	/**
	 * Only diagram elements are edited.
	 */
	public boolean isApplicableFor(Object o) {
		return o instanceof DiagramElement && super.isApplicableFor(o);
	}

	/**
	 * @return the diagram of the edited element, or null
	 */
	public JDiagram getDiagram() {
		return subject instanceof DiagramElement ? ((DiagramElement) subject).getDiagram() : null;
	}

	/**
	 * The container holds the diagram.
	 */
	protected Container prepareContainer() {
		JPanel panel = new JPanel(new BorderLayout());
		JDiagram diagram = getDiagram();
		if (diagram != null) {
			panel.add(diagram, BorderLayout.CENTER);
			diagram.getEditor().getJComponent().addFocusListener(activator);
			((DefaultModule) EM.EM).addPropertyChangeListener(keeper);
		}
		panel.setName(oid);
		panel.setFocusable(true);
		return panel;
	}

	public boolean startup() {
		PM.PM.addProjectListener(projectListener);
		makeCurrent();
		return super.startup();
	}

	public void setActive(boolean active) {
		super.setActive(active);
		if (active) {
			makeCurrent();
		}
	}

	/**
	 * Takes the diagram out of the container, so it can be shown again, and lets another editor
	 * become current.
	 */
	public boolean shutdown() {
		PM.PM.removeProjectListener(projectListener);
		JDiagram diagram = getDiagram();
		if (diagram != null) {
			diagram.getEditor().getJComponent().removeFocusListener(activator);
			((DefaultModule) EM.EM).removePropertyChangeListener(keeper);
			if (diagram.getParent() != null && diagram.getParent() == container) {
				container.remove(diagram);
			}
			if (Globals.getCurrentEditor() == diagram.getEditor()) {
				Globals.popEditor(diagram.getEditor());
			}
		}
		return super.shutdown();
	}

	protected void makeCurrent() {
		JDiagram diagram = getDiagram();
		if (diagram != null) {
			Globals.setCurrentEditor(diagram.getEditor());
		}
	}
}
