package com.ixleria.designer.platform.diagram.api.ui;

import com.ixleria.designer.platform.diagram.api.Globals;
import com.ixleria.designer.platform.diagram.api.editor.Editor;
import com.ixleria.workspace.richtext.ColorActionGroup;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Utility pupup for Diagram editing actions
 */
public class SetLineColorActionGroup extends ColorActionGroup {

  protected ActionListener setNoLineActionListener = null;

  /**
   * creates a popup where on the top is a "no line" item
   * that sets the line color to null and
   * under it the full palette of colors with the ability
   * to select a custom color with a color chooser
   */
  public SetLineColorActionGroup() {
    // The listener must exist before createPopupMenu attaches it to the "No Line" item.
    createSetNoLineActionListener();
  }


  protected JPopupMenu createPopupMenu(){

    JMenuItem noLine = new JMenuItem("No Line");
    noLine.setFocusable(false);//make sure the editor keeps focus
    noLine.addActionListener(setNoLineActionListener);

    // The listener reads colorChooser and popup, so both must be assigned here before it can fire.
    colorChooser = createChooseColorMenu();

    popup = doCreatePopupMenu();

    popup.add(noLine);
    popup.add(new JPopupMenu.Separator());
    popup.add(colorChooser);
    return popup;
  }

  /**
   * creates the action listener for the "No Line" action
   */
  protected void createSetNoLineActionListener() {
    // Keeps a single listener even if this is called again.
    if(setNoLineActionListener==null) {
      setNoLineActionListener = new ActionListener(){
        public void actionPerformed(ActionEvent event) {
          setColor(null);
          popup.setVisible(false);
          // Clears the chooser's shown color to match the removed line.
          colorChooser.setColor(null);
        }
      };
    }
  }

  @Override
  protected void setColor(Color color) {
    Editor theEditor = Globals.getCurrentEditor();
    // With no current editor, the previous currentComponent is kept.
    if(theEditor!=null) {
      currentComponent = theEditor.getDiagram().getDrawingPane();
    }
    super.setColor(color);
  }
}
