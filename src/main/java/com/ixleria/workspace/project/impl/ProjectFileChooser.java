package com.ixleria.workspace.project.impl;

import com.ixleria.core.threads.ThreadManager;

import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Asks the user for a project file when a project command was given no location.
 */
public class ProjectFileChooser {

	/**
	 * Shows a file chooser for .prj files on the event thread and waits for the answer.
	 * 
	 * @param save true for a save dialog, false for an open dialog
	 * @return the path chosen, or null when the user cancels or there is no screen
	 */
	public static String choose(final boolean save) throws Exception {
		if (GraphicsEnvironment.isHeadless()) {
			return null;
		}
		final File[] chosen = new File[1];
		Runnable ask = new Runnable() {
			public void run() {
				JFileChooser chooser = new JFileChooser(new File(System.getProperty("user.dir")));
				chooser.setFileFilter(new FileNameExtensionFilter("*" + ProjectImpl.EXTENSION, ProjectImpl.EXTENSION.substring(1)));
				java.awt.Window owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
				int answer = save ? chooser.showSaveDialog(owner) : chooser.showOpenDialog(owner);
				if (answer == JFileChooser.APPROVE_OPTION) {
					chosen[0] = chooser.getSelectedFile();
				}
			}
		};
		if (ThreadManager.isEventThread()) {
			ask.run();
		} else {
			ThreadManager.invokeAndWait(ask);
		}
		return chosen[0] == null ? null : chosen[0].getPath();
	}
}
