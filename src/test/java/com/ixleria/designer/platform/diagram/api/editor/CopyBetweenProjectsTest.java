/*
 * Simulates a user copying a diagram figure in one project and pasting it into a new diagram of
 * the project created next. The helper press opens a fresh diagram editor on the event thread. It
 * can drop an entity onto the diagram and select its figure, then runs the Ctrl key action bound
 * in the pane's input map. The test checks that the pasted entity, its owner list and its
 * related-requirement list resolve to entities of the second project. It then pastes again after a
 * rename, while a helper thread answers the import dialog and records what it lists.
 */
package com.ixleria.designer.platform.diagram.api.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ixleria.core.application.api.AM;
import com.ixleria.core.command.api.CM;
import com.ixleria.core.mpc.Params;
import com.ixleria.designer.platform.diagram.api.DiagramElement;
import com.ixleria.designer.platform.diagram.api.presentation.Fig;
import com.ixleria.designer.platform.diagram.impl.DiagramEditor;
import com.ixleria.designer.platform.editor.api.EM;
import com.ixleria.designer.platform.form.api.FormDialog;
import com.ixleria.designer.platform.model.api.EntityTransferable;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.MM;
import com.ixleria.designer.platform.model.api.ModelElement;
import com.ixleria.workspace.DesignerStart;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.ProjectCommands;

import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Figures copied on a diagram of one project and pasted on a diagram of the project opened next.
 */
public class CopyBetweenProjectsTest {

	/**
	 * Relationship list id joining an element to its owners.
	 */
	static final String OWNER = "com.ixleria.designer.application.common.form.owner";
	/**
	 * Relationship list id joining an element to its related requirements.
	 */
	static final String RELATED = "com.ixleria.designer.application.common.form.relatedRequirements";

	static File tmp;

	@BeforeClass
	public static void start() throws Exception {
		// Scratch directory; each project is a file inside it.
		tmp = DesignerStart.start("copy", null);
	}

	@AfterClass
	public static void stop() {
		// Exits the application after all tests.
		AM.AM.exit();
	}

	static IProject newProject(String name) {
		// The NEW_PROJECT command returns its new project under the "project" key of the result
		// params.
		return (IProject) CM.CM.execute(ProjectCommands.NEW_PROJECT, new Params(new Object[] {"location", new File(tmp, name).getPath()})).get("project");
	}

	static IModelEntity create(String typeId, String name) {
		// Cast so setName is reachable. A type id that does not create a ModelElement throws
		// ClassCastException here.
		ModelElement element = (ModelElement) MM.MM.createEntity(typeId);
		element.setName(name);
		return element;
	}

	/** Opens a new diagram with the mouse in it and presses the key there, as the user does. */
	static Editor press(final int keyCode, final IModelEntity dropped) throws Exception {
		// A new diagram entity per call, so each press works in its own editor.
		final DiagramElement diagram = (DiagramElement) MM.MM.createEntity(DiagramElement.TYPE_ID);
		// One-element array lets the runnable hand the editor back to the calling thread.
		final Editor[] editor = new Editor[1];
		// All Swing work runs on the event thread. invokeAndWait returns only once the key action
		// has finished.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				editor[0] = ((DiagramEditor) EM.EM.openAndFocusEditor(diagram, "com.ixleria.designer.defaultEditorWorkspacePanel",
					"com.ixleria.designer.platform.diagram.entityDiagram.editor", null, null)).getDiagram().getEditor();
				JComponent pane = editor[0].getJComponent();
				// MOUSE_ENTERED at (1,1) with no modifiers and a click count of 0.
				pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_ENTERED, 0, 0, 1, 1, 0, false));
				if (dropped != null) {
					// Drops at (100,100) through an event whose transferable is overridden to
					// carry just the given entity, so no real drag is needed.
					new DiagramDropTargetListener(editor[0]).drop(new DropTargetDropEvent(pane.getDropTarget().getDropTargetContext(), new Point(100, 100),
						DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY_OR_MOVE) {
						public Transferable getTransferable() {
							return new EntityTransferable(new ArrayList(Arrays.asList(new Object[] {dropped})));
						}
					});
					// Selects the dropped entity's figure, which is what the copy key then acts
					// on.
					editor[0].getSelectionManager().select(editor[0].getLayerManager().findPresentationFor(dropped));
				}
				// Builds the stroke as Ctrl plus the key, for example VK_C gives Ctrl+C.
				KeyStroke ks = KeyStroke.getKeyStroke(keyCode, InputEvent.CTRL_DOWN_MASK);
				// Finds the action bound to the stroke through the input and action maps and runs
				// it as if the key were pressed.
				SwingUtilities.notifyAction(pane.getActionMap().get(pane.getInputMap().get(ks)), ks,
					new KeyEvent(pane, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, keyCode, KeyEvent.CHAR_UNDEFINED), pane, InputEvent.CTRL_DOWN_MASK);
			}
		});
		return editor[0];
	}

	@Test
	public void pastedFigureBringsItsOwnersAndRequirementsAndClashesAreListed() throws Exception {
		// Task gets Pat as owner and Rule as related requirement, then is dropped and copied in
		// project a.
		newProject("a");
		IModelEntity pat = create("com.ixleria.designer.application.modules.person.model.person", "Pat");
		IModelEntity rule = create("com.ixleria.designer.application.modules.requirement.model.Requirement", "Rule");
		IModelEntity task = create("com.ixleria.designer.platform.diagram.api.NodeElement", "Task");
		task.addToRelationshipList(OWNER, pat);
		task.addToRelationshipList(RELATED, rule);
		press(KeyEvent.VK_C, task);

		// The paste goes into a fresh diagram of project b with nothing dropped on it.
		IProject b = newProject("b");
		Editor editor = press(KeyEvent.VK_V, null);
		// The pasted entity keeps the copied task's oid, so it is looked up by that oid in b.
		IModelEntity pasted = MM.MM.getEntity(task.getOid(), b);
		// The paste selects the new figure, and its owner is b's entity.
		assertSame(pasted, ((Fig) editor.getSelectionManager().getFigs().get(0)).getOwner());
		// The related entities came along and are b's copies, found by the same oids.
		assertEquals(Arrays.asList(MM.MM.getEntity(pat.getOid(), b)), pasted.getRelationshipList(OWNER));
		assertEquals(Arrays.asList(MM.MM.getEntity(rule.getOid(), b)), pasted.getRelationshipList(RELATED));

		// pasted again after the element was renamed in b: the dialog lists it and imports all
		((ModelElement) pasted).setName("Renamed");
		// Holds the dialog tree's rows joined by ";". It stays null until a dialog is found.
		final String[] listed = new String[1];
		// This paste is expected to return only after its dialog is answered, so a second thread
		// finds and answers it.
		Thread answer = new Thread() {
			public void run() {
				try {
					// Checks up to 200 times, 50 ms apart, so about 10 seconds, and stops once
					// listed is set.
					for (int i = 0; listed[0] == null && i < 200; i++) {
						Thread.sleep(50);
						Window[] windows = Window.getWindows();
						for (int j = 0; j < windows.length; j++) {
							// Only a visible FormDialog is answered.
							if (windows[j] instanceof FormDialog && windows[j].isVisible()) {
								final FormDialog shown = (FormDialog) windows[j];
								// Reads and clicks the dialog's components on the event thread.
								SwingUtilities.invokeAndWait(new Runnable() {
									public void run() {
										JTree tree = (JTree) shown.getForm().getComponent("overviewTree");
										listed[0] = "";
										for (int k = 0; k < tree.getRowCount(); k++) {
											// Appends each row's text and a ";". One row "Task"
											// gives "Task;".
											listed[0] += tree.getPathForRow(k).getLastPathComponent() + ";";
										}
										((AbstractButton) shown.getForm().getComponent("importAllEntitiesOption")).doClick();
										((AbstractButton) shown.getForm().getComponent("dontOverwriteNewerOption")).doClick();
										((AbstractButton) shown.getForm().getComponent("importEntities")).doClick();
									}
								});
							}
						}
					}
				} catch (Exception e) {
					// The error is printed and listed may stay null, so the assertions below
					// report the failure.
					e.printStackTrace();
				}
			}
		};
		// Started before the paste so it is already polling when the dialog appears.
		answer.start();
		press(KeyEvent.VK_V, null);
		// Waits for the helper, so listed is final before it is checked.
		answer.join();
		// The clashing renamed element is the only row listed.
		assertEquals("Task;", listed[0]);
		// Importing all entities put back the copied name, replacing "Renamed".
		assertEquals("Task", ((ModelElement) MM.MM.getEntity(task.getOid(), b)).getName());
	}
}
