/*
 * Imports a map of entities, keyed by oid, into a target project. Folders and entities that
 * already belong to that project are dropped first, and the rest go into an ImportEntitiesModel.
 * If the model reports conflicts, a form dialog is shown for the model to work with; otherwise
 * every entity is imported at once. Either way the model's imported entities are returned. When a
 * conflict can arise, dialogId and formId must be set through the setters before execute runs.
 */
package com.ixleria.designer.platform.model.impl;

import com.ixleria.core.command.api.ICommand;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.mpc.annotations.InputNames;
import com.ixleria.core.resource.api.IResourceManager;
import com.ixleria.designer.platform.form.api.FormDialog;
import com.ixleria.designer.platform.form.api.IForm;
import com.ixleria.designer.platform.model.api.Folder;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.IModelManager;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.IProjectManager;
import com.ixleria.workspace.window.api.IWindowManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

public class ImportEntitiesCommand implements ICommand
{
	/**
	 * Names the dialog fetched from the window manager when conflicts are found.
	 */
	protected String dialogId = null;
	protected String formId = null;

	protected IModelManager modelManager = (IModelManager) Lookup.get(IModelManager.class.getName());
	protected IProjectManager projectManager = (IProjectManager) Lookup.get(IProjectManager.class.getName());

	@InputNames(names = {"entities", "project"})
	public List execute(Map entities, IProject project)
	{
		ImportEntitiesModel model = null;
		Map clone = null;
		// The loop walks a copy of the keys because removing from the same map it iterated would
		// throw a ConcurrentModificationException. The caller's map itself is still shrunk in
		// place.
		clone = new HashMap();
		clone.putAll(entities);

		// remove folders and entities in the same project as the one into which they are being imported
		for (Iterator i = clone.keySet().iterator(); i.hasNext();)
		{
			Object oid = i.next();
			IModelEntity entity = (IModelEntity) entities.get(oid);
			if (entity instanceof Folder)
			{
				entities.remove(oid);
			}
			// A folder that is also in the target project reaches this second removal as well,
			// which finds no key and has no effect.
			if (entity.getProject() == project)
			{
				entities.remove(oid);
				System.out.println("import error");
			}
		}

		model = new ImportEntitiesModel(entities, project);
		if (model.getHasConflicts())
		{
			showConflictDialog(model);
		}
		else
		{
			// With no conflicts there is nothing to resolve, so the import-all option is set
			// before importEntities runs without a dialog.
			model.setImportAllEntitiesOption(true);
			model.importEntities(null);
		}

		return model.getImportedEntities();
	}

	protected void showConflictDialog(ImportEntitiesModel model)
	{
		Object[] parms = null;
		IWindowManager windowManager = (IWindowManager) Lookup.get(IWindowManager.class.getName());
		JFrame mainFrame = windowManager.getMainFrame();
		FormDialog dialog = null;

		// These arguments are passed by position to getDialog for dialogId, and they carry formId
		// and the model into the dialog.
		parms = new Object[] {mainFrame,
				"",
				new Boolean(true),
				this.formId,
				model};
		dialog = (FormDialog) windowManager.getDialog(this.dialogId, null, parms);
		model.setDialog(dialog);
		IResourceManager resourceManager = (IResourceManager) Lookup.get(IResourceManager.class.getName());
		IForm form = dialog.getForm();

		// The header properties hold resource keys, which are swapped here for their resolved
		// strings.
		form.setProperty("headerTitle", resourceManager.getString((String) form.getProperty("headerTitle")));
		form.setProperty("headerSubtitle", resourceManager.getString((String) form.getProperty("headerSubtitle")));
		// The icon key is resolved to a string, then to an icon stored under headerIcon.icon, and
		// the plain headerIcon value is cleared.
		String refKey = (String) form.getProperty("headerIcon");
		form.setProperty("headerIcon", "");
		form.setProperty("headerIcon.icon", resourceManager.getIcon(resourceManager.getString(refKey), form.getContextProvider()));
		// The title reads headerTitle after it was resolved at 354, so it must come after that
		// line.
		dialog.setTitle((String) form.getProperty("headerTitle"));
		//Disable the import button when dialog loads
		form.setProperty("importEntities.enabled", Boolean.FALSE);
		form.setProperty("cancel.enabled", Boolean.TRUE);
		form.setProperty("cancel.focus", Boolean.TRUE);

		dialog.show();
		// Releases the dialog by its oid once show returns.
		windowManager.disposeDialog(dialog.getOid());
	}

	// Setters/Getters
	public void setDialogId(String dialogId)
	{
		this.dialogId = dialogId;
	}

	public String getDialogId()
	{
		return dialogId;
	}

	public String getFormId()
	{
		return formId;
	}

	public void setFormId(String formId)
	{
		this.formId = formId;
	}
}
