package com.ixleria.designer.platform.diagram.api.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * List cell renderer that shows colors as swatches.
 */
public class ColorRenderer extends DefaultListCellRenderer {
   /**
    * overrides the DefaultListCellRenderer to provide a colored square
    * as rendering depending on the value of the color
    */
   @Override
   public Component getListCellRendererComponent(JList list, Object value, int index,
                                                 boolean isSelected, boolean cellHasFocus){
    JLabel c = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    // The renderer is reused for every cell, so a non-color value must clear any swatch icon left
    // from an earlier cell.
    if(value instanceof Color) {
      c.setIcon(Swatch.forColor((Color) value));
      // Blank text hides the color's string form, leaving only the swatch visible.
      c.setText("  ");
    }
    else c.setIcon(null);

    return c;

  }
}
