package com.ixleria.designer.platform.diagram.api.editor;

/**
 * An interface for an editor listener
 * that is given the editor it listens on.
 */
public interface IEditorListenerAdapter {

	/**
	 * Gives the listener the editor whose events it handles.
	 */
	public void setEditor(Editor editor);
}
