/*
 * Sets the line color of the selected figs, or hides their outline. Edges get the color as both
 * line and fill and are never left without a color; other figs get line width 0 for no color and 1
 * otherwise.
 */
package com.ixleria.designer.platform.diagram.api.command;

import com.ixleria.designer.platform.diagram.api.presentation.Fig;
import com.ixleria.designer.platform.diagram.api.presentation.FigEdge;
import com.ixleria.workspace.richtext.ColorChooserMenu;

import java.awt.Color;
import java.util.List;

public class CmdSetLineColor extends CmdSetColor
{
    public CmdSetLineColor()
    { super.id = "line-color"; }

    protected void setLine(boolean isLine)
    {
        // A line is either off with width 0 or on with width 1; no other width is set.
        int width = isLine ? 1 : 0;
        List figs = getFigs();
        if (figs != null) {
            for (int i = 0; i < figs.size(); i++) {
                ((Fig)figs.get(i)).setLineWidth(width);
            }
        }
    }

    protected void setColor(List list, Color color)
    {
        // When the color field is null, every selected fig from getFigs gets line width 0,
        // whatever list was passed in.
        if (this.color == null)
            setLine(false);
        else if (list != null) {
            Fig fig = null;
            for (int i = 0; i < list.size(); i++) {
                fig = (Fig)list.get(i);
                if (fig instanceof FigEdge) {
                    // edges always keep a visible line
                    Color edgeColor = color;
                    if (color.equals(ColorChooserMenu.NO_COLOR))
                        edgeColor = Color.black;
                    fig.setLineColor(edgeColor);
                    fig.setFillColor(edgeColor);
                } else {
                    if (color == null || color.equals(ColorChooserMenu.NO_COLOR))
                        fig.setLineWidth(0);
                    else {
                        fig.setLineWidth(1);
                        fig.setLineColor(color);
                    }
                }
            }
        }
    }
}
