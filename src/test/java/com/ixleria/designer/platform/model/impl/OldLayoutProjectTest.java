/*
 * Makes a project in a folder "old" under user.dir while the designer.version system property
 * reads 3.0.0, gives it a different oid, saves and closes it, and sets the property back to 3.6.5.
 * It then reopens the project and expects it to report version 3.0.0. It also expects its element
 * named Aged to be found by name and to belong to the reopened project.
 */
package com.ixleria.designer.platform.model.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ixleria.core.application.api.AM;
import com.ixleria.core.command.api.CM;
import com.ixleria.core.mpc.Params;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.MM;
import com.ixleria.designer.platform.model.api.ModelElement;
import com.ixleria.designer.platform.model.api.ViewEntitiesByName;
import com.ixleria.workspace.DesignerStart;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.ProjectCommands;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A project saved by a designer older than 3.0.1.28 is read by the older loader.
 */
public class OldLayoutProjectTest {

	@BeforeClass
	public static void start() throws Exception {
		DesignerStart.start("old-layout", null);
	}

	@AfterClass
	public static void stop() {
		AM.AM.exit();
	}

	@Test
	public void olderLayoutEntitiesBelongToTheirProjectAndAreFoundByName() throws Exception {
		IProject old;
		// Set before NEW_PROJECT so the saved project records 3.0.0; the finally block puts 3.6.5
		// back before the reopen, even if a step throws.
		System.setProperty("designer.version", "3.0.0");
		try {
			old = (IProject) CM.CM.execute(ProjectCommands.NEW_PROJECT, new Params(new Object[] {"location", new File(System.getProperty("user.dir"), "old").getPath()}))
				.get("project");
			((ModelElement) MM.MM.createEntity(ModelManagerTest.REQUIREMENT)).setName("Aged");
			// the file's elements do not carry the oid the project has when it is read
			old.setProperty(IProject.OID_KEY, "another");
			CM.CM.execute(ProjectCommands.SAVE_PROJECT, new Params(new Object[] {"project", old}));
			CM.CM.execute(ProjectCommands.CLOSE_PROJECT, new Params(new Object[] {"project", old}));
		} finally {
			System.setProperty("designer.version", "3.6.5");
		}
		IProject project = (IProject) CM.CM.execute(ProjectCommands.OPEN_PROJECT, new Params(new Object[] {"location", old.getLocation()})).get("project");
		assertEquals("3.0.0", project.getVersion().toString());
		ViewEntitiesByName byName = (ViewEntitiesByName) MM.MM.getView(ViewEntitiesByName.OID);
		// get(0) relies on the by-name view returning at least one "Aged" entity in this project;
		// assertSame then checks it belongs to the reopened project despite the changed oid.
		IModelEntity aged = (IModelEntity) byName.getEntities("Aged", project).get(0);
		assertSame(project, aged.getProject());
	}
}
