/*
 * Checks that a project which fails to open is picked up and repaired by the bad-links cleanup.
 * The test builds a project with two requirements joined by a link, saves and closes it, and then
 * deletes the destination requirement's entry straight from the project's hash database. A command
 * listener records every executed command id, and the test polls that list for the cleanup while
 * the failed open is caught. It then checks the current project, the model manager and the project
 * tree. Last, it saves through the menu, closes and reopens without error.
 */
package com.ixleria.designer.application.qualityassurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixleria.core.application.api.AM;
import com.ixleria.core.command.api.CM;
import com.ixleria.core.command.api.CommandException;
import com.ixleria.core.command.api.ICommandListener;
import com.ixleria.core.mpc.Params;
import com.ixleria.db.SimpleHashDB;
import com.ixleria.designer.application.project.tree.ProjectTree;
import com.ixleria.designer.platform.diagram.api.Link;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.MM;
import com.ixleria.workspace.DesignerStart;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.PM;
import com.ixleria.workspace.project.api.ProjectCommands;
import com.ixleria.workspace.window.api.WM;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * A project that fails to open reaches the exception manager's listeners: the project cleaner
 * reselects it and runs the bad links cleanup, which marks the link no diagram shows deleted; the
 * cleaned project is current, in the project tree, and saves and opens again.
 */
public class ProjectCleanerTest {

	@AfterClass
	public static void stop() {
		// Exits the application after the class, since it was started inside the test.
		AM.AM.exit();
	}

	@Test
	public void failedOpenSchedulesTheBadLinksCleanup() throws Exception {
		// Starts the designer and returns the scratch directory that holds the project.
		File dir = DesignerStart.start("cleaner", null);
		IProject project = (IProject) CM.CM.execute(ProjectCommands.NEW_PROJECT,
				new Params(new Object[] {"location", new File(dir, "broken").getPath()})).get("project");
		IModelEntity r1 = MM.MM.createEntity("com.ixleria.designer.application.modules.requirement.model.Requirement");
		IModelEntity r2 = MM.MM.createEntity("com.ixleria.designer.application.modules.requirement.model.Requirement");
		Link link = (Link) MM.MM.createEntity(Link.TYPE_ID);
		link.setSourceElement(r1);
		link.setDestinationElement(r2);
		CM.CM.execute(ProjectCommands.SAVE_PROJECT, new Params(new Object[] {"project", project}));
		CM.CM.execute(ProjectCommands.CLOSE_PROJECT, new Params(new Object[] {"project", project}));
		// the link's destination is lost from the project file
		SimpleHashDB db = new SimpleHashDB(project.getLocation(), "rw");
		// Entries are keyed "IModelEntity/" plus the oid plus ".xml". Removing r2's entry leaves
		// the link pointing at an entity the file no longer has.
		db.remove("IModelEntity/" + r2.getOid() + ".xml");
		db.save();
		db.close();

		// Filled by the listener with each executed command id. The cleanup is polled for below,
		// not expected to have run by the time the open throws.
		final List ran = new ArrayList();
		CM.CM.addCommandListener(new ICommandListener() {
			public void commandWillExecute(String commandId, Object command) {
			}

			public void commandHasExecuted(String commandId, Object command) {
				ran.add(commandId);
			}
		});
		// The open must throw CommandException. If it returns normally, fail is reached and the
		// test fails.
		try {
			CM.CM.execute(ProjectCommands.OPEN_PROJECT, new Params(new Object[] {"location", project.getLocation()}));
			fail("the broken project opened");
		} catch (CommandException expected) {
		}
		// Polls up to 50 times, 100 ms apart, so it waits about 5 seconds at most for the cleanup
		// id.
		for (int i = 0; i < 50 && !ran.contains("com.ixleria.designer.application.diagram.deleteBadLinks"); i++)
			Thread.sleep(100);
		// The message lists the recorded ids, so a failure shows what ran instead.
		assertTrue(ran.toString(), ran.contains("com.ixleria.designer.application.diagram.deleteBadLinks"));
		IProject broken = PM.PM.getCurrentProject();
		// The project made current is the broken one, matched by its location.
		assertEquals(project.getLocation(), broken.getLocation());
		// the model manager hides entities marked deleted
		assertNotNull(MM.MM.getEntity(r1.getOid(), broken));
		// The link, whose destination is gone, is hidden because it was marked deleted.
		assertNull(MM.MM.getEntity(link.getOid(), broken));
		TreeModel tree = ((ProjectTree) WM.WM.findPanel("com.ixleria.designer.application.project.tree.defaultProjectTree")).getTreeModel();
		// The first child of the tree root must carry the cleaned project itself as its user
		// object.
		assertSame(broken, ((DefaultMutableTreeNode) tree.getChild(tree.getRoot(), 0)).getUserObject());

		// the cleaned project is saved from the menu and then opens without error
		SwingUtilities.invokeAndWait(() -> DesignerStart.menuItem("Save Project").doClick());
		// invokeAndWait has returned only after the menu click ran, so this close follows the
		// save.
		CM.CM.execute(ProjectCommands.CLOSE_PROJECT, new Params(new Object[] {"project", broken}));
		// Unlike the first open, this one must not throw.
		CM.CM.execute(ProjectCommands.OPEN_PROJECT, new Params(new Object[] {"location", project.getLocation()}));
		assertNull(MM.MM.getEntity(link.getOid(), PM.PM.getCurrentProject()));
	}
}
