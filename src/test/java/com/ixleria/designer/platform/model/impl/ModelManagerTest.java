/*
 * Each test makes a new project under the directory DesignerStart.start returns and creates
 * requirement and person elements, which the tests expect to join that project. The tests cover
 * renaming and the by-name view, properties and a veto listener, single, list and map
 * relationships with their reverse lookups, and delete with re-adding. They also cover save, close
 * and reopen, and importing elements from another project, where a conflict dialog is answered
 * from a second thread. The single started program is exited after the class.
 */
package com.ixleria.designer.platform.model.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixleria.core.application.api.AM;
import com.ixleria.core.application.api.VetoException;
import com.ixleria.core.command.api.CM;
import com.ixleria.core.mpc.Params;
import com.ixleria.designer.platform.form.api.FormDialog;
import com.ixleria.designer.platform.model.api.EntityChangeAdapter;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.MM;
import com.ixleria.designer.platform.model.api.ModelElement;
import com.ixleria.designer.platform.model.api.ViewEntitiesByName;
import com.ixleria.designer.platform.model.api.ViewEntitiesByType;
import com.ixleria.workspace.DesignerStart;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.PM;
import com.ixleria.workspace.project.api.ProjectCommands;

import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import javax.naming.NamingException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Model jobs, run from the start behind the licence check: elements, relationships, delete and
 * restore, save and open with the project, import between projects.
 */
public class ModelManagerTest {

	/**
	 * Entity type ids for MM.MM.createEntity; OldLayoutProjectTest also uses REQUIREMENT.
	 */
	static final String REQUIREMENT = "com.ixleria.designer.application.modules.requirement.model.Requirement";
	static final String PERSON = "com.ixleria.designer.application.modules.person.model.person";

	static File tmp;

	@BeforeClass
	public static void start() throws Exception {
		tmp = DesignerStart.start("model", null);
	}

	@AfterClass
	public static void stop() {
		AM.AM.exit();
	}

	/**
	 * Creates a project at tmp/name with the NEW_PROJECT command and returns it from the result's
	 * "project" entry; the tests expect elements created next to belong to it.
	 */
	static IProject newProject(String name) {
		Params out = CM.CM.execute(ProjectCommands.NEW_PROJECT, new Params(new Object[] {"location", new File(tmp, name).getPath()}));
		return (IProject) out.get("project");
	}

	/**
	 * Wraps the key/value array in Params and ignores the result, for commands whose output is not
	 * checked.
	 */
	static void run(String commandId, Object[] params) {
		CM.CM.execute(commandId, new Params(params));
	}

	/**
	 * Creates an entity of the given type and names it; the cast assumes the type yields a
	 * ModelElement.
	 */
	static ModelElement create(String typeId, String name) {
		ModelElement element = (ModelElement) MM.MM.createEntity(typeId);
		element.setName(name);
		return element;
	}

	/**
	 * Puts the oids into a TreeSet, so two entity lists compare equal whatever their order, and
	 * duplicates count once.
	 */
	static Set oids(List entities) {
		Set oids = new TreeSet();
		for (int i = 0; i < entities.size(); i++) {
			oids.add(((IModelEntity) entities.get(i)).getOid());
		}
		return oids;
	}

	@Test
	public void elementPropertiesNamesAndVetoes() {
		IProject project = newProject("elements");
		ModelElement element = create(REQUIREMENT, "First");
		// A freshly created element is expected to resolve by its oid in the project just made.
		assertSame(element, MM.MM.getEntity(element.getOid(), project));
		element.setName("Renamed");
		// After the rename the by-name view is expected to list the element under the new name and
		// no longer under the old one.
		ViewEntitiesByName byName = (ViewEntitiesByName) MM.MM.getView(ViewEntitiesByName.OID);
		assertEquals(Arrays.asList(element), byName.getEntities("Renamed"));
		assertTrue(byName.getEntities("First").isEmpty());

		element.setProperty("priority", "high");
		assertEquals("high", element.getProperty("priority"));
		element.removeProperty("priority");
		assertNull(element.getProperty("priority"));

		// A name containing "/" is expected to be refused, leaving "Renamed".
		element.setName("a/b");
		assertEquals("Renamed", element.getName());

		// The listener throws VetoException only for "locked", so of the two sets below only
		// "free" is expected to take effect.
		EntityChangeAdapter veto = new EntityChangeAdapter() {
			public void vetoableChange(PropertyChangeEvent event) throws VetoException {
				if ("locked".equals(event.getPropertyName())) {
					throw new VetoException();
				}
			}
		};
		// Removed in finally, so the veto cannot stay registered for other tests if a set throws.
		MM.MM.addEntityChangeListener(veto);
		try {
			element.setProperty("locked", "yes");
			element.setProperty("free", "yes");
		} finally {
			MM.MM.removeEntityChangeListener(veto);
		}
		assertNull(element.getProperty("locked"));
		assertEquals("yes", element.getProperty("free"));
	}

	@Test
	public void relationshipsAndReverseLookups() {
		newProject("relations");
		IModelEntity requirement = create(REQUIREMENT, "Req");
		IModelEntity owner = create(PERSON, "Owner");
		IModelEntity first = create(REQUIREMENT, "R1");
		IModelEntity second = create(REQUIREMENT, "R2");

		// clearing a relationship that was never set
		requirement.setRelationship("owner", null);
		assertNull(requirement.getRelationship("owner"));
		requirement.setRelationship("owner", owner);
		requirement.addToRelationshipList("related", first);
		// Inserting at index 0 puts second ahead of first, so the list reads [second, first].
		requirement.addToRelationshipList("related", 0, second);
		requirement.putInRelationshipMap("byRole", "lead", owner);
		// Adding null is expected to leave the list unchanged, as the assertion on [second, first]
		// shows.
		requirement.addToRelationshipList("related", null);

		assertSame(owner, requirement.getRelationship("owner"));
		assertEquals(Arrays.asList(second, first), requirement.getRelationshipList("related"));
		assertSame(owner, requirement.getRelationshipMap("byRole").get("lead"));
		// Reverse lookups return a map whose values include the entities pointing at the given
		// one, either through any relationship or through the named one.
		assertTrue(MM.MM.getReverseRelatedEntities(owner).containsValue(requirement));
		assertTrue(MM.MM.getReverseRelatedEntities(first, "related").containsValue(requirement));
		assertTrue(MM.MM.getReverseRelatedEntities(owner, "byRole").containsValue(requirement));

		// Removing index 0 drops second and leaves [first]; removeFromRelationshipMap is given the
		// value owner, not the key "lead".
		requirement.removeFromRelationshipList("related", 0);
		requirement.removeFromRelationshipMap("byRole", owner);
		requirement.setRelationship("owner", null);
		assertEquals(Arrays.asList(first), requirement.getRelationshipList("related"));
		assertTrue(requirement.getRelationshipMap("byRole").isEmpty());
		assertNull(requirement.getRelationship("owner"));
		assertFalse(MM.MM.getReverseRelatedEntities(second, "related").containsValue(requirement));
		// With the single link and the map entry both gone, nothing is expected to point at owner
		// any more.
		assertTrue(MM.MM.getReverseRelatedEntities(owner).isEmpty());
	}

	@Test
	public void twoParentsMapOneElementUnderTheSameKey() {
		newProject("shared-key");
		IModelEntity owner = create(PERSON, "Owner");
		IModelEntity first = create(REQUIREMENT, "R1");
		IModelEntity second = create(REQUIREMENT, "R2");
		// Both parents map owner under the same key "lead"; removing it from first must keep the
		// reverse link from second.
		first.putInRelationshipMap("byRole", "lead", owner);
		second.putInRelationshipMap("byRole", "lead", owner);
		assertTrue(MM.MM.getReverseRelatedEntities(owner, "byRole").containsValue(first));
		assertTrue(MM.MM.getReverseRelatedEntities(owner, "byRole").containsValue(second));

		first.removeFromRelationshipMap("byRole", owner);
		assertFalse(MM.MM.getReverseRelatedEntities(owner, "byRole").containsValue(first));
		assertTrue(MM.MM.getReverseRelatedEntities(owner, "byRole").containsValue(second));
	}

	@Test
	public void deleteRestoreSaveAndOpen() throws Exception {
		IProject project = newProject("saved");
		ModelElement requirement = create(REQUIREMENT, "Kept");
		requirement.setProperty("priority", "high");
		ModelElement owner = create(PERSON, "Owner");
		ModelElement first = create(REQUIREMENT, "Listed");
		ModelElement gone = create(REQUIREMENT, "Gone");
		requirement.setRelationship("owner", owner);
		requirement.addToRelationshipList("related", first);
		requirement.addToRelationshipList("related", gone);
		requirement.putInRelationshipMap("byRole", "lead", owner);

		String deleteId = "com.ixleria.designer.platform.model.api.IModelManager.deleteEntity";
		// Deleting owner through the delete command is expected to clear requirement's single and
		// map links to it as well.
		run(deleteId, new Object[] {"entities", Arrays.asList(owner)});
		assertNull(MM.MM.getEntity(owner.getOid(), project));
		assertNull(requirement.getRelationship("owner"));
		assertTrue(requirement.getRelationshipMap("byRole").isEmpty());
		// Adding the same object back makes it resolve again under its oid, but the cleared links
		// stay cleared, so they are set again by hand.
		MM.MM.addEntity(owner, project);
		assertSame(owner, MM.MM.getEntity(owner.getOid(), project));
		requirement.setRelationship("owner", owner);
		requirement.putInRelationshipMap("byRole", "lead", owner);

		// Deleting gone is expected to take it out of the by-type view, the project's entity list
		// and requirement's list, leaving [first].
		run(deleteId, new Object[] {"entities", Arrays.asList(gone)});
		ViewEntitiesByType byType = (ViewEntitiesByType) MM.MM.getView("com.ixleria.designer.platform.model.api.IModelManager.viewEntitiesByType");
		assertFalse(byType.getElements(REQUIREMENT).contains(gone));
		assertFalse(MM.MM.getProjectEntities(project).contains(gone));
		assertEquals(Arrays.asList(first), requirement.getRelationshipList("related"));

		run(ProjectCommands.SAVE_PROJECT, new Object[] {"project", project});
		// Saved entities are expected as IModelEntity/<oid>.xml entries in the project context,
		// and a lookup of the deleted one is expected to throw NamingException.
		assertNotNull(project.getProjectContext().lookup("IModelEntity/" + first.getOid() + ".xml"));
		try {
			project.getProjectContext().lookup("IModelEntity/" + gone.getOid() + ".xml");
			fail("the deleted element was saved");
		} catch (NamingException expected) {
		}
		String location = project.getLocation();
		// The oids are collected before the close, because after it the entities no longer resolve
		// in the project.
		Set saved = oids(MM.MM.getProjectEntities(project));
		run(ProjectCommands.CLOSE_PROJECT, new Object[] {"project", project});
		assertNull(MM.MM.getEntity(requirement.getOid(), project));

		IProject opened = (IProject) CM.CM.execute(ProjectCommands.OPEN_PROJECT, new Params(new Object[] {"location", location})).get("project");
		// the three elements kept, and what the application made on the first open
		assertEquals(saved, oids(MM.MM.getProjectEntities(opened)));
		ModelElement loaded = (ModelElement) MM.MM.getEntity(requirement.getOid(), opened);
		// Reopening gives new objects with the same oids, so the checks compare names, properties
		// and links rather than identity.
		assertNotSame(requirement, loaded);
		assertEquals("Kept", loaded.getName());
		assertEquals("high", loaded.getProperty("priority"));
		IModelEntity loadedOwner = loaded.getRelationship("owner");
		assertEquals("Owner", ((ModelElement) loadedOwner).getName());
		assertEquals(Arrays.asList(MM.MM.getEntity(first.getOid(), opened)), loaded.getRelationshipList("related"));
		assertSame(loadedOwner, loaded.getRelationshipMap("byRole").get("lead"));
		assertNull(MM.MM.getEntity(gone.getOid(), opened));
		// The reverse links are expected to be in place after the open, so the loaded owner points
		// back to the loaded requirement.
		assertTrue(MM.MM.getReverseRelatedEntities(loadedOwner).containsValue(loaded));
	}

	@Test
	public void importWithConflictDialog() throws Exception {
		IProject target = newProject("target");
		ModelElement existing = create(REQUIREMENT, "Shared");
		existing.setProperty("origin", "target");
		run(ProjectCommands.SAVE_PROJECT, new Object[] {"project", target});
		Thread.sleep(5);
		// the application keeps one project open: opening another closes the one before, and
		// elements copied from it are imported into the one opened next
		newProject("source");
		ModelElement incoming = create(REQUIREMENT, "Shared");
		incoming.setProperty("origin", "source");
		ModelElement owner = create(PERSON, "Owner");
		incoming.setRelationship("owner", owner);
		target = (IProject) CM.CM.execute(ProjectCommands.OPEN_PROJECT, new Params(new Object[] {"location", target.getLocation()})).get("project");
		// The target element is looked up again because reopening the project gives new entity
		// objects.
		existing = (ModelElement) MM.MM.getEntity(existing.getOid(), target);

		// owner has no counterpart in target, so the import is expected to copy it without a
		// dialog and return only the copy, which has the same oid but belongs to target.
		List quiet = MM.MM.importEntity(owner, target);
		IModelEntity ownerCopy = MM.MM.getEntity(owner.getOid(), target);
		assertEquals(Arrays.asList(ownerCopy), quiet);
		assertNotSame(owner, ownerCopy);
		assertSame(target, ownerCopy.getProject());

		// The import of incoming meets the "Shared" element already in target and is expected to
		// block on a FormDialog. This thread checks the visible windows every 50 ms, up to 200
		// times, about 10 seconds, then clicks the import-all option and the import button on the
		// event thread.
		Thread answer = new Thread() {
			public void run() {
				try {
					FormDialog dialog = null;
					for (int i = 0; dialog == null && i < 200; i++) {
						Thread.sleep(50);
						Window[] windows = Window.getWindows();
						for (int j = 0; j < windows.length; j++) {
							if (windows[j] instanceof FormDialog && windows[j].isVisible()) {
								dialog = (FormDialog) windows[j];
							}
						}
					}
					// If no dialog was found, shown is null, and the exception from the click is
					// caught and printed below instead of ending the test.
					final FormDialog shown = dialog;
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							((AbstractButton) shown.getForm().getComponent("importAllEntitiesOption")).doClick();
							((AbstractButton) shown.getForm().getComponent("importEntities")).doClick();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		answer.start();
		List imported = MM.MM.importEntity(incoming, target);
		// join waits for the answering thread, so its clicks are done before the checks below.
		answer.join();

		IModelEntity copy = MM.MM.getEntity(incoming.getOid(), target);
		assertTrue(imported.contains(copy));
		// Importing over the conflict is expected to update the existing target object in place
		// with the source value of "origin", link it to the owner copy imported earlier, and leave
		// one "Shared" in target.
		assertSame(existing, copy);
		assertEquals("source", copy.getProperty("origin"));
		assertSame(ownerCopy, copy.getRelationship("owner"));
		assertEquals(1, ((ViewEntitiesByName) MM.MM.getView(ViewEntitiesByName.OID)).getEntities("Shared", target).size());
	}
}
