/*
 * Holds the Editor a listener works with, stored by setEditor, for subclasses to read through the
 * protected field.
 */
package com.ixleria.designer.platform.diagram.api.editor;

import com.ixleria.core.plugin.api.DefaultConfigurable;

/**
 *  基于IEditorListener接口的适配类
 *
 */
public class EditorListenerAdapter extends DefaultConfigurable implements IEditorListenerAdapter {

    protected Editor editor = null;

    public void setEditor(Editor e) {
        this.editor = e;
    }
}
