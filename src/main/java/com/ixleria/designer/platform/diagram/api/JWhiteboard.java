/*
 * A white diagram canvas that wires an Editor to Swing input. Both constructors run the superclass
 * setup and then JWhiteboard0, which sets the background. intitializeEditor adds to the inherited
 * editor setup by turning on the ruler. initListeners attaches the editor and several editor-bound
 * mouse, focus and drop listeners to this component. initKeys fills the drawing pane's action map
 * with clipboard, font and color commands, binds keystrokes for delete, selection traversal,
 * nudging and reordering, and installs a transfer handler that only accepts figure data.
 */
package com.ixleria.designer.platform.diagram.api;

import com.ixleria.designer.platform.diagram.api.command.CmdCopy;
import com.ixleria.designer.platform.diagram.api.command.CmdCut;
import com.ixleria.designer.platform.diagram.api.command.CmdDelete;
import com.ixleria.designer.platform.diagram.api.command.CmdNudge;
import com.ixleria.designer.platform.diagram.api.command.CmdPaste;
import com.ixleria.designer.platform.diagram.api.command.CmdReorder;
import com.ixleria.designer.platform.diagram.api.command.CmdSelectNext;
import com.ixleria.designer.platform.diagram.api.command.CmdSetFillColor;
import com.ixleria.designer.platform.diagram.api.command.CmdSetFont;
import com.ixleria.designer.platform.diagram.api.command.CmdSetFontAttribute;
import com.ixleria.designer.platform.diagram.api.command.CmdSetFontColor;
import com.ixleria.designer.platform.diagram.api.command.CmdSetLineColor;
import com.ixleria.designer.platform.diagram.api.command.CmdShowRuler;
import com.ixleria.designer.platform.diagram.api.editor.CurrentFigMouseEventProxyMouseListener;
import com.ixleria.designer.platform.diagram.api.editor.DiagramDropTargetListener;
import com.ixleria.designer.platform.diagram.api.editor.Editor;
import com.ixleria.designer.platform.diagram.api.editor.ModeManagerMouseListener;
import com.ixleria.designer.platform.diagram.api.editor.SelectionManagerMouseListener;
import com.ixleria.designer.platform.diagram.api.editor.SetFigUnderMouseMouseListener;
import com.ixleria.designer.platform.diagram.api.editor.SetGlobalEditorFocusListener;
import com.ixleria.designer.platform.diagram.api.presentation.Fig;
import com.ixleria.ui.util.UIUtils;

import java.awt.Color;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.TooManyListenersException;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class JWhiteboard extends JDiagram {

  /**
   * Runs the superclass constructor first and then the shared setup in JWhiteboard0, so both
   * constructors end in the same state.
   */
  public JWhiteboard() {
    super();
    JWhiteboard0();
  }

  public JWhiteboard(Editor ed) {
    super(ed);
    JWhiteboard0();
  }

  protected void JWhiteboard0() {
    setBackground(Color.white);
  }

  /**
   * Runs the inherited setup before the ruler command, which is built, handed _editor and executed
   * at once rather than kept or bound to a key.
   */
  protected void intitializeEditor() {
    super.intitializeEditor();
    CmdShowRuler cmdShowRuler = new CmdShowRuler();
    cmdShowRuler.setEditor(_editor);
    cmdShowRuler.doIt();
  }

  /**
   * The editor itself receives mouse, motion and key events. Each helper below is built around the
   * same editor, and every mouse helper is registered for both mouse and motion events.
   */
  protected void initListeners() {
    addMouseListener(_editor);
    addMouseMotionListener(_editor);
    addKeyListener(_editor);
    SetFigUnderMouseMouseListener setFigUnderMouse = new SetFigUnderMouseMouseListener(_editor);
    addMouseListener(setFigUnderMouse);
    addMouseMotionListener(setFigUnderMouse);
    CurrentFigMouseEventProxyMouseListener proxy = new CurrentFigMouseEventProxyMouseListener(_editor);
    addMouseListener(proxy);
    addMouseMotionListener(proxy);
    SelectionManagerMouseListener selectionMouseAdapter = new SelectionManagerMouseListener(_editor);
    addMouseListener(selectionMouseAdapter);
    addMouseMotionListener(selectionMouseAdapter);
    ModeManagerMouseListener modeManagerMouseAdapter = new ModeManagerMouseListener(_editor);
    addMouseListener(modeManagerMouseAdapter);
    addMouseMotionListener(modeManagerMouseAdapter);
    SetGlobalEditorFocusListener sgef = new SetGlobalEditorFocusListener(_editor);
    addFocusListener(sgef);
    // addDropTargetListener may throw TooManyListenersException; it is caught and printed so a
    // failed drop registration does not undo the listeners already added above.
    try {
      this.addDropTargetListener(new DiagramDropTargetListener(getEditor()));
    } catch (TooManyListenersException tmle) {
      tmle.printStackTrace();
    }
  }

  /**
   * Modifier masks are combined with bitwise OR, so CTRL_SHIFT requires both the command mask and
   * Shift. The arrow keys use the masks 0, SHIFT and ALT to pick three nudge sizes for each
   * direction.
   */
  protected void initKeys() {
    int SHIFT = ActionEvent.SHIFT_MASK;
    // CTRL is whatever mask UIUtils reports for command clicks, so the cut, copy, paste and
    // reorder bindings follow that mask.
    int CTRL = UIUtils.getCommandClickMask();
    int CTRL_SHIFT = CTRL | SHIFT;
    int ALT = ActionEvent.ALT_MASK;
    Action cutAction = new CmdCut();
    // The binding name is taken from TransferHandler's own cut action, so any lookup of the
    // standard cut, copy and paste names in the drawing pane's action map finds CmdCut, CmdCopy
    // and CmdPaste.
    bindKey(cutAction, (String) ((Action) TransferHandler.getCutAction()).getValue(Action.NAME), KeyEvent.VK_X, CTRL);
    Action copyAction = new CmdCopy();
    bindKey(copyAction, (String) ((Action) TransferHandler.getCopyAction()).getValue(Action.NAME), KeyEvent.VK_C, CTRL);
    Action pasteAction = new CmdPaste();
    bindKey(pasteAction, (String) ((Action) TransferHandler.getPasteAction()).getValue(Action.NAME), KeyEvent.VK_V, CTRL);

    ActionMap actionMap = _drawingPane.getActionMap();
    actionMap.put(((Action) TransferHandler.getCutAction()).getValue(Action.NAME), cutAction);
    actionMap.put(((Action) TransferHandler.getCopyAction()).getValue(Action.NAME), copyAction);
    actionMap.put(((Action) TransferHandler.getPasteAction()).getValue(Action.NAME), pasteAction);
    // Family and size use two separately constructed CmdSetFont objects that differ only in the
    // action-map key they are stored under.
    CmdSetFont cmdSetFontFamily = new CmdSetFont();
    CmdSetFont cmdSetFontSize = new CmdSetFont();
    CmdSetFontAttribute cmdSetFontItalic = new CmdSetFontAttribute("italic");
    CmdSetFontAttribute cmdSetFontBold = new CmdSetFontAttribute("bold");
    CmdSetFontAttribute cmdSetFontUnderline = new CmdSetFontAttribute("underline");
    CmdSetFontColor cmdSetFontColor = new CmdSetFontColor();
    CmdSetLineColor cmdSetLineColor = new CmdSetLineColor();
    CmdSetFillColor cmdSetFillColor = new CmdSetFillColor();
    // These keys get no keystroke in this method; a caller must look them up in the drawing pane's
    // action map.
    actionMap.put("font-family", cmdSetFontFamily);
    actionMap.put("font-size", cmdSetFontSize);
    actionMap.put("font-italic", cmdSetFontItalic);
    actionMap.put("font-bold", cmdSetFontBold);
    actionMap.put("font-underline", cmdSetFontUnderline);
    actionMap.put("font-color", cmdSetFontColor);
    actionMap.put("line-color", cmdSetLineColor);
    actionMap.put("fill-color", cmdSetFillColor);

    // canImport answers true as soon as any offered flavor's representation class is Fig or a
    // subclass. A null or empty array, or only non-Fig flavors, gives false, so a transfer
    // offering only a String flavor is refused.
    _drawingPane.setTransferHandler(new TransferHandler() {
      public boolean canImport(JComponent c, DataFlavor[] flavors) {
        if (flavors == null) return false;
        for (int i = 0; i < flavors.length; i++)
          if (Fig.class.isAssignableFrom(flavors[i].getRepresentationClass())) return true;
        return false;
      }

      // This override and the remaining ones pass straight through to TransferHandler, so only
      // canImport differs from the default behavior.
      public void exportAsDrag(JComponent comp, InputEvent e, int action) {
        super.exportAsDrag(comp, e, action);
      }

      public void exportToClipboard(JComponent comp, Clipboard clip, int action) {
        super.exportToClipboard(comp, clip, action);
      }

      public int getSourceActions(JComponent c) { return super.getSourceActions(c); }

      public Icon getVisualRepresentation(Transferable t) { return super.getVisualRepresentation(t); }

      public boolean importData(JComponent c, Transferable t) { return super.importData(c, t); }
    });
    Action deleteAction = new CmdDelete();
    bindKey(deleteAction, "delete", KeyEvent.VK_DELETE, 0);
    // Tab and Shift+Tab share CmdSelectNext, with the constructor flag true for selectNext and
    // false for selectPrevious.
    Action selectNextAction = new CmdSelectNext(true);
    bindKey(selectNextAction, "selectNext", KeyEvent.VK_TAB, 0);
    Action selectPreviousAction = new CmdSelectNext(false);
    bindKey(selectPreviousAction, "selectPrevious", KeyEvent.VK_TAB, SHIFT);
    // nudge directions: 1 left, 2 right, 3 up, 4 down; optional second argument is the step size
    Action nudgeLeftAction = new CmdNudge(1);
    bindKey(nudgeLeftAction, "nudgeLeft", KeyEvent.VK_LEFT, 0);
    Action nudgeRightAction = new CmdNudge(2);
    bindKey(nudgeRightAction, "nudgeRight", KeyEvent.VK_RIGHT, 0);
    Action nudgeUpAction = new CmdNudge(3);
    bindKey(nudgeUpAction, "nudgeUp", KeyEvent.VK_UP, 0);
    Action nudgeDownAction = new CmdNudge(4);
    bindKey(nudgeDownAction, "nudgeDown", KeyEvent.VK_DOWN, 0);
    // With Shift the step argument is 8, so Shift+Left builds CmdNudge(1, 8), a left move of step
    // 8 in the direction scheme above.
    Action nudgeLeftMedAction = new CmdNudge(1, 8);
    bindKey(nudgeLeftMedAction, "nudgeLeftMed", KeyEvent.VK_LEFT, SHIFT);
    Action nudgeRightMedAction = new CmdNudge(2, 8);
    bindKey(nudgeRightMedAction, "nudgeRightMed", KeyEvent.VK_RIGHT, SHIFT);
    Action nudgeUpMedAction = new CmdNudge(3, 8);
    bindKey(nudgeUpMedAction, "nudgeUpMed", KeyEvent.VK_UP, SHIFT);
    Action nudgeDownMedAction = new CmdNudge(4, 8);
    bindKey(nudgeDownMedAction, "nudgeDownMed", KeyEvent.VK_DOWN, SHIFT);
    // Alt selects the largest step, 18, for the same four directions.
    Action nudgeLeftLrgAction = new CmdNudge(1, 18);
    bindKey(nudgeLeftLrgAction, "nudgeLeftLrg", KeyEvent.VK_LEFT, ALT);
    Action nudgeRightLrgAction = new CmdNudge(2, 18);
    bindKey(nudgeRightLrgAction, "nudgeRightLrg", KeyEvent.VK_RIGHT, ALT);
    Action nudgeUpLrgAction = new CmdNudge(3, 18);
    bindKey(nudgeUpLrgAction, "nudgeUpLrg", KeyEvent.VK_UP, ALT);
    Action nudgeDownLrgAction = new CmdNudge(4, 18);
    bindKey(nudgeDownLrgAction, "nudgeDownLrg", KeyEvent.VK_DOWN, ALT);
    // Both reorder bindings need the command mask plus Shift: B is bound as sendToBack and F as
    // bringToFront.
    Action sendToBackAction = new CmdReorder(1);
    bindKey(sendToBackAction, "sendToBack", KeyEvent.VK_B, CTRL_SHIFT);
    Action bringToFrontAction = new CmdReorder(2);
    bindKey(bringToFrontAction, "bringToFront", KeyEvent.VK_F, CTRL_SHIFT);

  }

}
