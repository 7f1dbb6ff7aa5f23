package com.ixleria.workspace.window.api;

import com.ixleria.beans.IIdentifiable;
import com.ixleria.beans.ILifecycle;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * A panel of the workspace with an oid, a type id and a lifecycle. It has a BorderLayout.
 */
public class WorkspacePanel extends JPanel implements IIdentifiable, ILifecycle {

	protected String oid = null;

	protected String typeId = null;

	protected String title = null;

	/**
	 * True between a successful startup and shutdown.
	 */
	protected boolean _started = false;

	public WorkspacePanel() {
		super(new BorderLayout());
	}

	/**
	 * @see com.ixleria.beans.ILifecycle#init()
	 */
	public boolean init() {
		return true;
	}

	/**
	 * Marks the panel started.
	 * 
	 * @see com.ixleria.beans.ILifecycle#startup()
	 */
	public boolean startup() {
		_started = true;
		return true;
	}

	/**
	 * Marks the panel stopped.
	 * 
	 * @see com.ixleria.beans.ILifecycle#shutdown()
	 */
	public boolean shutdown() {
		_started = false;
		return true;
	}

	public boolean isStarted() {
		return _started;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	/**
	 * @return the tab title of the panel; null means the window manager takes it from the type
	 */
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
