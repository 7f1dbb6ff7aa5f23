package com.ixleria.designer.platform.diagram.api.editor;

import com.ixleria.designer.platform.diagram.api.selection.ISelectionListener;
import com.ixleria.designer.platform.diagram.api.selection.SelectionEvent;

/**
 * Selection listener holding the id of a property editor.
 * Selection changes are ignored.
 */

public class ShowPropertyEditorSelectionListener extends EditorListenerAdapter
		implements ISelectionListener {

	/**
	 * The id is only stored and returned. selectionHasBeenChanged never reads it.
	 */
	protected String propertyEditorId = null;

	public void selectionHasBeenChanged(SelectionEvent event) {
	}

	public String getPropertyEditorId() {
		return propertyEditorId;
	}

	public void setPropertyEditorId(String propertyEditorId) {
		this.propertyEditorId = propertyEditorId;
	}
}
