package com.ixleria;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.PrintStream;

import javax.swing.SwingUtilities;

/**
 * Test driver run in a child JVM: starts Main as users do, and when a dialog shows (the licence
 * refusal) prints "dialog: <title>" to the original console and closes it, as a user would.
 */
public class LicenceDialogProbe {

	public static void main(String[] args) throws Exception {
		final PrintStream console = System.out;
		if (!GraphicsEnvironment.isHeadless()) {
			Thread closer = new Thread("dialog closer") {
				public void run() {
					for (int i = 0; i < 600; i++) {
						Window[] windows = Window.getWindows();
						for (int j = 0; j < windows.length; j++) {
							final Window window = windows[j];
							if (window instanceof Dialog && window.isShowing()) {
								console.println("dialog: " + ((Dialog) window).getTitle());
								console.flush();
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										window.dispose();
									}
								});
								return;
							}
						}
						try {
							Thread.sleep(100);
						} catch (InterruptedException ex) {
							return;
						}
					}
				}
			};
			closer.setDaemon(true);
			closer.start();
		}
		Main.main(args);
	}

}
