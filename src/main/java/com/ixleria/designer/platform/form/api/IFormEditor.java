/*
 * An editor that exposes the form it edits.
 */
package com.ixleria.designer.platform.form.api;

import com.ixleria.designer.platform.editor.api.IEditor;

public interface IFormEditor extends IEditor{
	IForm getForm();
}
