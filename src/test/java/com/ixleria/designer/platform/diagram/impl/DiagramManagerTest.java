/*
 * Boots the program once, creates a new project and one diagram, and opens it; every test then
 * works on that single canvas through the static editor field. Swing work goes through onEvent,
 * which blocks until it has run and first sends a mouse-entered event so the canvas becomes the
 * current editor. The mouse, key, action and drop helpers build input events and hand them
 * straight to the drawing pane, with no real pointer or keyboard involved. Each test records what
 * it sees inside the event task and asserts once the task has returned. Figs added by one test
 * stay on the shared diagram, and savedDiagramReopensWithItsFigs points editor at the reopened
 * copy for any test that runs after it.
 */
package com.ixleria.designer.platform.diagram.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixleria.core.application.api.AM;
import com.ixleria.core.command.api.CM;
import com.ixleria.core.mpc.Params;
import com.ixleria.core.threads.ThreadManager;
import com.ixleria.designer.platform.diagram.api.DM;
import com.ixleria.designer.platform.diagram.api.DiagramElement;
import com.ixleria.designer.platform.diagram.api.Globals;
import com.ixleria.designer.platform.diagram.api.JDiagram;
import com.ixleria.designer.platform.diagram.api.JStencil;
import com.ixleria.designer.platform.diagram.api.command.CmdAlign;
import com.ixleria.designer.platform.diagram.api.command.CmdDistribute;
import com.ixleria.designer.platform.diagram.api.command.CmdNudge;
import com.ixleria.designer.platform.diagram.api.command.CmdSaveGIF;
import com.ixleria.designer.platform.diagram.api.command.CmdSaveGraphics;
import com.ixleria.designer.platform.diagram.api.command.CmdSaveJPG;
import com.ixleria.designer.platform.diagram.api.command.CmdSavePNG;
import com.ixleria.designer.platform.diagram.api.command.CmdShowRuler;
import com.ixleria.designer.platform.diagram.api.editor.Editor;
import com.ixleria.designer.platform.diagram.api.presentation.Fig;
import com.ixleria.designer.platform.diagram.api.presentation.FigRect;
import com.ixleria.designer.platform.editor.api.EM;
import com.ixleria.designer.platform.editor.api.IEditor;
import com.ixleria.designer.platform.model.api.MM;
import com.ixleria.workspace.DesignerStart;
import com.ixleria.workspace.project.api.ProjectCommands;
import com.ixleria.core.directory.Lookup;
import com.ixleria.workspace.richtext.ColorActionGroup;
import com.ixleria.workspace.action.api.IActionItemManager;
import com.ixleria.workspace.richtext.ColorChooserMenu;

import com.ixleria.core.module.api.DefaultModule;
import com.ixleria.designer.platform.diagram.api.Link;
import com.ixleria.designer.platform.diagram.api.command.CmdAdjustGrid;
import com.ixleria.designer.platform.diagram.api.command.CmdAdjustGuide;
import com.ixleria.designer.platform.diagram.api.command.CmdAdjustPageBreaks;
import com.ixleria.designer.platform.diagram.api.editor.DiagramDropTargetListener;
import com.ixleria.designer.platform.diagram.api.editor.FigTransferable;
import com.ixleria.designer.platform.diagram.api.layer.LayerIsVisibleExpression;
import com.ixleria.designer.platform.diagram.api.mode.ModeEditText;
import com.ixleria.designer.platform.diagram.api.presentation.FigEdge;
import com.ixleria.designer.platform.diagram.api.presentation.FigEntityNodeImageText;
import com.ixleria.designer.platform.diagram.api.presentation.FigNode;
import com.ixleria.designer.platform.diagram.api.presentation.FigText;
import com.ixleria.designer.platform.diagram.api.print.CmdPrintDiagram;
import com.ixleria.designer.platform.diagram.api.print.PrintPreviewerWorkspaceDialog;
import com.ixleria.designer.platform.diagram.api.print.PrintSetupWorkspaceDialog;
import com.ixleria.designer.platform.model.api.EntityTransferable;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.ModelElement;
import com.ixleria.workspace.project.api.IProject;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Diagram jobs from the start behind the licence check, the diagram in its editor window: open a
 * diagram and the stencil, drop and connect nodes, arrange, copy and paste figs, colours and fonts,
 * grid and rulers, export images, print, and reopen a saved diagram.
 */
public class DiagramManagerTest {

	/**
	 * Stencil type handed to the open-stencil command; the drop test expects this stencil to hold
	 * four figs and uses the first one as its template.
	 */
	static final String STENCIL = "com.ixleria.designer.application.processExcellence.stencil.isoBasic";
	static final String EDITOR_TYPE = "com.ixleria.designer.platform.diagram.entityDiagram.editor";
	static final String PANEL = "com.ixleria.designer.defaultEditorWorkspacePanel";
	static final String PERSON = "com.ixleria.designer.application.modules.person.model.person";
	static final String REQUIREMENT = "com.ixleria.designer.application.modules.requirement.model.Requirement";

	/**
	 * Directory returned by DesignerStart.start; the project is created in its "p" subdirectory.
	 */
	static File tmp;
	/**
	 * The canvas every helper acts on; it is null until the first open, and open replaces it each
	 * time it runs.
	 */
	static Editor editor;

	@BeforeClass
	public static void start() throws Exception {
		// Starts the program under the name "diagram" and keeps the directory it returns.
		tmp = DesignerStart.start("diagram", null);
		// The project must exist first: the save test later saves, closes and reopens the project
		// that the diagram element reports.
		CM.CM.execute(ProjectCommands.NEW_PROJECT, new Params(new Object[] {"location", new File(tmp, "p").getPath()}));
		// editor is still null here, so onEvent skips its mouse-entered event for this first open.
		open((DiagramElement) MM.MM.createEntity(DiagramElement.TYPE_ID));
	}

	/** Opens the diagram in its editor window and makes its canvas the one the tests drive. */
	static void open(final DiagramElement element) throws Exception {
		onEvent(new Runnable() {
			public void run() {
				IEditor opened = EM.EM.openAndFocusEditor(element, PANEL, EDITOR_TYPE, null, null);
				assertTrue(opened instanceof DiagramEditor);
				// Keeps the canvas editor of the diagram shown in the workspace editor, not the
				// workspace editor itself.
				editor = ((DiagramEditor) opened).getDiagram().getEditor();
			}
		});
	}

	@AfterClass
	public static void stop() {
		// Shuts down the application that start launched.
		AM.AM.exit();
	}

	/** Runs r on the event thread with the mouse in the diagram, which makes its editor current. */
	static void onEvent(final Runnable r) throws Exception {
		// invokeAndWait blocks the caller until r has finished, so the code after each onEvent
		// reads the state r left behind.
		ThreadManager.invokeAndWait(ThreadManager.EVENT_QUEUE, new Runnable() {
			public void run() {
				// Guards the first open, when no canvas exists yet to receive the event.
				if (editor != null)
					mouse(MouseEvent.MOUSE_ENTERED, 1, 1, 0, 0);
				// r runs after the entered event, so the diagram is already current for whatever r
				// does.
				r.run();
			}
		});
	}

	/** A mouse event on the drawing pane, as the pane's listeners get it. */
	static void mouse(int id, int x, int y, int modifiers, int clicks) {
		JComponent pane = editor.getJComponent();
		// dispatchEvent hands the event to the pane's listeners at once, with button 1 and no
		// popup trigger, whatever the real pointer is doing.
		pane.dispatchEvent(new MouseEvent(pane, id, System.currentTimeMillis(), modifiers, x, y, clicks, false, MouseEvent.BUTTON1));
	}

	static void click(int x, int y, int clicks) {
		// Only the press carries BUTTON1_DOWN_MASK; the release and click events have no button
		// held, as with a real button.
		mouse(MouseEvent.MOUSE_PRESSED, x, y, InputEvent.BUTTON1_DOWN_MASK, clicks);
		mouse(MouseEvent.MOUSE_RELEASED, x, y, 0, clicks);
		mouse(MouseEvent.MOUSE_CLICKED, x, y, 0, clicks);
	}

	static void drag(Point from, Point to, int modifiers) {
		mouse(MouseEvent.MOUSE_PRESSED, from.x, from.y, modifiers | InputEvent.BUTTON1_DOWN_MASK, 1);
		// One intermediate drag event at the integer midpoint, e.g. from (620,60) to (661,99) it
		// lands at (640,79), so listeners see movement before the end point.
		mouse(MouseEvent.MOUSE_DRAGGED, (from.x + to.x) / 2, (from.y + to.y) / 2, modifiers | InputEvent.BUTTON1_DOWN_MASK, 0);
		mouse(MouseEvent.MOUSE_DRAGGED, to.x, to.y, modifiers | InputEvent.BUTTON1_DOWN_MASK, 0);
		// The release keeps the caller's modifiers, so a control-drag is still a control-drag when
		// it ends.
		mouse(MouseEvent.MOUSE_RELEASED, to.x, to.y, modifiers, 1);
	}

	/** Runs the action the drawing pane binds to the key. */
	static void key(int keyCode, int modifiers) {
		JComponent pane = editor.getJComponent();
		// The stroke must match a binding in the pane's default input map exactly, modifiers
		// included.
		KeyStroke ks = KeyStroke.getKeyStroke(keyCode, modifiers);
		KeyEvent e = new KeyEvent(pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, keyCode, KeyEvent.CHAR_UNDEFINED);
		// notifyAction returns false when no action is bound to the stroke or the action is
		// disabled, and that fails the assertion.
		assertTrue(SwingUtilities.notifyAction(pane.getActionMap().get(pane.getInputMap().get(ks)), ks, e, pane, modifiers));
	}

	/** Runs the drawing pane's action of that name with the action command, as its menus do. */
	static void action(String name, String command) {
		// The event's source is the JDiagram and its command carries the value, e.g. "255,0,0" for
		// a colour or "20" for a font size.
		editor.getJComponent().getActionMap().get(name).actionPerformed(new ActionEvent(editor.getDiagram(), 0, command));
	}

	/**
	 * Drops the transferable on the canvas, handing the drop to a drop listener as JWhiteboard
	 * makes it (a drop target with no native drag behind it has no transferable).
	 */
	static void drop(final Transferable t, int x, int y) {
		DropTarget target = editor.getJComponent().getDropTarget();
		// The drop offers only COPY, against source actions of copy or move; the anonymous
		// subclass supplies t because no real drag stands behind the event.
		new DiagramDropTargetListener(editor).drop(new DropTargetDropEvent(target.getDropTargetContext(), new Point(x, y), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY_OR_MOVE) {
			public Transferable getTransferable() {
				return t;
			}
		});
	}

	static Fig figOf(Object owner) {
		// Returns the fig that presents a model entity, or null once it is gone, which the cut
		// step in copyCutPasteAndDelete checks.
		return editor.getLayerManager().findPresentationFor(owner);
	}

	static Point center(Fig f) {
		Rectangle r = f.getBounds();
		// Integer centre, e.g. bounds (600,40,40,40) give (620,60).
		return new Point(r.x + r.width / 2, r.y + r.height / 2);
	}

	static List selected() {
		// The live selection list; tests copy it before the next step changes it.
		return editor.getSelectionManager().getFigs();
	}

	@Test
	public void saveAsPngJpgAndGif() throws Exception {
		// Format names in the same order as the commands, as ImageIO reports them after
		// lower-casing.
		String[] formats = {"png", "jpeg", "gif"};
		CmdSaveGraphics[] commands = {new CmdSavePNG(), new CmdSaveJPG(), new CmdSaveGIF()};
		for (int i = 0; i < commands.length; i++) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			commands[i].setDiagram(editor.getDiagram());
			commands[i].setStream(out);
			// Each command writes the current diagram into the in-memory stream, run directly
			// rather than through CM.
			commands[i].doIt();
			javax.imageio.stream.ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(out.toByteArray()));
			// The format is read from the bytes by the first matching ImageIO reader, so a wrong
			// encoder fails even if the stream is not empty.
			assertEquals(formats[i], ((javax.imageio.ImageReader) ImageIO.getImageReaders(in).next()).getFormatName().toLowerCase());
		}
	}

	@Test
	public void openDiagramDropFromStencilAndTreeThenConnect() throws Exception {
		// The empty task still runs onEvent's mouse-entered event, which makes this diagram
		// current for the checks below.
		onEvent(new Runnable() {
			public void run() {
				// the mouse in the diagram makes its editor current
			}
		});
		JDiagram diagram = editor.getDiagram();
		assertSame(editor, Globals.getCurrentEditor());
		assertSame(diagram, DM.DM.getCurrentDiagram());
		assertSame(DM.DM.getCurrentDiagramElement(), DM.DM.getDiagramElement(diagram));
		// The Grid and PageBreaks layers checked here are the ones the grid test toggles later.
		assertNotNull(editor.getLayerManager().findLayerNamed("Grid"));
		assertNotNull(editor.getLayerManager().findLayerNamed("PageBreaks"));

		Params out = CM.CM.execute(DiagramManagerImpl.OPEN_STENCIL_COMMAND_ID, new Params(new Object[] {"stencilTypeId", STENCIL}));
		// The command returns the opened stencil in its output Params, keyed by the JDiagram
		// class.
		JDiagram stencil = (JDiagram) out.get(JDiagram.class);
		assertTrue(stencil instanceof JStencil && stencil.isShowing());
		assertEquals(4, stencil.getEditor().getLayerManager().getContents().size());
		final Fig template = (Fig) stencil.getEditor().getLayerManager().getContents().get(0);
		// Only r1 gets a name, so its label can be checked against "R1"; r2 stays unnamed.
		final IModelEntity r1 = MM.MM.createEntity(REQUIREMENT), r2 = MM.MM.createEntity(REQUIREMENT);
		r1.setProperty(ModelElement.ELEMENT_NAME, "R1");
		final List added = new ArrayList();
		onEvent(new Runnable() {
			public void run() {
				List before = new ArrayList(editor.getLayerManager().getContents());
				// The stencil fig goes to (100,500) and both entities to (300,500), all in one
				// event task.
				drop(new FigTransferable(template), 100, 500);
				drop(new EntityTransferable(new ArrayList(Arrays.asList(new Object[] {r1, r2}))), 300, 500);
				added.addAll(editor.getLayerManager().getContents());
				// Taking the contents from before the drop out of those after leaves only the new
				// figs, in layer order; the asserts expect the stencil's node first.
				added.removeAll(before);
			}
		});
		onEvent(new Runnable() {
			public void run() {
				// A control-drag from the centre of the dropped node's first port to the centre of
				// r1's fig draws an edge between them.
				drag(center((Fig) ((FigNode) added.get(0)).getPortFigs().get(0)), center(figOf(r1)), InputEvent.CTRL_DOWN_MASK);
			}
		});
		// Three figs: the stencil node and one per entity; the edge is drawn after added was
		// filled, so it is not counted.
		assertEquals(3, added.size());
		FigNode person = (FigNode) added.get(0);
		// The node dropped from the stencil is owned by a new person entity.
		assertEquals(PERSON, ((IModelEntity) person.getOwner()).getTypeId());
		assertTrue(added.containsAll(Arrays.asList(figOf(r1), figOf(r2))));
		assertEquals("R1", ((FigEntityNodeImageText) figOf(r1)).getText());
		Point p1 = figOf(r1).getLocation(), p2 = figOf(r2).getLocation();
		// The second entity's fig lies 32 pixels from the first along both axes in the same
		// direction, e.g. (x+32, y+32).
		assertEquals(32, Math.abs(p2.x - p1.x));
		assertEquals(p2.x - p1.x, p2.y - p1.y);
		// The new edge is the first selected fig once the drag ends.
		FigEdge edge = (FigEdge) selected().get(0);
		assertSame(person, edge.getSourceFigNode());
		assertSame(figOf(r1), edge.getDestFigNode());
		// The edge's Link owner connects the model entities as well as the figs.
		assertSame(person.getOwner(), ((Link) edge.getOwner()).getSourceElement());
		assertSame(r1, ((Link) edge.getOwner()).getDestinationElement());
	}

	@Test
	public void selectMoveResizeNudgeAlignDistributeAndReorder() throws Exception {
		// b (680..720, 40..80) and c (700..740, 60..100) overlap in 700..720 by 60..80, where the
		// z-order checks probe; a stands alone.
		final Fig a = new FigRect(600, 40, 40, 40), b = new FigRect(680, 40, 40, 40), c = new FigRect(700, 60, 40, 40);
		// Small figs for nudge, distribute and grid alignment, well away from a, b and c.
		final Fig d = new FigRect(10, 10, 20, 20), e = new FigRect(13, 50, 20, 20), f = new FigRect(90, 90, 20, 20);
		final List seen = new ArrayList();
		onEvent(new Runnable() {
			public void run() {
				editor.addFig(a);
				editor.addFig(b);
				editor.addFig(c);
				// A single click inside a selects it alone.
				click(620, 60, 1);
				seen.add(new ArrayList(selected()));
				// The band (590,20) to (730,90) holds all of a and b but only part of c, which
				// reaches (740,100); the expected selection is [a, b].
				drag(new Point(590, 20), new Point(730, 90), 0);
				seen.add(new ArrayList(selected()));
				// A click on empty space clears the selection before a is clicked again.
				click(650, 200, 1);
				click(620, 60, 1);
				// Tab moves the selection from a to b and Shift+Tab back to a, as the expected
				// list shows.
				key(KeyEvent.VK_TAB, 0);
				seen.add(new ArrayList(selected()));
				key(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK);
				seen.add(new ArrayList(selected()));
				// Moves a by (41,39) from its centre; the final bounds expect (640,80), one pixel
				// off the raw offset on each axis.
				drag(new Point(620, 60), new Point(661, 99), 0);
				// After the move a's lower-right corner is at (680,120); dragging it by (20,20)
				// gives the 60 by 60 size in the assert.
				drag(new Point(680, 120), new Point(700, 140), 0);
				// (690,50) is inside b and above c, which starts at y 60, so only b is picked.
				click(690, 50, 1);
				key(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
				// Ctrl+Shift+F brings b to the front, so the overlap point hits b; after
				// Ctrl+Shift+B it hits c.
				seen.add(editor.hit(710, 70));
				key(KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
				seen.add(editor.hit(710, 70));

				editor.addFig(d);
				editor.addFig(e);
				editor.addFig(f);
				editor.getSelectionManager().select(Arrays.asList(new Fig[] {d, e, f}));
				// A nudge of 8 to the right moves d from x 10 to 18 and f from 90 to 98, the
				// values asserted below.
				new CmdNudge(CmdNudge.RIGHT, 8).doIt();
				CmdDistribute distribute = new CmdDistribute();
				distribute.setDistributionType(CmdDistribute.H_CENTERS);
				// The asserts leave d and f at their nudged x, so only e moves between them.
				distribute.doIt();
				editor.getSelectionManager().select(e);
				CmdAlign align = new CmdAlign();
				align.setAlignment("ALIGN_TO_GRID");
				// e alone is aligned to the grid; the check below snaps its location again and
				// expects no change.
				align.doIt();
			}
		});
		assertEquals(Arrays.asList(new Object[] {Arrays.asList(a), Arrays.asList(a, b), Arrays.asList(b), Arrays.asList(a), b, c}), seen);
		assertEquals(new Rectangle(640, 80, 60, 60), a.getBounds());
		assertEquals(18, d.getX());
		assertEquals(98, f.getX());
		Point snapped = e.getLocation();
		// snap changes the point in place.
		editor.snap(snapped);
		assertEquals(snapped, e.getLocation());
	}

	@Test
	public void copyCutPasteAndDelete() throws Exception {
		final Fig r = new FigRect(600, 300, 40, 40);
		final IModelEntity person = MM.MM.createEntity(PERSON);
		final List seen = new ArrayList();
		onEvent(new Runnable() {
			public void run() {
				editor.addFig(r);
				// The person entity dropped at (700,300) gets a node fig that figOf can find.
				drop(new EntityTransferable(new ArrayList(Arrays.asList(new Object[] {person}))), 700, 300);
				Fig node = figOf(person);
				editor.getSelectionManager().select(Arrays.asList(new Fig[] {r, node}));
				key(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
				// The expectations after paste: one pasted fig, a FigRect copy of r with r's
				// bounds.
				key(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
				seen.add(new ArrayList(selected()));
				editor.getSelectionManager().select(node);
				// After the cut the person has no fig, so figOf records null.
				key(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK);
				seen.add(figOf(person));
				// Pasting brings a fig for the person back.
				key(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
				seen.add(figOf(person));
				// Deletes the pasted copy of r; the asserts check that r itself stays.
				editor.getSelectionManager().select((Fig) ((List) seen.get(0)).get(0));
				key(KeyEvent.VK_DELETE, 0);
			}
		});
		Fig copy = (Fig) ((List) seen.get(0)).get(0);
		assertEquals(1, ((List) seen.get(0)).size());
		assertTrue(copy instanceof FigRect && copy != r);
		assertEquals(r.getBounds(), copy.getBounds());
		assertEquals(null, seen.get(1));
		// The person's fig must sit where the fig recorded after the paste was, at its own size.
		assertEquals(new Rectangle(((Fig) seen.get(2)).getBounds().getLocation(), figOf(person).getSize()), figOf(person).getBounds());
		assertTrue(!editor.getLayerManager().getContents().contains(copy));
		assertTrue(editor.getLayerManager().getContents().contains(r));
	}

	@Test
	public void coloursFontsAndEditingALabel() throws Exception {
		final FigText text = new FigText(600, 400, 80, 20);
		text.setText("old");
		final Fig r = new FigRect(700, 400, 40, 40);
		final List seen = new ArrayList();
		onEvent(new Runnable() {
			public void run() {
				editor.addFig(text);
				editor.addFig(r);
				editor.getSelectionManager().select(Arrays.asList(new Fig[] {text, r}));
				// Each action gets its colour as "r,g,b" in the command; the style toggles further
				// down take a null command.
				action("line-color", "255,0,0");
				action("fill-color", "0,255,0");
				action("font-color", "0,0,255");
				action("font-family", "Serif");
				action("font-size", "20");
				action("font-bold", null);
				action("font-italic", null);
				action("font-underline", null);
				Point p = center(text);
				// A single click selects the label and a double click on it must put ModeEditText
				// on top of the mode stack.
				click(p.x, p.y, 1);
				click(p.x, p.y, 2);
				seen.add(editor.getModeManager().top());
				// Typed straight to the editor: '!' is appended to "old" and the newline ends
				// editing.
				editor.keyTyped(new KeyEvent(editor.getJComponent(), KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '!'));
				editor.keyTyped(new KeyEvent(editor.getJComponent(), KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '\n'));
				seen.add(editor.getModeManager().top());
			}
		});
		assertEquals(Color.red, r.getLineColor());
		assertEquals(Color.green, r.getFillColor());
		// Setting a fill colour also turns filling on.
		assertTrue(r.getFilled());
		assertEquals(Color.blue, text.getTextColor());
		assertEquals(new Font("Serif", Font.BOLD | Font.ITALIC, 20), text.getFont());
		assertTrue(text.getUnderline());
		assertTrue(seen.get(0) instanceof ModeEditText);
		assertTrue(!(seen.get(1) instanceof ModeEditText));
		assertEquals("old!", text.getText());
		onEvent(new Runnable() {
			public void run() {
				editor.getSelectionManager().select(r);
				// Reaches the fill colour menu through the action item manager registered in
				// Lookup.
				JPopupMenu popup = ((ColorActionGroup) ((IActionItemManager) Lookup.get(IActionItemManager.OID))
						.getActionGroup("com.ixleria.designer.platform.diagram.fillColor")).getPopupMenu();
				// Component 2 of the popup is a ColorChooserMenu whose first menu component holds
				// the swatch buttons.
				Container palette = (Container) ((ColorChooserMenu) popup.getComponent(2)).getMenuComponent(0);
				for (int i = 0; i < palette.getComponentCount(); i++)
					if (Color.orange.equals(palette.getComponent(i).getBackground()))
						((AbstractButton) palette.getComponent(i)).doClick();
				// Orange is recorded before item 0 is clicked, which, per the last assert, turns
				// filling off.
				seen.add(r.getFillColor());
				((JMenuItem) popup.getComponent(0)).doClick();
			}
		});
		assertEquals(Color.orange, seen.get(2));
		assertTrue(!r.getFilled());
	}

	/** The canvas as painted. */
	static int[] paint() {
		// A 1000 by 800 RGB image; comparing two paints of it shows whether a toggle changed what
		// is drawn.
		BufferedImage img = new BufferedImage(1000, 800, BufferedImage.TYPE_INT_RGB);
		editor.paint(img.getGraphics());
		return img.getRGB(0, 0, 1000, 800, null, 0, 1000);
	}

	@Test
	public void gridGuidesRulersAndPageBreaksShownAndHidden() throws Exception {
		// Each expression reports whether its named layer is visible.
		final LayerIsVisibleExpression grid = new LayerIsVisibleExpression(), pageBreaks = new LayerIsVisibleExpression();
		grid.setLayerName("Grid");
		pageBreaks.setLayerName("PageBreaks");
		final List seen = new ArrayList();
		onEvent(new Runnable() {
			public void run() {
				// Two rounds, each toggling the grid and the page breaks once; the expected T, F,
				// F, F then F, F, T, F show the grid on and page breaks off at first, with every
				// toggle changing the painting.
				for (int i = 0; i < 2; i++) {
					int[] before = paint();
					seen.add(Boolean.valueOf(grid.doEvaluate(null)));
					CM.CM.execute(new CmdAdjustGrid());
					// false here means the canvas painted differently after the toggle.
					seen.add(Boolean.valueOf(Arrays.equals(before, paint())));
					seen.add(Boolean.valueOf(pageBreaks.doEvaluate(null)));
					before = paint();
					CM.CM.execute(new CmdAdjustPageBreaks());
					seen.add(Boolean.valueOf(Arrays.equals(before, paint())));
				}
				for (int size = 4; size <= 32; size *= 2) {
					// Snapping size/2+1 lands on size, e.g. 3 goes to 4 and 5 to 8; the expected
					// 4, 8, 16, 32 show the snap size starts at 4 and each CmdAdjustGuide doubles
					// it.
					Point p = new Point(size / 2 + 1, 1);
					editor.snap(p);
					seen.add(Integer.valueOf(p.x));
					CM.CM.execute(new CmdAdjustGuide());
				}
				CmdShowRuler rulers = new CmdShowRuler();
				rulers.setEditor(editor);
				for (int i = 0; i < 2; i++) {
					// The rulers are expected to be shown at first and hidden after one doIt.
					seen.add(Boolean.valueOf(CmdShowRuler.isShown(editor.getDiagram().getScrollPane())));
					rulers.doIt();
				}
			}
		});
		Boolean T = Boolean.TRUE, F = Boolean.FALSE;
		assertEquals(Arrays.asList(new Object[] {T, F, F, F, F, F, T, F, Integer.valueOf(4), Integer.valueOf(8), Integer.valueOf(16), Integer.valueOf(32), T, F}), seen);
	}

	/** Runs the command on its own thread and answers its dialog once it shows. */
	static Window dialogOf(final String commandId, Class type) throws Exception {
		// The command runs on a fresh thread so this thread stays free to look for its window.
		new Thread(new Runnable() {
			public void run() {
				CM.CM.execute(commandId);
			}
		}).start();
		// Up to 100 passes 100 ms apart, about ten seconds; the sleep runs after each pass that
		// finds nothing.
		for (int i = 0; i < 100; i++, Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					return w;
		throw new AssertionError(type + " not shown");
	}

	static List components(Container c, Class type, List found) {
		// Depth first, adding matches to found and returning it for the caller.
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(child);
			if (child instanceof Container)
				components((Container) child, type, found);
		}
		return found;
	}

	@Test
	public void printSetupPreviewAndPrint() throws Exception {
		// A filled red rect, so setup, preview and print output can each be checked with hasRed.
		final FigRect r = new FigRect(40, 200, 200, 100);
		r.setFillColor(Color.red);
		r.setFilled(true);
		onEvent(new Runnable() {
			public void run() {
				editor.addFig(r);
			}
		});
		final Window setup = dialogOf("com.ixleria.designer.platform.diagram.api.IDiagramManager.printSetup", PrintSetupWorkspaceDialog.class);
		onEvent(new Runnable() {
			public void run() {
				// The scale field is the text field that shows "100"; it is set to 50 and
				// confirmed with OK.
				for (Object f : components(setup, JTextField.class, new ArrayList()))
					if ("100".equals(((JTextField) f).getText()))
						((JTextField) f).setText("50");
				for (Object b : components(setup, AbstractButton.class, new ArrayList()))
					if ("OK".equals(((AbstractButton) b).getText()))
						((AbstractButton) b).doClick();
			}
		});
		// The new scale is read back from the diagram module's stored property.
		assertEquals("50", ((DefaultModule) DM.DM).getProperty("print.setup.option.scalePercentage"));

		final Window preview = dialogOf("com.ixleria.designer.platform.diagram.api.IDiagramManager.printPreview", PrintPreviewerWorkspaceDialog.class);
		// An image the size of the preview window, painted on the event thread before the window
		// is hidden.
		final BufferedImage shown = new BufferedImage(preview.getWidth(), preview.getHeight(), BufferedImage.TYPE_INT_RGB);
		onEvent(new Runnable() {
			public void run() {
				preview.paint(shown.getGraphics());
				preview.setVisible(false);
			}
		});
		assertTrue(ImagePrinterJob.hasRed(shown));

		ImagePrinterJob job = new ImagePrinterJob();
		// The ImagePrinterJob takes the printer's place, and its pages list fills as the diagram
		// prints.
		CmdPrintDiagram.printJob = job;
		CM.CM.execute(CmdPrintDiagram.COMMAND_ID, new Params(new Object[] {"diagram", DM.DM.getDiagramElement(editor.getDiagram())}));
		// Waits up to about ten seconds for the first page, as the command prints in the
		// background.
		for (int i = 0; i < 100 && job.pages.isEmpty(); i++)
			Thread.sleep(100);
		assertEquals(1, job.pages.size());
		assertTrue(ImagePrinterJob.hasRed((BufferedImage) job.pages.get(0)));
	}

	@Test
	public void printShowsFigsBeyondTheWindow() throws Exception {
		// A rect far outside the 1000 by 800 area, in a colour searched for pixel by pixel.
		final FigRect r = new FigRect(3000, 2400, 600, 400);
		r.setFillColor(new Color(0x123456));
		r.setFilled(true);
		onEvent(new Runnable() {
			public void run() {
				editor.addFig(r);
			}
		});
		ImagePrinterJob job = new ImagePrinterJob();
		CmdPrintDiagram.printJob = job;
		CM.CM.execute(CmdPrintDiagram.COMMAND_ID, new Params(new Object[] {"diagram", DM.DM.getDiagramElement(editor.getDiagram())}));
		// Waits until the job has a document and a page for every page it reports.
		for (int i = 0; i < 100 && (job.doc == null || job.pages.size() < job.doc.getNumberOfPages()); i++)
			Thread.sleep(100);
		onEvent(new Runnable() {
			public void run() {
				// The big rect is removed again so it does not stay on the shared diagram.
				r.delete();
			}
		});
		boolean printed = false;
		for (Object page : job.pages)
			for (int x = 0; x < ((BufferedImage) page).getWidth(); x++)
				for (int y = 0; y < ((BufferedImage) page).getHeight(); y++)
					printed |= (((BufferedImage) page).getRGB(x, y) & 0xffffff) == 0x123456;
		assertTrue(printed);
	}

	@Test
	public void savedDiagramReopensWithItsFigs() throws Exception {
		final DiagramElement element = DM.DM.getDiagramElement(editor.getDiagram());
		final IModelEntity person = MM.MM.createEntity(PERSON), requirement = MM.MM.createEntity(REQUIREMENT);
		final Fig r = new FigRect(800, 600, 30, 30);
		onEvent(new Runnable() {
			public void run() {
				// Both entities are dropped at (500,640) in one call.
				drop(new EntityTransferable(new ArrayList(Arrays.asList(new Object[] {person, requirement}))), 500, 640);
			}
		});
		onEvent(new Runnable() {
			public void run() {
				// Connects the person's first port to the requirement, so the reopened diagram
				// must bring back an edge.
				drag(center((Fig) ((FigNode) figOf(person)).getPortFigs().get(0)), center(figOf(requirement)), InputEvent.CTRL_DOWN_MASK);
				editor.addFig(r);
			}
		});
		// Bounds and fig count are recorded before saving, to compare with the reopened diagram.
		Rectangle personBounds = figOf(person).getBounds(), requirementBounds = figOf(requirement).getBounds();
		int count = editor.getLayerManager().getContents().size();
		IProject project = element.getProject();
		CM.CM.execute(ProjectCommands.SAVE_PROJECT, new Params(new Object[] {"project", project}));
		CM.CM.execute(ProjectCommands.CLOSE_PROJECT, new Params(new Object[] {"project", project}));
		// The project is reopened from its location and comes back under the "project" key.
		IProject opened = (IProject) CM.CM.execute(ProjectCommands.OPEN_PROJECT, new Params(new Object[] {"location", project.getLocation()})).get("project");
		// The diagram is looked up by OID in the reopened project; open makes its canvas the new
		// editor.
		open((DiagramElement) MM.MM.getEntity(element.getOid(), opened));
		Fig node = figOf(MM.MM.getEntity(person.getOid(), opened));
		assertEquals(personBounds, node.getBounds());
		assertEquals(requirementBounds, figOf(MM.MM.getEntity(requirement.getOid(), opened)).getBounds());
		assertEquals(count, editor.getLayerManager().getContents().size());
		// The first edge on the reopened person node must have that node as its source.
		assertSame(node, ((FigEdge) ((FigNode) node).getFigEdges().get(0)).getSourceFigNode());
		// (815,615) lies inside r, which spans 800..830 on both axes.
		assertEquals(r.getBounds(), editor.hit(815, 615).getBounds());
	}
}
