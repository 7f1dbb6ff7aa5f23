/*
 * Boots the program once, checks that "Tops" is disabled before any diagram is open, then creates
 * a project and opens a diagram named "Flow" holding three rects. The tests reach commands the way
 * a user does, through the main window's menu items, tool bar buttons and a real mouse click, on
 * the shared editor and figs. Items that open a window are clicked with invokeLater so the test
 * thread can poll for that window, and the other clicks run inside invokeAndWait. Each test reads
 * the result only after its event task has returned, or after polling for a file or printed page.
 */
package com.ixleria.designer.platform.diagram.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixleria.core.application.api.AM;
import com.ixleria.core.command.api.CM;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.mpc.Params;
import com.ixleria.designer.platform.diagram.api.DiagramElement;
import com.ixleria.designer.platform.diagram.api.editor.Editor;
import com.ixleria.designer.platform.diagram.api.guide.GuideGrid;
import com.ixleria.designer.platform.diagram.api.layer.Layer;
import com.ixleria.designer.platform.diagram.api.presentation.Fig;
import com.ixleria.designer.platform.diagram.api.presentation.FigRect;
import com.ixleria.designer.platform.diagram.api.presentation.FigText;
import com.ixleria.designer.platform.diagram.api.print.CmdPrintDiagram;
import com.ixleria.designer.platform.diagram.api.print.PrintPreviewerWorkspaceDialog;
import com.ixleria.designer.platform.diagram.api.print.PrintSetupWorkspaceDialog;
import com.ixleria.designer.platform.editor.api.EM;
import com.ixleria.designer.platform.editor.api.EditorWorkspacePanel;
import com.ixleria.designer.platform.editor.api.IEditor;
import com.ixleria.designer.platform.model.api.MM;
import com.ixleria.designer.platform.model.api.ModelElement;
import com.ixleria.workspace.DesignerStart;
import com.ixleria.workspace.action.api.IActionItemManager;
import com.ixleria.workspace.project.api.ProjectCommands;
import com.ixleria.workspace.richtext.ColorActionGroup;
import com.ixleria.workspace.richtext.ColorChooserMenu;
import com.ixleria.workspace.window.api.WM;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The diagram commands as a user reaches them, from the main window's menus and tool bar on a
 * diagram opened after the program's start: printing, image export, arranging, grid and rulers,
 * fonts.
 */
public class DiagramMenusTest {

	static File tmp;
	static Editor editor;

	@BeforeClass
	public static void start() throws Exception {
		tmp = DesignerStart.start("diagram-menus", null);
		// No diagram is open yet, so the "Tops" alignment item must be disabled.
		onEvent(() -> assertFalse(DesignerStart.menuItem("Tops").isEnabled()));
		CM.CM.execute(ProjectCommands.NEW_PROJECT, new Params(new Object[] {"location", new File(tmp, "p").getPath()}));
		final DiagramElement element = (DiagramElement) MM.MM.createEntity(DiagramElement.TYPE_ID);
		element.setProperty(ModelElement.ELEMENT_NAME, "Flow");
		onEvent(() -> {
			editor = ((DiagramEditor) EM.EM.openAndFocusEditor(element, "com.ixleria.designer.defaultEditorWorkspacePanel",
					"com.ixleria.designer.platform.diagram.entityDiagram.editor", null, null)).getDiagram().getEditor();
			// The red rect feeds the print test's hasRed check; the three rects give the arranging
			// test at least three figs.
			FigRect red = new FigRect(40, 200, 200, 100);
			red.setFillColor(Color.red);
			red.setFilled(true);
			editor.addFig(red);
			editor.addFig(new FigRect(300, 60, 40, 40));
			editor.addFig(new FigRect(420, 120, 60, 20));
		});
	}

	@AfterClass
	public static void stop() {
		AM.AM.exit();
	}

	static void onEvent(Runnable r) throws Exception {
		// Runs on the event thread and waits, with no mouse-entered event, unlike the other
		// diagram test.
		SwingUtilities.invokeAndWait(r);
	}

	static void click(String text) {
		// Checking enabled first makes a disabled item fail with its text as the message.
		assertTrue(text, DesignerStart.menuItem(text).isEnabled());
		DesignerStart.menuItem(text).doClick();
	}

	/** The component of that type in c, with that text unless text is null. */
	static Component find(Component c, Class type, String text) {
		// When text is given, the match is cast to AbstractButton, so type must be a button type.
		if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText())))
			return c;
		// Searches children depth first and runs the search again on the child that matched to
		// return the component.
		for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0])
			if (find(child, type, text) != null)
				return find(child, type, text);
		return null;
	}

	/** Clicks the item as the user does, on its own event, and answers what its (modal) window shows. */
	static Component clickForWindow(String text, Class type) throws Exception {
		// Queued with invokeLater, so this thread is not held while the item's window is up and
		// can poll for it.
		SwingUtilities.invokeLater(() -> click(text));
		for (int i = 0; i < 100; i++, Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (w.isShowing() && find(w, type, null) != null)
					return find(w, type, null);
		throw new AssertionError(text);
	}

	@Test
	public void printSetupPreviewAndPrintFromTheFileMenu() throws Exception {
		Component setup = clickForWindow("Print Setup...", PrintSetupWorkspaceDialog.class);
		// Setup and preview are only opened and hidden here; the print itself is checked below.
		onEvent(() -> setup.setVisible(false));
		Component preview = clickForWindow("Print Preview...", PrintPreviewerWorkspaceDialog.class);
		onEvent(() -> preview.setVisible(false));
		ImagePrinterJob job = new ImagePrinterJob();
		CmdPrintDiagram.printJob = job;
		onEvent(() -> click("Print..."));
		for (int i = 0; i < 100 && job.pages.isEmpty(); i++)
			Thread.sleep(100);
		// Fails if no page arrived within about ten seconds, because get(0) finds an empty list.
		assertTrue(ImagePrinterJob.hasRed((BufferedImage) job.pages.get(0)));
	}

	@Test
	public void saveAsImageInEachFormatFromTheFileMenu() throws Exception {
		for (String format : new String[] {"png", "jpeg", "gif"}) {
			JFileChooser chooser = (JFileChooser) clickForWindow("Save Diagram as Image...", JFileChooser.class);
			// The JPEG file takes the .jpg extension and the others use their format name.
			File file = new File(tmp, "diagram-" + format + "." + (format.equals("jpeg") ? "jpg" : format));
			onEvent(() -> {
				for (FileFilter f : chooser.getChoosableFileFilters())
					if (f.getDescription().toLowerCase().startsWith(format))
						chooser.setFileFilter(f);
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			});
			for (int i = 0; i < 50 && !file.exists(); i++)
				Thread.sleep(100);
			// An empty event task lets the tasks already queued on the event thread finish before
			// the file is read.
			onEvent(() -> {});
			assertEquals(format, ImageIO.getImageReaders(ImageIO.createImageInputStream(file)).next().getFormatName().toLowerCase());
			// The rects reach x 480, so the exported image must be wider than 400.
			assertTrue(ImageIO.read(file).getWidth() > 400);
		}
	}

	@Test
	public void saveAsImageWithTheAllFilesFilterWritesAJpeg() throws Exception {
		JFileChooser chooser = (JFileChooser) clickForWindow("Save Diagram as Image...", JFileChooser.class);
		File file = new File(tmp, "diagram-all.jpg");
		onEvent(() -> {
			chooser.setFileFilter(chooser.getAcceptAllFileFilter());
			// The chosen name has no extension; the test expects a .jpg file written as JPEG.
			chooser.setSelectedFile(new File(tmp, "diagram-all"));
			chooser.approveSelection();
		});
		for (int i = 0; i < 50 && !file.exists(); i++)
			Thread.sleep(100);
		onEvent(() -> {});
		assertTrue(file.exists());
		assertEquals("jpeg", ImageIO.getImageReaders(ImageIO.createImageInputStream(file)).next().getFormatName().toLowerCase());
	}

	/** The centres of the diagram's figs, x or y, in order. */
	static List centres(boolean x) {
		List found = new ArrayList();
		for (Object f : editor.getLayerManager().getContents())
			found.add(x ? ((Fig) f).getCenter().x : ((Fig) f).getCenter().y);
		// Sorting makes the list independent of layer order, so only the set of centres counts.
		java.util.Collections.sort(found);
		return found;
	}

	@Test
	public void selectAllAlignDistributeLineUpAndDeselectFromTheDiagramMenu() throws Exception {
		final List seen = new ArrayList();
		onEvent(() -> {
			click("Select All Figures");
			// seen holds the selected count, then each fig's top after "Tops", the x centres after
			// "Horizontally" and after "In a Column", and the count after "Deselect All".
			seen.add(editor.getSelectionManager().getFigs().size());
			click("Tops");
			for (Object f : editor.getLayerManager().getContents())
				seen.add(((Fig) f).getY());
			click("Horizontally");
			seen.add(centres(true));
			click("In a Column");
			seen.add(centres(true));
			click("Deselect All");
			seen.add(editor.getSelectionManager().getFigs().size());
		});
		int n = editor.getLayerManager().getContents().size();
		assertTrue(n >= 3);
		assertEquals(n, seen.get(0));
		// After "Tops" every fig has the same y.
		assertEquals(1, new java.util.HashSet(seen.subList(1, n + 1)).size());
		List spread = (List) seen.get(n + 1);
		for (int i = 2; i < n; i++)
			assertEquals((Integer) spread.get(1) - (Integer) spread.get(0), (Integer) spread.get(i) - (Integer) spread.get(i - 1), 1);
		// "In a Column" leaves all figs on one x centre.
		assertEquals(1, new java.util.HashSet((List) seen.get(n + 2)).size());
		assertEquals(0, seen.get(n + 3));
	}

	@Test
	public void gridSnapPageBreaksAndRulerUnitsFromTheDiagramMenu() throws Exception {
		Layer grid = editor.getLayerManager().findLayerNamed("Grid"), breaks = editor.getLayerManager().findLayerNamed("PageBreaks");
		// Records the starting state, so the toggle checks hold whatever earlier tests left.
		boolean gridHidden = grid.getHidden(), breaksHidden = breaks.getHidden();
		GuideGrid guide = (GuideGrid) editor.getGuide();
		int snap = guide.gridSize();
		// The units button is the first component of the panel in the scroll pane's upper-left
		// corner.
		JButton units = (JButton) ((JPanel) editor.getDiagram().getScrollPane().getCorner(JScrollPane.UPPER_LEFT_CORNER)).getComponent(0);
		onEvent(() -> {
			click("Show or Hide Grid");
			click("Show or Hide Page Breaks");
			click("Change Snap Size");
			click("Change Ruler Units");
			// Ruler units are changed twice, after which the button must read "cm".
			click("Change Ruler Units");
		});
		assertEquals(!gridHidden, grid.getHidden());
		assertEquals(!breaksHidden, breaks.getHidden());
		// The snap size doubles up to 32 and then returns to 4, e.g. 8 becomes 16 and 32 becomes
		// 4.
		assertEquals(snap >= 32 ? 4 : 2 * snap, guide.gridSize());
		assertEquals("cm", units.getText());
	}

	@Test
	public void fontStylesFamilySizeAndColourFromTheDiagramMenuAndToolBar() throws Exception {
		final FigText text = new FigText(20, 20, 80, 20);
		final Point on = new Point(30, 30);
		text.setText("label");
		// Giving the label a Requirement owner gives the property pane something to show for it.
		text.setOwner(MM.MM.createEntity("com.ixleria.designer.application.modules.requirement.model.Requirement"));
		// another editor active (as the property pane's after a project opens): a click on a figure,
		// which takes the focus and opens the figure's properties in the property pane, makes the
		// diagram active again and leaves it so
		onEvent(() -> {
			// With no active editor, the font items such as "Serif" must be disabled.
			EM.EM.setActiveEditor(null);
			assertFalse(DesignerStart.menuItem("Serif").isEnabled());
			editor.addFig(text);
			// (30,30) lies inside the label (20..100, 20..40) and is turned into screen
			// coordinates for the Robot.
			SwingUtilities.convertPointToScreen(on, editor.getJComponent());
		});
		Robot robot = new Robot();
		// A real click through the Robot, so focus and the property pane react as they do for a
		// user.
		robot.mouseMove(on.x, on.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		EditorWorkspacePanel properties = (EditorWorkspacePanel) WM.WM.findPanel("com.ixleria.designer.propertyPaneEditorWorkspacePanel");
		// True once a property-pane editor edits exactly the label's owner.
		BooleanSupplier shown = () -> properties.getEditors().stream().anyMatch(e -> ((IEditor) e).getEditedObjects() == text.getOwner());
		// Polls for up to about five seconds until the properties show and "Bold" is enabled.
		for (int i = 0; i < 50 && !(shown.getAsBoolean() && DesignerStart.menuItem("Bold").isEnabled()); i++)
			Thread.sleep(100);
		assertTrue(shown.getAsBoolean());
		onEvent(() -> {
			click("Bold");
			click("Italic");
			click("Underline");
			click("Serif");
			click("18");
			((AbstractButton) find(WM.WM.getMainFrame(), JButton.class, "Font Colour")).doClick();
			// The swatches come from the font colour group's popup: its first component is a
			// ColorChooserMenu whose first menu component holds them; the blue one is clicked.
			Container palette = (Container) ((ColorChooserMenu) ((ColorActionGroup) ((IActionItemManager) Lookup.get(IActionItemManager.OID))
					.getActionGroup("com.ixleria.designer.platform.diagram.fontColor")).getPopupMenu().getComponent(0)).getMenuComponent(0);
			for (Component c : palette.getComponents())
				if (Color.blue.equals(c.getBackground()))
					((AbstractButton) c).doClick();
		});
		assertEquals(new Font("Serif", Font.BOLD | Font.ITALIC, 18), text.getFont());
		assertTrue(text.getUnderline());
		assertEquals(Color.blue, text.getTextColor());
	}
}
