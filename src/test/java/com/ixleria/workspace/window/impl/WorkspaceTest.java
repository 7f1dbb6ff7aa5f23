/*
 * Starts the designer once with the workspace test modules and checks the main window, action
 * items, panels, dialogs and option dialogs through WM and Swing components. Record is the command
 * the test items run, and its synchronized static calls list is shared state that tests clear
 * before a click and read after it. Swing work goes through invokeAndWait so it runs on the event
 * thread and has finished before the asserts. Option dialogs block their caller, so they are asked
 * from another thread while press finds and clicks their buttons.
 */
package com.ixleria.workspace.window.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixleria.core.application.api.AM;
import com.ixleria.core.command.api.CM;
import com.ixleria.core.mpc.Params;
import com.ixleria.core.mpc.annotations.InputNames;
import com.ixleria.designer.application.window.LaunchMainFrameApplicationListener;
import com.ixleria.workspace.DesignerStart;
import com.ixleria.workspace.action.api.ActionItem;
import com.ixleria.workspace.action.api.ActionItemPopupMenu;
import com.ixleria.workspace.action.api.IActionItemManager;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.PM;
import com.ixleria.workspace.project.api.ProjectCommands;
import com.ixleria.workspace.richtext.ColorChooserMenu;
import com.ixleria.workspace.window.api.Option;
import com.ixleria.workspace.window.api.OptionDialog;
import com.ixleria.workspace.window.api.WM;
import com.ixleria.workspace.window.api.WindowAdapter;
import com.ixleria.workspace.window.api.WorkspaceDialog;
import com.ixleria.workspace.window.api.WorkspaceLayout;
import com.ixleria.workspace.window.api.WorkspaceLayoutPanel;
import com.ixleria.workspace.window.api.WorkspacePanel;

import java.awt.Color;
import java.awt.Container;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The workspace of the started program: the main window, panels, dialogs, option dialogs and the
 * action items of src/test/resources/modules/test.workspace.
 */
public class WorkspaceTest {

	/** The command of the test items: records its "selected" input, or "menu" without one. */
	public static class Record {
		/**
		 * Synchronized because commands are recorded on the event thread while the test thread
		 * clears and reads the list.
		 */
		static List calls = Collections.synchronizedList(new ArrayList());

		/**
		 * The "selected" input is bound to the argument; a run without a selection passes null,
		 * which is recorded as "menu".
		 */
		@InputNames(names = { "selected" })
		public void execute(Object selected) {
			calls.add(selected == null ? "menu" : selected);
		}
	}

	static final String MAIN = "com.ixleria.designer.mainWindow";

	static final String PROPERTIES = "com.ixleria.designer.PropertiesPanel";

	static File dir;

	@BeforeClass
	public static void start() throws Exception {
		dir = DesignerStart.start("workspace-test", "workspace");
	}

	@AfterClass
	public static void stop() {
		AM.AM.exit();
	}

	static JFrame openMainWindow() throws Exception {
		final LaunchMainFrameApplicationListener launcher = new LaunchMainFrameApplicationListener();
		launcher.setWindowId(MAIN);
		// launcher.execute builds Swing windows, so it runs on the event thread, and invokeAndWait
		// returns only once the frame is built. Several tests call this, and each gets WM's main
		// frame.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				launcher.execute();
			}
		});
		return WM.WM.getMainFrame();
	}

	static JMenu menu(JMenuBar bar, String text) {
		for (int i = 0; i < bar.getMenuCount(); i++) {
			if (text.equals(bar.getMenu(i).getText()))
				return bar.getMenu(i);
		}
		return null;
	}

	static JMenuItem item(JMenu menu, String text) {
		for (int i = 0; i < menu.getItemCount(); i++) {
			// getItem answers null for separators, so those entries are skipped.
			if (menu.getItem(i) != null && text.equals(menu.getItem(i).getText()))
				return menu.getItem(i);
		}
		return null;
	}

	@Test
	public void mainWindowOpensWithMenusToolBarAndRegionsAndItsMenuItemRunsItsCommand() throws Exception {
		JFrame frame = openMainWindow();
		assertTrue(frame.isShowing());
		assertSame(frame, WM.WM.getWindow(MAIN));
		JMenuBar bar = frame.getJMenuBar();
		assertEquals("File", bar.getMenu(0).getText());
		assertEquals("Help", bar.getMenu(bar.getMenuCount() - 1).getText());
		// The tool bar is the first component of the content pane.
		assertTrue(frame.getContentPane().getComponent(0) instanceof JToolBar);
		WorkspaceLayoutPanel region = (WorkspaceLayoutPanel) WM.WM.findPanel(PROPERTIES);
		assertTrue(region.isShowing());
		// The properties region has to be placed inside a WorkspaceLayout.
		assertTrue(region.getParent() != null && SwingUtilities.getAncestorOfClass(WorkspaceLayout.class, region) != null);

		final JMenuItem run = item(menu(bar, "Tools"), "Run");
		Record.calls.clear();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				run.doClick();
			}
		});
		// Clicked from the main menu there is no selection, so Record stores "menu".
		assertEquals(Collections.singletonList("menu"), Record.calls);
	}

	@Test
	public void itemBoundToAnExpressionIsDisabledWhileItIsFalse() throws Exception {
		ActionItem item = ((IActionItemManager) com.ixleria.core.directory.Lookup.get(IActionItemManager.OID))
				.getActionItem("test.ws.whenOpen");
		// test.ws.whenOpen is disabled while no project is open. Opening a project enables it, and
		// closing the project disables it again, with no call on the item itself.
		assertFalse(item.isEnabled());
		IProject project = (IProject) CM.CM.execute(ProjectCommands.NEW_PROJECT,
				new Params(new Object[] { "location", new File(dir, "Open").getCanonicalPath() })).get(IProject.class);
		assertNotNull(project);
		assertTrue(item.isEnabled());
		CM.CM.execute(ProjectCommands.CLOSE_PROJECT, new Params(new Object[] { "project", project }));
		assertNull(PM.PM.getCurrentProject());
		assertFalse(item.isEnabled());
	}

	@Test
	public void popupMenuShowsItsItemsInOrderForASelection() throws Exception {
		final ActionItemPopupMenu popup = new ActionItemPopupMenu("test.ws.popup");
		popup.reorder("node");
		// The user object supplies selected=node, which is passed on when the Last item is
		// clicked.
		popup.setUserObject(new Params(new Object[] { "selected", "node" }));
		assertEquals(2, popup.getComponentCount());
		assertEquals("First", ((JMenuItem) popup.getComponent(0)).getText());
		assertEquals("Last", ((JMenuItem) popup.getComponent(1)).getText());
		Record.calls.clear();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				((JMenuItem) popup.getComponent(1)).doClick();
			}
		});
		assertEquals(Collections.singletonList("node"), Record.calls);
	}

	@Test
	public void colorChosenAgainFromThePaletteIsAppliedAgain() throws Exception {
		final ColorChooserMenu menu = new ColorChooserMenu();
		final List chosen = new ArrayList();
		menu.addPropertyChangeListener("selectedColor", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				chosen.add(evt.getNewValue());
			}
		});
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				Container palette = (Container) menu.getMenuComponent(0);
				for (int i = 0; i < palette.getComponentCount(); i++) {
					// Each red palette button is clicked twice. PropertyChangeSupport drops events
					// whose old and new values are equal and non-null, so the two expected red
					// entries show that the menu reports a repeated choice anyway.
					if (Color.red.equals(palette.getComponent(i).getBackground())) {
						((AbstractButton) palette.getComponent(i)).doClick();
						((AbstractButton) palette.getComponent(i)).doClick();
					}
				}
			}
		});
		assertEquals(Arrays.asList(new Color[] { Color.red, Color.red }), chosen);
	}

	@Test
	public void panelOpensByIdIsFoundAndClosesAndDialogIsBuiltAndDisposed() throws Exception {
		openMainWindow();
		final List events = new ArrayList();
		// The listener counts only test.ws.panel. The expected events are opened by openPanel,
		// closed by closePanel, opened again by the panel's "open" action, and closed by
		// disposePanel.
		WM.WM.addWindowListener(new WindowAdapter() {
			public void panelHasBeenOpened(Container panel) {
				if ("test.ws.panel".equals(panel.getName()))
					events.add("opened");
			}

			public void panelHasBeenClosed(Container panel) {
				if ("test.ws.panel".equals(panel.getName()))
					events.add("closed");
			}
		});
		final WorkspaceLayoutPanel region = (WorkspaceLayoutPanel) WM.WM.findPanel(PROPERTIES);
		final WorkspacePanel[] panel = new WorkspacePanel[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				panel[0] = (WorkspacePanel) WM.WM.openPanel("test.ws.panel", null);
			}
		});
		assertSame(panel[0], WM.WM.findPanel("test.ws.panel"));
		// The opened panel becomes the selected tab of the properties region.
		assertSame(panel[0], region.getSelectedComponent());
		assertEquals("Test Panel", region.getTitleAt(region.getSelectedIndex()));
		assertEquals("configured", panel[0].getToolTipText());
		assertNotNull(panel[0].getActionMap().get("open"));
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				WM.WM.closePanel("test.ws.panel", null);
			}
		});
		assertEquals(-1, region.getComponentIndex(panel[0]));
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The panel's "open" action puts a closed panel back into the same region as its
				// selected tab.
				panel[0].getActionMap().get("open").actionPerformed(null);
			}
		});
		assertSame(panel[0], region.getSelectedComponent());
		WM.WM.disposePanel("test.ws.panel");
		assertNull(WM.WM.findPanel("test.ws.panel"));
		// After disposal WM no longer finds the panel, and the panel reports that it is not
		// started.
		assertFalse(panel[0].isStarted());
		// The empty task lets anything already queued on the event thread finish before the region
		// and the events are checked.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		assertEquals(-1, region.getComponentIndex(panel[0]));
		assertEquals(java.util.Arrays.asList(new String[] { "opened", "closed", "opened", "closed" }), events);

		Object[] args = { WM.WM.getMainFrame(), "Title", Boolean.FALSE };
		WorkspaceDialog dialog = (WorkspaceDialog) WM.WM.getDialog("test.ws.dialog", null, args);
		assertEquals("Title", dialog.getTitle());
		assertNotNull(dialog.getOid());
		// Asking with the dialog's oid answers the same instance. After disposeDialog the same oid
		// yields a new dialog, which is disposed at the end.
		assertSame(dialog, WM.WM.getDialog("test.ws.dialog", dialog.getOid(), args));
		dialog.setVisible(true);
		WM.WM.disposeDialog(dialog.getOid());
		assertFalse(dialog.isDisplayable());
		assertNotSame(dialog, WM.WM.getDialog("test.ws.dialog", dialog.getOid(), args));
		WM.WM.disposeDialog(dialog.getOid());
	}

	@Test
	public void optionDialogAsksWithAKeyOrTextAndAnswersTheChoice() throws Exception {
		openMainWindow();
		// confirmYesNo blocks until it is answered, so it runs on a one-thread executor and the
		// Future carries the chosen Option.
		ExecutorService asker = Executors.newSingleThreadExecutor();
		try {
			Future answer = asker.submit(new Callable() {
				public Object call() {
					// Here the question and title are keys, filled with "x", and the dialog shows
					// title "Delete" and message "Delete x?". The second call passes its text and
					// title as they are.
					return OptionDialog.confirmYesNo("test.ws.question", "test.ws.question.title", new Object[] { "x" });
				}
			});
			assertEquals("Delete x?", press("Delete", OptionDialog.NO.getText()));
			assertSame(OptionDialog.NO, answer.get());

			answer = asker.submit(new Callable() {
				public Object call() {
					return OptionDialog.confirmYesNo("Overwrite the file?", "Overwrite");
				}
			});
			assertEquals("Overwrite the file?", press("Overwrite", OptionDialog.YES.getText()));
			assertSame(OptionDialog.YES, (Option) answer.get());
		} finally {
			// shutdownNow interrupts the asker if a dialog was left unanswered.
			asker.shutdownNow();
		}
	}

	/**
	 * Waits for the dialog of this title, presses the button of this text and returns the message.
	 */
	static String press(final String title, final String button) throws Exception {
		final String[] message = new String[1];
		// Polls up to 100 times, 100 ms apart, for about 10 seconds in all, and answers null if no
		// showing dialog with that title appears.
		for (int tries = 0; tries < 100 && message[0] == null; tries++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					Window[] windows = Window.getWindows();
					for (int i = 0; i < windows.length; i++) {
						if (windows[i] instanceof JDialog && windows[i].isShowing()
								&& title.equals(((JDialog) windows[i]).getTitle())) {
							// The message is taken from the JOptionPane that holds the button,
							// before the click closes the dialog.
							JOptionPane pane = (JOptionPane) SwingUtilities.getAncestorOfClass(JOptionPane.class,
									findButton((JDialog) windows[i], button));
							message[0] = String.valueOf(pane.getMessage());
							findButton((JDialog) windows[i], button).doClick();
							return;
						}
					}
				}
			});
		}
		return message[0];
	}

	static AbstractButton findButton(Container container, String text) {
		// Searches depth-first through nested containers and answers the first JButton with that
		// text, or null if there is none.
		for (int i = 0; i < container.getComponentCount(); i++) {
			if (container.getComponent(i) instanceof JButton && text.equals(((JButton) container.getComponent(i)).getText()))
				return (JButton) container.getComponent(i);
			if (container.getComponent(i) instanceof Container) {
				AbstractButton found = findButton((Container) container.getComponent(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
