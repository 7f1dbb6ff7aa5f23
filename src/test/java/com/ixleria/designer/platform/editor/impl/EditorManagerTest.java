/*
 * Starts the program once for the class with DesignerStart, then takes one editor through an open,
 * a second open of the same bean and editor type, and two closes. After each stage it checks the
 * tab count of the default panel and the ACTIVE_EDITOR property. Opens and closes that touch Swing
 * run through SwingUtilities.invokeAndWait, so they finish on the event thread before the
 * assertions read the results. The command-based second open runs on the test thread.
 */
package com.ixleria.designer.platform.editor.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ixleria.workspace.DesignerStart;
import com.ixleria.beans.ReflectiveBean;
import com.ixleria.core.application.api.AM;
import com.ixleria.core.command.api.CM;
import com.ixleria.core.module.api.DefaultModule;
import com.ixleria.core.mpc.Params;
import com.ixleria.designer.platform.editor.api.EM;
import com.ixleria.designer.platform.editor.api.EditorWorkspacePanel;
import com.ixleria.designer.platform.editor.api.IEditor;
import com.ixleria.designer.platform.editor.api.IEditorCommands;
import com.ixleria.designer.platform.editor.api.IEditorManager;
import com.ixleria.designer.platform.form.api.FormEditor;
import com.ixleria.workspace.window.api.WM;

import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Editors of the started program in the default editor panel; the panel type, a form editor type
 * and its form come from the test module in src/test/resources/modules.
 */
public class EditorManagerTest {

	static final String PANEL = EditorManagerImpl.DEFAULT_EDITOR_PANEL_ID;

	@BeforeClass
	public static void start() throws Exception {
		DesignerStart.start("editor-test", "editor");
	}

	@AfterClass
	public static void stop() {
		AM.AM.exit();
	}

	/**
	 * Blocks the test thread until the runnable has run on the event thread, so values it stores
	 * in final arrays can be read right after.
	 */
	static void onEventThread(Runnable runnable) throws Exception {
		SwingUtilities.invokeAndWait(runnable);
	}

	@Test
	public void editorOpensIsFocusedInsteadOfReopenedAndCloses() throws Exception {
		final ReflectiveBean bean = new ReflectiveBean();
		// An array because the anonymous Runnable can only assign to elements of a final variable;
		// slot 0 holds the first open, slot 1 the second.
		final IEditor[] editors = new IEditor[2];
		onEventThread(new Runnable() {
			public void run() {
				editors[0] = EM.EM.openAndFocusEditor(bean, null, "test.editor.bean", null, null);
			}
		});
		assertNotNull(editors[0]);
		assertSame(bean, editors[0].getEditedObjects());
		assertNotNull(((FormEditor) editors[0]).getForm());
		EditorWorkspacePanel panel = (EditorWorkspacePanel) WM.WM.findPanel(PANEL);
		assertEquals(1, panel.getTabCount());
		assertSame(editors[0], ((DefaultModule) EM.EM).getProperty(IEditorManager.ACTIVE_EDITOR));

		// Opening the same bean with the same panel and type id again is expected to return the
		// editor already open rather than add a tab, so the count stays at 1.
		editors[1] = (IEditor) CM.CM.execute(IEditorCommands.OPEN_AND_FOCUS_EDITOR,
			new Params(new Object[] {"subject", bean, "editorPanelId", PANEL, "editorTypeId", "test.editor.bean"})).get("editor");
		assertSame(editors[0], editors[1]);
		assertEquals(1, panel.getTabCount());

		String oid = editors[0].getOid();
		assertEquals(PANEL, EM.EM.getEditorPanelIdFromEditorOid(oid));
		assertEquals("test.editor.bean", EM.EM.getEditorTypeIdFromEditorOid(oid));
		onEventThread(new Runnable() {
			public void run() {
				// The second close of an already closed editor is expected to do nothing;
				// afterwards the oid no longer resolves and no editor is active.
				EM.EM.closeEditor(editors[0]);
				EM.EM.closeEditor(editors[0]);
			}
		});
		assertEquals(0, panel.getTabCount());
		assertNull(EM.EM.findEditor(oid));
		assertNull(((DefaultModule) EM.EM).getProperty(IEditorManager.ACTIVE_EDITOR));
	}
}
