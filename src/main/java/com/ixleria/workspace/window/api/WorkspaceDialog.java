package com.ixleria.workspace.window.api;

import com.ixleria.beans.IIdentifiable;
import com.ixleria.beans.ILifecycle;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * A dialog made and disposed by the window manager.
 */
public class WorkspaceDialog extends JDialog implements IIdentifiable, ILifecycle {

	protected String oid = null;

	public WorkspaceDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	/**
	 * @see com.ixleria.beans.ILifecycle#init()
	 */
	public boolean init() {
		return true;
	}

	/**
	 * Sizes a dialog that has no size yet to its content and centres it over its owner.
	 * 
	 * @see com.ixleria.beans.ILifecycle#startup()
	 */
	public boolean startup() {
		if (getWidth() == 0 || getHeight() == 0)
			pack();
		setLocationRelativeTo(getOwner());
		return true;
	}

	/**
	 * Hides the dialog, which ends a modal show(); subclasses' setVisible is bypassed, since
	 * it may dispose the dialog through the window manager, which shuts it down.
	 * 
	 * @see com.ixleria.beans.ILifecycle#shutdown()
	 */
	public boolean shutdown() {
		super.setVisible(false);
		return true;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}
}
