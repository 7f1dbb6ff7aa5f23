package com.ixleria.designer.application.editor;

import com.ixleria.core.command.api.ICommand;
import com.ixleria.core.mpc.annotations.InputNames;
import com.ixleria.designer.platform.editor.api.EM;
import com.ixleria.designer.platform.editor.api.EditorType;
import com.ixleria.designer.platform.model.api.IModelEntity;

import java.util.List;

/**
 * A command which tries to load an editor according to what has been supplied
 * to and used the editor manager to do it.
 */
public class CmdOpenPropertiesPaneEditor implements ICommand {

	/**
	 * Execute the command with default parameters.
	 *
	 * @param subject
	 *            The subject of the editor type.
	 */
	@InputNames(names = { "entity" })
	public void execute(IModelEntity subject) {
		// Picks the first applicable editor type that is not a diagram stereotype. If none exists,
		// null is passed as the type. The editor always targets the properties panel, with no
		// source or mouse event.
		List availableEditorTypes = EM.EM.getApplicableEditorTypeIds(subject);

		String editorTypeId = null;

		EditorType editorType = null;

		for (int i = 0; i < availableEditorTypes.size(); i++) {
			editorType = EM.EM.getEditorType((String) availableEditorTypes.get(i));

			if (!editorType
					.isStereotype("com.ixleria.designer.diagram")) {
				editorTypeId = editorType.getTypeId();
				break;
			}
		}

		EM.EM.openEditor(subject, CmdOpenEditorInIde.PROPERTIES_EDITOR_PANEL_ID,
				editorTypeId, null, null);
	}

}
