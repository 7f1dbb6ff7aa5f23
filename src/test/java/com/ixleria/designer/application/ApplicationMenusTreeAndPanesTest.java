/*
 * Drives the running designer through its menus, project tree, panes and dialogs, close to the way
 * a user would. The program is started once for the class, the helpers and constants of
 * DesignerApplicationTest are reused through a static import, and each test opens its own new
 * project. The helpers here open menus, find dialogs by the text of one of their buttons, and turn
 * component points into screen points so a java.awt.Robot can drag with the real mouse from the
 * tree to a diagram or a folder. Reads and changes of Swing state run on the event thread through
 * onEventThread, and effects that arrive later are waited for with settle or by polling.
 */
package com.ixleria.designer.application;

import static com.ixleria.designer.application.DesignerApplicationTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixleria.core.application.api.AM;
import com.ixleria.core.directory.Lookup;
import com.ixleria.designer.application.project.tree.ViewProjectTreeElements;
import com.ixleria.designer.application.window.MessagePane;
import com.ixleria.designer.platform.diagram.api.DiagramElement;
import com.ixleria.designer.platform.diagram.api.editor.Editor;
import com.ixleria.designer.platform.diagram.impl.DiagramEditor;
import com.ixleria.designer.platform.editor.api.EM;
import com.ixleria.designer.platform.model.api.Folder;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.ModelElement;
import com.ixleria.logging.LogUtils;
import com.ixleria.ui.components.Attachment;
import com.ixleria.ui.components.JAttachmentPanel;
import com.ixleria.workspace.DesignerStart;
import com.ixleria.workspace.window.api.WM;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The application's menu items, project tree drags and folders, the requirements view,
 * the message pane and the attachments dialog, from the program's start with the shipped modules.
 */
public class ApplicationMenusTreeAndPanesTest {

	@BeforeClass
	public static void start() throws Exception {
		// The temporary directory goes into DesignerApplicationTest's field, because its
		// openNewProject builds project paths from it and the attachments test creates its file
		// there.
		DesignerApplicationTest.tmp = DesignerStart.start("designer-menus", null);
		settle();
	}

	@AfterClass
	public static void exit() {
		// Ends the program started once for all tests of this class.
		AM.AM.exit();
	}

	/** The texts of the sub menu's items as the menu shows them when it opens. */
	static List open(final JMenu menu) throws Exception {
		// The texts are collected on the event thread into a list created here and returned once
		// invokeAndWait has come back.
		final List texts = new ArrayList();
		onEventThread(new Runnable() {
			public void run() {
				// Deselecting first makes the following select a fresh opening, so items the menu
				// builds as it opens are present before their texts are read.
				menu.setSelected(false);
				menu.setSelected(true);
				for (int i = 0; i < menu.getItemCount(); i++) {
					texts.add(menu.getItem(i).getText());
				}
			}
		});
		return texts;
	}

	@Test
	public void editMenuDeletesAndRenamesTheTreeSelection() throws Exception {
		openNewProject("menu");
		final IModelEntity element = create(NODE, "Doomed", null, null);
		// The project tree view is shown first, since tree(TREE) looks the tree up inside that
		// panel.
		perform(item("com.ixleria.designer.application.view.projectTree"), null);
		final JTree tree = tree(TREE);
		onEventThread(new Runnable() {
			public void run() {
				tree.setSelectionPath(pathTo(tree, element));
			}
		});
		// Rename must start in-place editing on the selected node; cancelling ends the edit so the
		// name is untouched before the delete step.
		click(DesignerStart.menuItem("Rename"));
		assertTrue(tree.isEditing());
		onEventThread(new Runnable() {
			public void run() {
				tree.cancelEditing();
			}
		});
		// The answering thread is started before Delete is clicked, because click does not return
		// until the delete step, which asks first, has run. Stopping it afterwards keeps it from
		// pressing Yes in some later dialog.
		Thread answer = answer("Yes");
		click(DesignerStart.menuItem("Delete"));
		stop(answer);
		assertTrue(element.isDeleted());
	}

	@Test
	public void openRecentShowsTheProjectsOpenedThisSession() throws Exception {
		openNewProject("older");
		openNewProject("newer");
		JMenu recent = (JMenu) DesignerStart.menuItem("Open Recent");
		// Each openNewProject adds to the recent list with the newest first, so newer.prj precedes
		// older.prj.
		assertEquals(Arrays.asList(new Object[] {"newer.prj", "older.prj"}), open(recent).subList(0, 2));
		// Item 1 reopens older.prj. The loop then polls up to 50 times, 100 ms apart (about five
		// seconds), until older.prj has moved to the top, since the reopen may finish after the
		// click returns.
		click(recent.getItem(1));
		for (int i = 0; i < 50 && !open(recent).get(0).equals("older.prj"); i++) {
			Thread.sleep(100);
		}
		assertEquals(Arrays.asList(new Object[] {"older.prj", "newer.prj"}), open(recent).subList(0, 2));
	}

	/** The showing dialog that holds a button of this text, waited for. */
	static JDialog dialogWith(String buttonText) throws Exception {
		// Polls all windows up to 50 times, 100 ms apart; a dialog counts only while it is showing
		// and holds a button with exactly this text. After about five seconds without one it
		// returns null.
		for (int i = 0; i < 50; i++) {
			Window[] windows = Window.getWindows();
			for (int w = 0; w < windows.length; w++) {
				if (windows[w] instanceof JDialog && windows[w].isShowing() && button((JDialog) windows[w], buttonText) != null) {
					return (JDialog) windows[w];
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	/** Double-clicks the element form's "Linked Resources" row, which opens the attachments dialog. */
	static JDialog openAttachments(final JComponent row) throws Exception {
		// The double click is posted with invokeLater rather than sent through invokeAndWait, so
		// this thread is free to wait for the dialog with dialogWith even if the dialog blocks the
		// event-thread call that opened it. The event sits at 5,5 in the row with click count 2.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				row.dispatchEvent(new MouseEvent(row, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 2, false));
			}
		});
		// The Remove button picks out the attachments dialog among the showing dialogs.
		return dialogWith("Remove");
	}

	@Test
	public void attachmentsDialogAddsAndRemovesOnOkOnly() throws Exception {
		openNewProject("attachments");
		final IModelEntity element = create(NODE, "Linked", null, null);
		// a double click in the tree opens the element's form in the property pane
		perform(item("com.ixleria.designer.application.view.projectTree"), null);
		final JTree tree = tree(TREE);
		onEventThread(new Runnable() {
			public void run() {
				// The row bounds come from the element's tree path; the click is sent 5 pixels
				// inside them with a click count of 2, a double click on that node.
				Rectangle r = tree.getPathBounds(pathTo(tree, element));
				tree.setSelectionPath(pathTo(tree, element));
				tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, r.x + 5, r.y + 5, 2, false));
			}
		});
		settle();
		// settle lets the form open; the attachments row is then found by its component name, the
		// type id plus ".attachments".
		JAttachmentPanel row = (JAttachmentPanel) named(propertyEditor(element).getContainer(), ModelElement.TYPE_ID + ".attachments");

		// Edit > Linked Resources... attaches a first file: add it, OK: the element and the form's row hold it
		final JMenuItem attach = DesignerStart.menuItem("Linked Resources...");
		assertTrue(attach.isEnabled());
		// invokeLater, as in openAttachments, so this thread can go on and wait for the dialog.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				attach.doClick();
			}
		});
		JDialog dialog = dialogWith("Remove");
		// The file is created in the temporary directory, and the chooser-approving thread starts
		// before Add... opens the chooser.
		final File added = new File(DesignerApplicationTest.tmp, "added.txt");
		added.createNewFile();
		approveLater(added);
		click(button(dialog, "Add..."));
		// After OK the element's attachments property holds one entry with the added file's path,
		// and the form's row shows its file name.
		click(button(dialog, "OK"));
		List attachments = (List) element.getProperty(ModelElement.TYPE_ID + ".attachments");
		assertEquals(1, attachments.size());
		assertEquals(added.getPath(), ((Attachment) attachments.get(0)).getPath());
		assertEquals("added.txt", row.getModel().getElementAt(0).toString());

		// from the row, Remove then Cancel changes nothing
		dialog = openAttachments(row);
		((JList) find(dialog, JList.class)).setSelectedIndex(0);
		click(button(dialog, "Remove"));
		click(button(dialog, "Cancel"));
		assertEquals(attachments, element.getProperty(ModelElement.TYPE_ID + ".attachments"));
	}

	/** Drags with the mouse from one point to another, both on screen. */
	static void drag(Robot robot, Point from, Point to) throws Exception {
		// The mouse moves in 20 equal steps, 30 ms apart, with button 1 held, so the drag arrives
		// as a series of motion events rather than one jump. Multiplying before dividing spreads
		// the rounding: from 0,0 to 100,40, step 5 is at 25,10.
		robot.mouseMove(from.x, from.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 1; i <= 20; i++) {
			robot.mouseMove(from.x + (to.x - from.x) * i / 20, from.y + (to.y - from.y) * i / 20);
			robot.delay(30);
		}
		// A 200 ms pause over the target comes before the release, and settle afterwards lets the
		// drop's work finish.
		robot.delay(200);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		settle();
	}

	/**
	 * getLocationOnScreen is read on the event thread; the one-element array carries the result
	 * out of the Runnable.
	 */
	static Point onScreen(final JComponent c, final Point p) throws Exception {
		final Point[] screen = new Point[1];
		onEventThread(new Runnable() {
			public void run() {
				Point s = c.getLocationOnScreen();
				screen[0] = new Point(s.x + p.x, s.y + p.y);
			}
		});
		return screen[0];
	}

	static Point rowOnScreen(JTree tree, Object userObject) throws Exception {
		// A point 10 pixels into the node's row and halfway down it; pathTo expands rows first, so
		// nested nodes have bounds.
		Rectangle r = tree.getPathBounds(pathTo(tree, userObject));
		return onScreen(tree, new Point(r.x + 10, r.y + r.height / 2));
	}

	@Test
	public void elementsAreDraggedFromTheTreeToADiagramAndToAFolder() throws Exception {
		openNewProject("drag");
		final Folder folder = (Folder) create(Folder.TYPE_ID, "Processes", null, null);
		final IModelEntity task = create(NODE, "Task", null, null);
		final DiagramElement diagram = (DiagramElement) create(DiagramElement.TYPE_ID, "Flow", null, null);
		final Editor[] editor = new Editor[1];
		onEventThread(new Runnable() {
			public void run() {
				editor[0] = ((DiagramEditor) EM.EM.openAndFocusEditor(diagram, "com.ixleria.designer.defaultEditorWorkspacePanel",
					"com.ixleria.designer.platform.diagram.entityDiagram.editor", null, null)).getDiagram().getEditor();
			}
		});
		perform(item("com.ixleria.designer.application.view.projectTree"), null);
		final JTree tree = tree(TREE);
		Robot robot = new Robot();
		// A real mouse drag from task's row onto the diagram editor at 60,60; afterwards the
		// editor's layers must hold a presentation of task.
		drag(robot, rowOnScreen(tree, task), onScreen(editor[0].getJComponent(), new Point(60, 60)));
		assertNotNull(editor[0].getLayerManager().findPresentationFor(task));

		// The row positions are read again, since the tree may have changed; dropping on the
		// folder's row moves task into Processes, whose name becomes its path.
		drag(robot, rowOnScreen(tree, task), rowOnScreen(tree, folder));
		assertEquals("Processes", ((ModelElement) task).getPath());
	}

	@Test
	public void aFolderIsNotDroppedIntoItsOwnSubfolderAndARenamedFolderTakesItsPlaceByName() throws Exception {
		openNewProject("folders");
		final Folder outer = (Folder) create(Folder.TYPE_ID, "Outer", null, null);
		final Folder inner = (Folder) create(Folder.TYPE_ID, "Inner", "Outer", null);
		perform(item("com.ixleria.designer.application.view.projectTree"), null);
		final JTree tree = tree(TREE);
		final ViewProjectTreeElements view = (ViewProjectTreeElements) Lookup.get(ViewProjectTreeElements.TYPE_ID);
		final boolean[] dropped = new boolean[1];
		final String[] text = new String[1];
		onEventThread(new Runnable() {
			public void run() {
				// dropNode is asked to move Outer into its own child Inner. It must refuse by
				// returning false, and Outer stays at the top level with an empty path.
				dropped[0] = view.dropNode(outer, pathTo(tree, inner), null);
				// The rename must re-sort Outer by its new name, after Requirements. The outline's
				// indent grows by one space per level, so Zeta has two spaces and its child Inner
				// three.
				outer.setName("Zeta");
				text[0] = outline(tree.getModel(), tree.getModel().getRoot(), "");
			}
		});
		assertFalse(dropped[0]);
		assertEquals("", outer.getPath());
		assertTrue(text[0], text[0].endsWith("  People\n  Requirements\n  Zeta\n   Inner\n"));
	}

	@Test
	public void messagePaneShowsAnErrorWithItsException() throws Exception {
		JTextPane text = (JTextPane) find(WM.WM.getPanel(MessagePane.OID), JTextPane.class);
		// An error logged with an exception must reach the pane with both the message and the
		// exception's text; the loop waits up to about five seconds for it.
		LogUtils.error("Error opening editor.", new IllegalStateException("no editor today"));
		for (int i = 0; i < 50 && !text.getText().contains("no editor today"); i++) {
			Thread.sleep(100);
		}
		assertTrue(text.getText(), text.getText().contains("Error opening editor.") && text.getText().contains("no editor today"));
	}

	@Test
	public void aRelatedRequirementMovedToAnotherFolderLeavesItsOldPlaceInTheRequirementsView() throws Exception {
		openNewProject("related");
		IModelEntity alpha = create(REQUIREMENT, "Alpha", null, null);
		final IModelEntity beta = create(REQUIREMENT, "Beta", null, null);
		create(REQUIREMENT, "Gamma", "Sub", null);
		// Beta is related to Alpha. It is then moved to Sub in the same event-thread step that
		// opens the view, so the view has to follow a move that happens while it is open.
		beta.addToRelationshipList("com.ixleria.designer.application.common.form.relatedRequirements", alpha);
		final String id = "com.ixleria.designer.application.element.requirement.viewRelatedRequirements";
		final String[] text = new String[1];
		onEventThread(new Runnable() {
			public void run() {
				WM.WM.openPanel(id, null);
				((ModelElement) beta).setPath("Sub");
			}
		});
		// settle lets the view rebuild before its tree is read on the event thread.
		settle();
		onEventThread(new Runnable() {
			public void run() {
				JTree requirements = tree(id);
				text[0] = outline(requirements.getModel(), requirements.getModel().getRoot(), "");
			}
		});
		// once under its new folder, and as related to Alpha; no longer at its old place
		assertEquals("root\n related.prj\n  Alpha\n   Beta\n  Sub\n   Beta\n   Gamma\n", text[0]);
	}
}
