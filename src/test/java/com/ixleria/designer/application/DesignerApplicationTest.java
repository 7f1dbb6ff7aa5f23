/*
 * Runs the whole designer, started once for the class in a temporary directory, and reaches its
 * jobs through the same entry points its menus and panels use: the command manager CM.CM, action
 * items from the action item manager, the window manager's panels and the Swing components inside
 * them. ApplicationMenusTreeAndPanesTest imports these static helpers and constants too. Swing is
 * read and changed on the event thread through onEventThread, and settle waits for queued
 * event-thread and command work. Dialogs are answered from a separate thread, started by answer or
 * approveLater before the step that shows them and stopped afterwards. Each test opens its own
 * project with openNewProject, which also creates the People and Requirements super folders that
 * the expected tree outlines contain.
 */
package com.ixleria.designer.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixleria.core.application.api.AM;
import com.ixleria.core.command.api.CM;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.mpc.Params;
import com.ixleria.core.plugin.api.IPluginManager;
import com.ixleria.designer.application.editor.PropertyPaneEditorWorkspacePanel;
import com.ixleria.designer.application.project.tree.ProjectTree;
import com.ixleria.designer.application.project.tree.SearchableProjectTree;
import com.ixleria.designer.application.project.tree.ViewProjectTreeElements;
import com.ixleria.designer.application.updates.Version3_2_0_1_ProjectUpgradeListener;
import com.ixleria.designer.application.updates.Version3_6_5_ProjectUpgradeListener;
import com.ixleria.designer.application.window.MessagePane;
import com.ixleria.designer.platform.diagram.api.DiagramElement;
import com.ixleria.designer.platform.diagram.api.editor.DiagramDropTargetListener;
import com.ixleria.designer.platform.diagram.api.editor.Editor;
import com.ixleria.designer.platform.diagram.api.presentation.Fig;
import com.ixleria.designer.platform.diagram.api.presentation.FigEntityNodeImageText;
import com.ixleria.designer.platform.diagram.impl.DiagramEditor;
import com.ixleria.designer.platform.editor.api.EM;
import com.ixleria.designer.platform.editor.api.EditorDialog;
import com.ixleria.designer.platform.editor.api.IEditor;
import com.ixleria.designer.platform.generate.api.GenerationPreferences;
import com.ixleria.designer.platform.model.api.EntityTransferable;
import com.ixleria.designer.platform.model.api.Folder;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.MM;
import com.ixleria.designer.platform.model.api.ModelElement;
import com.ixleria.ui.components.Attachment;
import com.ixleria.ui.tree.TreeUtils;
import com.ixleria.workspace.DesignerStart;
import com.ixleria.workspace.action.api.ActionGroup;
import com.ixleria.workspace.action.api.ActionItem;
import com.ixleria.workspace.action.api.IActionItemManager;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.PM;
import com.ixleria.workspace.project.api.ProjectCommands;
import com.ixleria.workspace.window.api.WM;
import com.ixleria.workspace.window.api.WorkspaceLayoutPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The designer application's jobs from the program's start, behind the licence check; each test
 * works on its own project in a temporary directory.
 */
public class DesignerApplicationTest {

	/**
	 * Panel ids and entity type ids, shared with ApplicationMenusTreeAndPanesTest through its
	 * static import.
	 */
	static final String TREE = "com.ixleria.designer.application.project.tree.defaultProjectTree";
	static final String PROPERTIES = "com.ixleria.designer.propertyPaneEditorWorkspacePanel";
	static final String PERSON = "com.ixleria.designer.application.modules.person.model.person";
	static final String REQUIREMENT = "com.ixleria.designer.application.modules.requirement.model.Requirement";
	static final String NODE = "com.ixleria.designer.platform.diagram.api.NodeElement";

	/**
	 * The directory DesignerStart.start returned; project files, generated output, backups and
	 * attachment files go under it. ApplicationMenusTreeAndPanesTest sets it as well, from its own
	 * start.
	 */
	static File tmp;

	@BeforeClass
	public static void start() throws Exception {
		// settle gives the started program's queued event-thread work time to run before the first
		// test reads windows and panels.
		tmp = DesignerStart.start("designer-app", null);
		settle();
	}

	@AfterClass
	public static void stop() {
		AM.AM.exit();
	}

	// ------------------------------------------------------------------ helpers

	static void onEventThread(Runnable runnable) throws Exception {
		// invokeAndWait runs the Runnable on the event thread and waits for it; an assertion that
		// fails inside comes back wrapped in InvocationTargetException, which the throws clause
		// passes on, so the test fails. It must not be called from the event thread itself.
		SwingUtilities.invokeAndWait(runnable);
	}

	/** Lets queued event-thread and command work run. */
	static void settle() throws Exception {
		// Three rounds of a 150 ms sleep followed by an empty invokeAndWait, about 450 ms in all.
		// The empty Runnable only returns after everything queued ahead of it has run, and
		// repeating it lets work queued by that work run as well.
		for (int i = 0; i < 3; i++) {
			Thread.sleep(150);
			onEventThread(new Runnable() {
				public void run() {
				}
			});
		}
	}

	/** Creates and opens a project with the People and Requirements super folders. */
	static IProject openNewProject(String name) throws Exception {
		// The project file is tmp/<name>.prj. The create command makes it and the open command's
		// result carries the IProject; the super folders are created after settle, once the
		// project is open.
		String location = new File(tmp, name + ".prj").getPath();
		CM.CM.execute(ProjectCommands.CREATE_PROJECT, new Params(new Object[] {"location", location}));
		IProject project = (IProject) CM.CM.execute(ProjectCommands.OPEN_PROJECT, new Params(new Object[] {"location", location}))
			.get(IProject.class);
		settle();
		superFolder("People");
		superFolder("Requirements");
		return project;
	}

	static Folder superFolder(String name) {
		Map properties = new HashMap();
		properties.put(ModelElement.ELEMENT_NAME, name);
		// IS_SUPER_FOLDER is what marks the two folders as super folders.
		properties.put(Folder.IS_SUPER_FOLDER, Boolean.TRUE);
		return (Folder) MM.MM.createEntity(Folder.TYPE_ID, properties);
	}

	static IModelEntity create(String typeId, String name, String path, Map relatives) {
		Map properties = new HashMap();
		properties.put(ModelElement.ELEMENT_NAME, name);
		// With a null path ELEMENT_PATH is left unset; relatives go to createEntity as given, null
		// included.
		if (path != null) {
			properties.put(ModelElement.ELEMENT_PATH, path);
		}
		return MM.MM.createEntity(typeId, properties, relatives);
	}

	static Component find(Component c, Class type) {
		// Depth-first: the component itself is tested first, then each child in order, and the
		// first match wins; null when nothing in the tree matches.
		if (type.isInstance(c)) {
			return c;
		}
		if (c instanceof Container) {
			Component[] children = ((Container) c).getComponents();
			for (int i = 0; i < children.length; i++) {
				Component found = find(children[i], type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static Component named(Component c, String name) {
		// Matches on Component.getName, depth-first from c itself; a component that is not a
		// Container has no children to search.
		if (name.equals(c.getName())) {
			return c;
		}
		Component[] children = c instanceof Container ? ((Container) c).getComponents() : new Component[0];
		for (int i = 0; i < children.length; i++) {
			if (named(children[i], name) != null) {
				return named(children[i], name);
			}
		}
		return null;
	}

	/** Types the text into the field and commits it through the field's verifier, as a focus change does. */
	static void commit(final JTextField field, final String text) throws Exception {
		onEventThread(new Runnable() {
			public void run() {
				field.setText(text);
				// shouldYieldFocus runs the field's verifier, the step through which the form
				// takes a typed value when focus leaves; if the verifier rejects the text, the
				// assertion fails.
				assertTrue(field.getInputVerifier().shouldYieldFocus(field));
			}
		});
		settle();
	}

	static JTree tree(String panelId) {
		// The first JTree, depth-first, inside the panel registered under this id.
		return (JTree) find(WM.WM.findPanel(panelId), JTree.class);
	}

	/** The labels of the nodes below the node, one line per node, indented by depth. */
	static String outline(TreeModel model, Object node, String indent) {
		// Node labels come from each node's toString, one more space per level. For example a root
		// whose child tree.prj holds Task gives "root\n tree.prj\n  Task\n".
		StringBuffer s = new StringBuffer(indent + node + "\n");
		for (int i = 0; i < model.getChildCount(node); i++) {
			s.append(outline(model, model.getChild(node, i), indent + " "));
		}
		return s.toString();
	}

	static TreePath pathTo(JTree tree, Object userObject) {
		// Expanding rows 0 to 499 in order opens nested nodes, since each expansion adds rows that
		// later indexes reach; indexes past the end have no path and expand nothing. Nodes are
		// then matched by identity of their user object, with null when none matches.
		for (int row = 0; row < 500; row++) {
			tree.expandRow(row);
		}
		for (int row = 0; row < tree.getRowCount(); row++) {
			TreePath path = tree.getPathForRow(row);
			if (TreeUtils.getUserObject(path.getLastPathComponent()) == userObject) {
				return path;
			}
		}
		return null;
	}

	/** Presses the button of the given text in the next dialog that shows, from another thread. */
	static Thread answer(final String buttonText) {
		// Polls up to 100 times, 100 ms apart (about ten seconds), for any showing dialog with the
		// button. The click is posted with invokeLater because this thread is not the event
		// thread, and the thread ends after the first click, when interrupted while sleeping, or
		// at the timeout.
		Thread t = new Thread() {
			public void run() {
				for (int i = 0; i < 100; i++) {
					Window[] windows = Window.getWindows();
					for (int w = 0; w < windows.length; w++) {
						if (windows[w] instanceof JDialog && windows[w].isShowing()) {
							final AbstractButton button = button((JDialog) windows[w], buttonText);
							if (button != null) {
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										button.doClick();
									}
								});
								return;
							}
						}
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		t.start();
		return t;
	}

	/** Ends an answering thread when its step is over, so it can't press a later dialog's button. */
	static void stop(Thread answer) throws InterruptedException {
		// The interrupt ends the thread at its next sleep, and join waits for that, so no
		// answering thread is left running after the step.
		answer.interrupt();
		answer.join();
	}

	static AbstractButton button(Container c, String text) {
		// Unlike find, the container itself is not tested, only what it holds, depth-first; the
		// text must match exactly.
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof AbstractButton && text.equals(((AbstractButton) children[i]).getText())) {
				return (AbstractButton) children[i];
			}
			if (children[i] instanceof Container) {
				AbstractButton b = button((Container) children[i], text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	static void click(final AbstractButton button) throws Exception {
		// doClick runs on the event thread, and settle then lets whatever the click queued run.
		onEventThread(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
		settle();
	}

	/** The property pane's editor of the element. */
	static IEditor propertyEditor(Object element) {
		// Only the property pane's open editors are searched, matching on identity with the edited
		// object; null when the element has no editor open there.
		List editors = ((PropertyPaneEditorWorkspacePanel) WM.WM.findPanel(PROPERTIES)).getEditors();
		for (int i = 0; i < editors.size(); i++) {
			if (((IEditor) editors.get(i)).getEditedObjects() == element) {
				return (IEditor) editors.get(i);
			}
		}
		return null;
	}

	static ActionItem item(String itemId) {
		return ((IActionItemManager) Lookup.get(IActionItemManager.OID)).getActionItem(itemId);
	}

	static void perform(final ActionItem item, final Object source) throws Exception {
		onEventThread(new Runnable() {
			public void run() {
				// The main frame stands in as the event's source when none is given; tests pass
				// the tree panel as source when an action should run from the tree, as
				// entity.delete does below.
				item.actionPerformed(new ActionEvent(source != null ? source : WM.WM.getMainFrame(), ActionEvent.ACTION_PERFORMED, "test"));
			}
		});
		settle();
	}

	// ------------------------------------------------------------------ tests

	@Test
	public void mainWindowShowsTreePropertyPaneEditorPanelAndMessagePane() throws Exception {
		JFrame frame = WM.WM.getMainFrame();
		assertTrue(frame.isShowing());
		WorkspaceLayoutPanel left = (WorkspaceLayoutPanel) WM.WM.findPanel("com.ixleria.designer.PropertiesPanel");
		assertTrue(WM.WM.findPanel(TREE) instanceof SearchableProjectTree);
		assertTrue(WM.WM.findPanel(PROPERTIES) instanceof PropertyPaneEditorWorkspacePanel);
		assertTrue(WM.WM.findPanel(MessagePane.OID) instanceof MessagePane);
		// A non-negative index means the project tree is a direct child of the left layout panel.
		assertTrue(left.getComponentIndex(WM.WM.findPanel(TREE)) >= 0);
		assertTrue(SwingUtilities.isDescendingFrom(WM.WM.findPanel("com.ixleria.designer.defaultEditorWorkspacePanel"), frame));
		assertNotNull(frame.getJMenuBar());
	}

	@Test
	public void projectTreeBrowsesRenamesDeletesMovesAndSearches() throws Exception {
		openNewProject("tree");
		final Folder folder = (Folder) create(Folder.TYPE_ID, "Processes", null, null);
		final IModelEntity task = create(NODE, "Task", null, null);
		perform(item("com.ixleria.designer.application.view.projectTree"), null);
		final JTree tree = tree(TREE);
		final String[] text = new String[1];
		onEventThread(new Runnable() {
			public void run() {
				text[0] = outline(tree.getModel(), tree.getModel().getRoot(), "");
			}
		});
		// elements before folders, each by name; the project is shown by its file name
		assertEquals("root\n tree.prj\n  Untitled Diagram 1\n  Task\n  People\n  Processes\n  Requirements\n", text[0]);

		// drag the element to the folder: the view is the tree's drop handler
		final ViewProjectTreeElements view = (ViewProjectTreeElements) Lookup.get(ViewProjectTreeElements.TYPE_ID);
		onEventThread(new Runnable() {
			public void run() {
				// dropNode must accept the move; afterwards the element's path is the folder's
				// name.
				assertTrue(view.dropNode(task, pathTo(tree, folder), null));
			}
		});
		settle();
		assertEquals("Processes", ((ModelElement) task).getPath());

		// rename in place
		onEventThread(new Runnable() {
			public void run() {
				TreePath path = pathTo(tree, task);
				tree.setSelectionPath(path);
				tree.startEditingAtPath(path);
				((JTextField) find(tree, JTextField.class)).setText("Renamed");
				tree.stopEditing();
			}
		});
		settle();
		assertEquals("Renamed", ((ModelElement) task).getName());

		// search from the menu item: selects the first match
		perform(item("com.ixleria.designer.application.project.tree.search"), null);
		onEventThread(new Runnable() {
			public void run() {
				// The search field is found inside the searchable tree's first child, and typing
				// ren must select task, now named Renamed.
				JTextField field = (JTextField) find(((SearchableProjectTree) WM.WM.findPanel(TREE)).getComponent(0), JTextField.class);
				field.setText("ren");
			}
		});
		settle();
		assertSame(task, TreeUtils.getUserObject(tree.getSelectionPath().getLastPathComponent()));

		// right click menu of an element holds delete and rename; delete asks first
		ActionGroup popup = ((IActionItemManager) Lookup.get(IActionItemManager.OID)).getActionGroup(TREE + ProjectTree.ELEMENT_RIGHT_CLICK);
		List members = new ArrayList();
		for (Iterator it = popup.getOrderedItems(); it.hasNext();) {
			members.add(it.next());
		}
		assertTrue(members.contains(item("entity.delete")));
		assertTrue(members.contains(item("com.ixleria.designer.application.project.tree.rename")));
		// find on diagram: an element on no diagram gets one disabled "not found" item; a folder
		// switches the group off
		ActionGroup find = ((IActionItemManager) Lookup.get(IActionItemManager.OID)).getActionGroup("com.ixleria.designer.application.diagram.findOnDiagram");
		assertTrue(members.contains(find));
		find.reorder(task);
		assertTrue(find.isEnabled());
		assertFalse(((ActionItem) find.getOrderedItems().next()).isEnabled());
		find.reorder(folder);
		assertFalse(find.isEnabled());
		// dropped on a diagram, the element is found there; finding it selects its figure, which,
		// with the tree in step with the diagram, selects the element in the tree
		final DiagramElement diagram = (DiagramElement) create(DiagramElement.TYPE_ID, "Flow", null, null);
		onEventThread(new Runnable() {
			public void run() {
				Editor editor = ((DiagramEditor) EM.EM.openAndFocusEditor(diagram, "com.ixleria.designer.defaultEditorWorkspacePanel",
					"com.ixleria.designer.platform.diagram.entityDiagram.editor", null, null)).getDiagram().getEditor();
				// The drop is sent straight to a DiagramDropTargetListener for the editor: an
				// event at 100,100 with a copy action, whose transferable is overridden to carry
				// task.
				new DiagramDropTargetListener(editor).drop(new DropTargetDropEvent(editor.getJComponent().getDropTarget().getDropTargetContext(),
					new Point(100, 100), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY_OR_MOVE) {
					public Transferable getTransferable() {
						return new EntityTransferable(new ArrayList(Arrays.asList(new Object[] {task})));
					}
				});
				// The selection is cleared so the later selection of task can only come from the
				// found item.
				tree.clearSelection();
			}
		});
		// sorting by diagram gives the element the path of the diagram it is on
		perform(item("com.ixleria.designer.application.diagram.sortEntitiesByDiagram"), null);
		assertEquals(diagram.getPath(), ((ModelElement) task).getPath());
		perform(item("com.ixleria.designer.application.project.tree.synchronizeWithDiagram"), null);
		find.reorder(task);
		ActionItem found = (ActionItem) find.getOrderedItems().next();
		assertEquals("Flow", found.getText());
		// Performed with the tree panel as its source, the found item must select task in the
		// tree.
		perform(found, WM.WM.findPanel(TREE));
		assertSame(task, TreeUtils.getUserObject(tree.getSelectionPath().getLastPathComponent()));

		// With No answered the element must survive, with Yes it must be deleted; each answering
		// thread is stopped before the next starts, so No cannot fall on the second dialog.
		Thread answer = answer("No");
		perform(item("entity.delete"), WM.WM.findPanel(TREE));
		stop(answer);
		assertFalse(task.isDeleted());
		answer = answer("Yes");
		perform(item("entity.delete"), WM.WM.findPanel(TREE));
		stop(answer);
		assertTrue(task.isDeleted());
	}

	@Test
	public void peopleAndRequirementsViewsListWhatEachOwnsAndRelates() throws Exception {
		openNewProject("views");
		IModelEntity alice = create(PERSON, "Alice", null, null);
		IModelEntity requirement = create(REQUIREMENT, "Safety", null, null);
		IModelEntity inspect = create(NODE, "Inspect", null, null);
		// Alice becomes the owner of Inspect and Safety a related requirement, so Inspect should
		// appear one level below each of them in the two views.
		inspect.addToRelationshipList("com.ixleria.designer.application.common.form.owner", alice);
		inspect.addToRelationshipList("com.ixleria.designer.application.common.form.relatedRequirements", requirement);
		settle();
		final String[] text = new String[2];
		onEventThread(new Runnable() {
			public void run() {
				WM.WM.openPanel("com.ixleria.designer.application.element.people.viewOwnedElements", null);
				WM.WM.openPanel("com.ixleria.designer.application.element.requirement.viewRelatedRequirements", null);
				JTree people = tree("com.ixleria.designer.application.element.people.viewOwnedElements");
				JTree requirements = tree("com.ixleria.designer.application.element.requirement.viewRelatedRequirements");
				text[0] = outline(people.getModel(), people.getModel().getRoot(), "");
				text[1] = outline(requirements.getModel(), requirements.getModel().getRoot(), "");
			}
		});
		assertTrue(text[0], text[0].contains("Alice\n") && text[0].contains(" Inspect\n"));
		assertTrue(text[1], text[1].contains("Safety\n") && text[1].contains(" Inspect\n"));
	}

	@Test
	public void messagePaneShowsLogAndClears() throws Exception {
		final MessagePane pane = (MessagePane) WM.WM.getPanel(MessagePane.OID);
		// A line logged to the log4j root logger must reach the pane; the loop waits up to about
		// five seconds for it.
		Logger.getRootLogger().error("message pane test line");
		final JTextPane text = (JTextPane) find(pane, JTextPane.class);
		for (int i = 0; i < 50 && !text.getText().contains("message pane test line"); i++) {
			Thread.sleep(100);
		}
		assertTrue(text.getText().contains("message pane test line"));
		// After the clear item the pane holds nothing but whitespace.
		perform(item("com.ixleria.designer.application.window.clearMessagePane"), null);
		assertEquals("", text.getText().trim());
	}

	@Test
	public void toolsConvertLinksAndCleanUp() throws Exception {
		openNewProject("tools");
		IModelEntity element = create(NODE, "Linked", null, null);
		List attachments = new ArrayList();
		Attachment revision = new Attachment();
		revision.setPath("http://server.example/browse/rev/2/uuid/doc.txt");
		Attachment download = new Attachment();
		download.setPath("http://server.example/download/p/uuid/file.txt");
		attachments.add(revision);
		attachments.add(download);
		// Both attachments are set on the element, and the assertions below check these same
		// objects, so the conversions change the attachment objects in place.
		element.setProperty(ModelElement.TYPE_ID + ".attachments", attachments);

		// Each conversion ends with a dialog, answered OK from another thread.
		Thread answer = answer("OK");
		perform(item("com.ixleria.designer.application.tools.convertRevisionlinkToPermalink"), null);
		stop(answer);
		assertEquals("http://server.example/browse/perm/doc.txt", revision.getPath());
		answer = answer("OK");
		perform(item("com.ixleria.designer.application.tools.convertDownloadLinkToBrowseLink"), null);
		stop(answer);
		assertEquals("http://server.example/browse/p/uuid/file.txt", download.getPath());

		// a link that no diagram shows is deleted
		IModelEntity link = create("com.ixleria.designer.platform.diagram.api.Link", "unshown", null, null);
		perform(item("com.ixleria.designer.application.diagram.deleteBadLinks"), null);
		assertTrue(link.isDeleted());

		// a figure whose element is gone is deleted from its diagram
		final DiagramElement diagram = (DiagramElement) create(DiagramElement.TYPE_ID, "Bad", null, null);
		// A figure added with no element behind it; the bad-figures tool must take it off the
		// active layer.
		final Fig orphan = new FigEntityNodeImageText();
		onEventThread(new Runnable() {
			public void run() {
				diagram.getDiagram().getEditor().getLayerManager().getActiveLayer().addFig(orphan);
			}
		});
		assertTrue(diagram.getDiagram().getEditor().getLayerManager().getActiveLayer().getContents().contains(orphan));
		perform(item("com.ixleria.designer.application.tools.deleteBadFigs"), null);
		assertFalse(diagram.getDiagram().getEditor().getLayerManager().getActiveLayer().getContents().contains(orphan));
	}

	@Test
	public void propertyPaneEditsTheSelectedElement() throws Exception {
		openNewProject("properties");
		final IModelEntity element = create(NODE, "Before", null, null);
		// The property pane's editor for the element is opened by command, with the element passed
		// as the entity parameter.
		CM.CM.execute("com.ixleria.designer.application.editor.openPropertiesPaneEditor", new Params(new Object[] {"entity", element}));
		settle();
		IEditor editor = propertyEditor(element);
		// an edit in the editor's name field, committed as the form does when the field loses focus
		commit((JTextField) named(editor.getContainer(), ModelElement.ELEMENT_NAME), "After");
		assertEquals("After", ((ModelElement) element).getName());
	}

	@Test
	public void openingASecondProjectClosesTheFirstAndOpenRecentReopens() throws Exception {
		IProject first = openNewProject("first");
		IProject second = openNewProject("second");
		// Opening the second project closes the first, so only the second is left open.
		assertEquals(Arrays.asList(new Object[] {second}), PM.PM.getProjects());
		ActionGroup recent = ((IActionItemManager) Lookup.get(IActionItemManager.OID)).getActionGroup("com.ixleria.designer.application.project.openRecent");
		// reorder(null) fills the recent group: its first item is second.prj, and the second item
		// reopens first.prj. The loop waits up to about five seconds for it to become current.
		recent.reorder(null);
		ActionItem firstItem = (ActionItem) recent.getOrderedItems().next();
		assertEquals("second.prj", firstItem.getText());
		Iterator it = recent.getOrderedItems();
		it.next();
		perform((ActionItem) it.next(), null);
		for (int i = 0; i < 50 && !first.getLocation().equals(PM.PM.getCurrentProject().getLocation()); i++) {
			Thread.sleep(100);
		}
		assertEquals(first.getLocation(), PM.PM.getCurrentProject().getLocation());
	}

	@Test
	public void preferencesDialogSwitchesPluginGroupsAndGeneratesOutput() throws Exception {
		openNewProject("generate");
		create(NODE, "Generated", null, null);
		// executeLater queues the dialog instead of running it here, so this thread stays free to
		// poll for the showing EditorDialog.
		CM.CM.executeLater("com.ixleria.designer.application.preferences.showPreferencesDialog");
		JDialog dialog = null;
		for (int i = 0; i < 50 && dialog == null; i++) {
			Thread.sleep(100);
			Window[] windows = Window.getWindows();
			for (int w = 0; w < windows.length; w++) {
				if (windows[w] instanceof EditorDialog && windows[w].isShowing()) {
					dialog = (JDialog) windows[w];
				}
			}
		}
		assertNotNull(dialog);
		assertNotNull(button(dialog, "Plugins"));
		assertNotNull(button(dialog, "Generation"));
		// the plugins page lists the people part's group; unticking it switches the group off
		final JDialog shown = dialog;
		click(button(dialog, "Plugins"));
		String group = "com.ixleria.designer.application.element.people";
		IPluginManager pluginManager = (IPluginManager) Lookup.get(IPluginManager.class.getName());
		assertTrue(pluginManager.pluginIsAllowed(group));
		final JTable table = (JTable) find(shown, JTable.class);
		onEventThread(new Runnable() {
			public void run() {
				for (int row = 0; row < table.getRowCount(); row++) {
					// Each row's first cell holds a component with a label and a check box;
					// clicking the box of the People view row must disallow the people group.
					Component cell = (Component) table.getValueAt(row, 0);
					if (((JLabel) find(cell, JLabel.class)).getText().contains("People view")) {
						((JCheckBox) find(cell, JCheckBox.class)).doClick();
					}
				}
			}
		});
		assertFalse(pluginManager.pluginIsAllowed(group));
		// The group is allowed again, so the rest of the class runs with it switched on.
		pluginManager.allowPlugin(group, true);

		// generation page: the output location chosen in the directory chooser gets the project's
		// and the generator's folders below it; the backup location is typed in; Ok saves both
		click(button(dialog, "Generation"));
		final File out = new File(tmp, "out");
		out.mkdirs();
		// The approving thread starts before ... opens the directory chooser.
		approveLater(out);
		click(button(dialog, "..."));
		commit((JTextField) named(dialog, GenerationPreferences.BACKUP_LOCATION), new File(tmp, "backup").getPath());
		click(button(dialog, "Ok"));
		assertFalse(dialog.isShowing());
		Map preferences = GenerationPreferences.getGeneratorPreferences("com.ixleria.designer.application.generate.elementList");
		assertEquals(new File(tmp, "backup").getPath(), preferences.get(GenerationPreferences.BACKUP_LOCATION));

		// A Yes is answered for any question generation asks.
		Thread answer = answer("Yes");
		CM.CM.execute("com.ixleria.designer.application.generate.generate");
		// Below the chosen output location come the project's folder and the generator's: here
		// out/generate/elementList/elements.txt, for the project named generate; the loop waits up
		// to about five seconds for the file.
		File generated = new File(out, "generate/elementList/elements.txt");
		for (int i = 0; i < 50 && !generated.isFile(); i++) {
			Thread.sleep(100);
		}
		stop(answer);
		String found = new String(Files.readAllBytes(generated.toPath()), "UTF-8");
		assertTrue(found, found.contains("Generated"));
	}

	/** Approves the file, on another thread, in the file chooser that a dialog is about to show. */
	static void approveLater(final File file) {
		new Thread() {
			public void run() {
				// Retries up to 100 times, 100 ms apart, until a chooser is approved or the thread
				// is interrupted.
				for (int i = 0; i < 100 && !approve(file); i++) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}.start();
	}

	/** Approves the directory in the file chooser of a showing dialog, if there is one. */
	static boolean approve(final File directory) {
		Window[] windows = Window.getWindows();
		for (int w = 0; w < windows.length; w++) {
			// Only a showing JDialog that holds a JFileChooser counts. The choice is made through
			// invokeLater, and true comes back once it is posted, not once it has run.
			final JFileChooser chooser = (JFileChooser) find(windows[w], JFileChooser.class);
			if (windows[w] instanceof JDialog && windows[w].isShowing() && chooser != null) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						chooser.setSelectedFile(directory);
						chooser.approveSelection();
					}
				});
				return true;
			}
		}
		return false;
	}

	@Test
	public void olderProjectIsUpgradedOnOpen() throws Exception {
		// A lower designer.version is set while the project is created, filled and saved, so it is
		// saved as a project of that version; finally sets the version back even if a step throws.
		System.setProperty("designer.version", "3.1.0");
		IProject old;
		IModelEntity element;
		try {
			Thread answer = answer("Yes");
			old = openNewProject("old");
			stop(answer);
			// The upgraded marker is cleared, so the upgrade runs when the project is opened
			// again.
			old.setProperty(Version3_6_5_ProjectUpgradeListener.PROJECT_HAS_BEEN_UPGRADED_KEY, null);
			element = create(NODE, "Old", null, null);
			element.setProperty(ModelElement.ELEMENT_COMMENT, "plain text");
			// Attachments are stored the old way, as plain path strings under the old key.
			element.setProperty(Version3_2_0_1_ProjectUpgradeListener.OLD_ATTACHMENTS_KEY, new ArrayList(Arrays.asList(new String[] {"doc/a.txt"})));
			CM.CM.execute(ProjectCommands.SAVE_PROJECT, new Params(new Object[] {"project", old}));
			CM.CM.execute(ProjectCommands.CLOSE_PROJECT, new Params(new Object[] {"project", old}));
		} finally {
			System.setProperty("designer.version", "3.6.5");
		}
		// Reopening under the current version must run the upgrade: the marker is set, the comment
		// turns into HTML, and each old path becomes an Attachment under the new key.
		Thread answer = answer("Yes");
		IProject project = (IProject) CM.CM.execute(ProjectCommands.OPEN_PROJECT, new Params(new Object[] {"location", old.getLocation()}))
			.get(IProject.class);
		settle();
		stop(answer);
		assertNotNull(project.getProperty(Version3_6_5_ProjectUpgradeListener.PROJECT_HAS_BEEN_UPGRADED_KEY));
		List entities = MM.MM.getProjectEntities(project);
		ModelElement upgraded = null;
		for (int i = 0; i < entities.size(); i++) {
			if (entities.get(i) instanceof ModelElement && "Old".equals(((ModelElement) entities.get(i)).getName())) {
				upgraded = (ModelElement) entities.get(i);
			}
		}
		assertTrue((String) upgraded.getProperty(ModelElement.ELEMENT_COMMENT), ((String) upgraded.getProperty(ModelElement.ELEMENT_COMMENT)).startsWith("<html>"));
		List attachments = (List) upgraded.getProperty(Version3_2_0_1_ProjectUpgradeListener.NEW_ATTACHMENTS_KEY);
		assertEquals("doc/a.txt", ((Attachment) attachments.get(0)).getPath());

		// running the rich text conversion again leaves the html as it is
		String html = (String) upgraded.getProperty(ModelElement.ELEMENT_COMMENT);
		// Running the conversion command a second time must leave the HTML comment exactly as it
		// was.
		CM.CM.execute("com.ixleria.designer.application.updates.version3_6_5");
		assertEquals(html, upgraded.getProperty(ModelElement.ELEMENT_COMMENT));
	}
}
