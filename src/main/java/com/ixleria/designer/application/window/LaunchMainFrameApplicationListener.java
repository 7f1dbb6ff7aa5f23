package com.ixleria.designer.application.window;

import com.ixleria.core.application.api.IApplicationListener;
import com.ixleria.core.application.api.VetoException;
import com.ixleria.core.command.api.CM;
import com.ixleria.core.command.api.ICommand;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.threads.ThreadManager;
import com.ixleria.license.runtime.LicenseManager;
import com.ixleria.workspace.window.api.IWindowManager;

import java.awt.Window;

/**
 * Shows the main window once the application has started and runs the
 * license activation handler when the license has expired or needs activation.
 */
public class LaunchMainFrameApplicationListener implements ICommand, IApplicationListener {

	/** The window id which is shown once the application starts. */
	protected String windowId = null;

	/** @see com.ixleria.core.application.api.IApplicationListener#applicationWillBeStarted() */
	public void applicationWillBeStarted() {
	}

	/** @see com.ixleria.core.application.api.IApplicationListener#applicationHasBeenStarted() */
	public void applicationHasBeenStarted() {

		// The window is shown later by the command manager rather than inside the startup
		// callback.
		CM.CM.executeLater(this, null);
	}

	/** @see com.ixleria.core.application.api.IApplicationListener#applicationWillBeExited() */
	public void applicationWillBeExited () throws VetoException { }

	/** @see com.ixleria.core.application.api.IApplicationListener#applicationHasBeenExited() */
	public void applicationHasBeenExited () { }

	/** @see com.ixleria.core.command.api.ICommand#execute() */
	public void execute () {
		IWindowManager windowManager = (IWindowManager) Lookup.get("com.ixleria.workspace.window.api.IWindowManager");
		// windowId must be set before startup; the returned window is used without a null check.
		Window window = windowManager.getWindow(windowId);
		window.setVisible(true);
		window.toFront();
		if (!window.hasFocus()) window.requestFocus();

		// Expiry is checked first; the activation query runs only when the license has not
		// expired.
		if (isLicenseExpired() || isActivationRequired()) {
			runActivationHandler();
		}
		
	}

	/** Runs the activation handler class named by a system property, if set. */
	private void runActivationHandler() {
		// The handler runs on a later turn of the thread manager, after the window has been shown.
		ThreadManager.invokeLater(new Runnable() {
			public void run() {
				// The property names a Runnable class with a public no-arg constructor; when it is
				// unset, nothing happens.
				String activationHandler = System.getProperty("com.ixleria.license.activation.handler");
				if (activationHandler != null) {
					try {
						Runnable runnable = (Runnable) Class.forName(activationHandler).newInstance();
						runnable.run();
					} catch (Exception ex) {
						// Handler failures are printed, not rethrown.
						ex.printStackTrace();
					}
				}
			}
		});
	}

	private final boolean isLicenseExpired() {
		try {
			// Any exception during validation, including a missing license file, counts as
			// expired.
			LicenseManager.getLicenseManager().validateExpirationDate(LicenseManager.getLicenseManager().getLicenseFile());
		} catch (Exception e) { return true; }
		
		return false;
	}
	
	private final boolean isActivationRequired() {
		try {
			return LicenseManager.getLicenseManager().activationRequired();
		} catch (Exception e) {}
		
		// If the query fails, activation is treated as required, so errors still lead to the
		// handler.
		return true;
	}

	/** Returns the windowId. */
	public String getWindowId () {
		return windowId;
	}

	/** Sets the windowId. */
	public void setWindowId (String windowId) {
		this.windowId = windowId;
	}

}
