package com.ixleria.workspace.window.api;

import com.ixleria.core.module.api.IConfigurableModule;

import java.awt.Container;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Creates and keeps the windows, panels and dialogs of the workspace from the types that plugins
 * declare.
 */
public interface IWindowManager extends IConfigurableModule {

	public static final String OID = "com.ixleria.workspace.window.api.IWindowManager";

	public static final String ADD_WINDOW_TYPE_SOCKET_ID = OID + ".addWindowType";

	public static final String ADD_PANEL_TYPE_SOCKET_ID = OID + ".addPanelType";

	public static final String ADD_DIALOG_TYPE_SOCKET_ID = OID + ".addDialogType";

	public static final String ADD_WINDOW_LISTENER_SOCKET_ID = OID + ".addWindowListener";

	/**
	 * @return the main window, created on first use; null when no main window type is declared
	 */
	public JFrame getMainFrame();

	/**
	 * @return the window of this id, created on first use; null for an unknown id
	 */
	public Window getWindow(String windowId);

	/**
	 * @return the panel or layout region with this oid if it exists, else null; nothing is
	 *         created
	 */
	public Container findPanel(String panelOid);

	/**
	 * Gets the panel whose oid is the type id, creating and starting it if needed. The panel is
	 * not shown.
	 */
	public Container getPanel(String panelTypeId);

	/**
	 * Gets the panel of the given oid, creating it from the panel type if needed. The panel is not
	 * shown.
	 */
	public Container getPanel(String panelTypeId, String panelOid);

	/**
	 * Gets or creates the panel and shows it selected in the layout region of its type.
	 * 
	 * @param panelOid the oid of the panel; null means the type id
	 */
	public Container openPanel(String panelTypeId, String panelOid);

	/**
	 * Takes a panel out of its region. The panel is named by its oid or given itself; it is kept
	 * and can be opened again.
	 */
	public void closePanel(String panelOid, Container panel);

	/**
	 * Closes, shuts down and forgets a panel. Panels the window manager did not create are shut
	 * down and removed from their parent.
	 */
	public void disposePanel(Container panel);

	/**
	 * Disposes the panel of this oid; null or an unknown oid does nothing.
	 */
	public void disposePanel(String panelOid);

	/**
	 * Gets the dialog of the given oid, or builds and starts one of the dialog type with the
	 * constructor arguments.
	 * 
	 * @param dialogOid the oid of the dialog; null gives a new oid
	 */
	public JDialog getDialog(String dialogTypeId, String dialogOid, Object[] args);

	/**
	 * Shuts down, hides and disposes a dialog.
	 */
	public void disposeDialog(JDialog dialog);

	/**
	 * Disposes the dialog of this oid.
	 */
	public void disposeDialog(String dialogOid);

	public void addWindowListener(IWindowListener listener);

	public void removeWindowListener(IWindowListener listener);

	/**
	 * Blocks mouse and key input to the main window and shows the wait cursor. Calls nest.
	 */
	public void suspendGuiInput();

	/**
	 * Ends one suspendGuiInput; input returns when every suspension has ended.
	 */
	public void resumeGuiInput();
}
