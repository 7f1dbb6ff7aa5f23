/*
 * Holds a shared editor manager in one public static field, which stays null until something
 * assigns it.
 */
package com.ixleria.designer.platform.editor.api;

/**
 * Editor manager
 *
 */
public class EM {
    public static IEditorManager EM = null;
}
