/*
 * Checks that typing a folder path into a person's properties pane files the person under one
 * folder below the People root folder, and that this layout survives a save, close and reopen. The
 * designer is started once for the class, and it exits after all tests. The test drives each step
 * through the command manager and then compares the project tree, rendered as indented text,
 * against one expected outline. The helper open is used both for the first open and for the
 * reopen.
 */
package com.ixleria.designer.application;

import static org.junit.Assert.assertEquals;

import com.ixleria.core.application.api.AM;
import com.ixleria.core.command.api.CM;
import com.ixleria.core.mpc.Params;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.ModelElement;
import com.ixleria.workspace.DesignerStart;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.PM;
import com.ixleria.workspace.project.api.ProjectCommands;

import java.io.File;

import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * People and requirements sit under their type's root folder, which is made once and saved.
 */
public class RootFolderTest {

	/**
	 * Scratch directory returned by DesignerStart.start. It is set once before any test and is the
	 * parent of the project file.
	 */
	static File tmp;

	@BeforeClass
	public static void start() throws Exception {
		tmp = DesignerStart.start("root-folder", null);
	}

	@AfterClass
	public static void stop() {
		// Exits the whole application once all tests have run.
		AM.AM.exit();
	}

	static String open(String location) throws Exception {
		CM.CM.execute(ProjectCommands.OPEN_PROJECT, new Params(new Object[] {"location", location}));
		// Settles before the tree is read, so the outline reflects the project just opened.
		DesignerApplicationTest.settle();
		JTree tree = DesignerApplicationTest.tree(DesignerApplicationTest.TREE);
		// Renders the tree as one node per line, indented one space per depth, in the form the
		// expected string uses.
		return DesignerApplicationTest.outline(tree.getModel(), tree.getModel().getRoot(), "");
	}

	@Test
	public void locationTypedInThePropertyPaneMakesOneFolderBelowTheRootFolder() throws Exception {
		String location = new File(tmp, "staff.prj").getPath();
		CM.CM.execute(ProjectCommands.CREATE_PROJECT, new Params(new Object[] {"location", location}));
		open(location);
		DesignerApplicationTest.create(DesignerApplicationTest.REQUIREMENT, "Safe", null, null);
		IModelEntity ann = DesignerApplicationTest.create(DesignerApplicationTest.PERSON, "Ann", null, null);
		CM.CM.execute("com.ixleria.designer.application.editor.openPropertiesPaneEditor", new Params(new Object[] {"entity", ann}));
		DesignerApplicationTest.settle();
		JTextField field = (JTextField) DesignerApplicationTest.named(DesignerApplicationTest.propertyEditor(ann).getContainer(), ModelElement.ELEMENT_PATH);
		// Commits "Staff", then an empty path, then "Staff" again. The expected outline still
		// holds a single Staff folder, so repeated or undone commits must not leave a second one.
		DesignerApplicationTest.commit(field, "Staff");
		DesignerApplicationTest.commit(field, "");
		DesignerApplicationTest.commit(field, "Staff");
		String expected = "root\n staff.prj\n  Untitled Diagram 1\n  People\n   Staff\n    Ann\n  Requirements\n   Safe\n";
		JTree tree = DesignerApplicationTest.tree(DesignerApplicationTest.TREE);
		assertEquals(expected, DesignerApplicationTest.outline(tree.getModel(), tree.getModel().getRoot(), ""));
		IProject project = PM.PM.getCurrentProject();
		CM.CM.execute(ProjectCommands.SAVE_PROJECT, new Params(new Object[] {"project", project}));
		CM.CM.execute(ProjectCommands.CLOSE_PROJECT, new Params(new Object[] {"project", project}));
		// The reopened project must give the same outline, so the folder and Ann's place in it
		// were saved.
		assertEquals(expected, open(location));
	}
}
