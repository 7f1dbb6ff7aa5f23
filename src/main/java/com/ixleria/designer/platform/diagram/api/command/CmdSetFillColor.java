package com.ixleria.designer.platform.diagram.api.command;

import com.ixleria.designer.platform.diagram.api.presentation.Fig;
import com.ixleria.workspace.richtext.ColorChooserMenu;

import java.awt.Color;
import java.util.List;

/**
 * Sets the fill colour of the selected figs; no colour (null or NO_COLOR) clears the fill.
 */
public class CmdSetFillColor extends CmdSetColor
{
    public CmdSetFillColor()
    { super.id = "fill-color"; }

    protected void setColor(List figs, Color color)
    {
        for (int i = 0; figs != null && i < figs.size(); i++) {
            Fig fig = (Fig)figs.get(i);
            if (color == null || color.equals(ColorChooserMenu.NO_COLOR))
                fig.setFilled(false);
            else {
                fig.setFilled(true);
                fig.setFillColor(color);
            }
        }
    }
}
