package com.ixleria.designer.platform.diagram.api.command;

import com.ixleria.designer.platform.diagram.api.presentation.IFigText;
import com.ixleria.workspace.richtext.ColorChooserMenu;

import java.awt.Color;
import java.util.List;

/**
 * Sets the text colour of the selected text figs; no colour (null or NO_COLOR) gives black.
 */
public class CmdSetFontColor extends CmdSetColor
{
    public CmdSetFontColor()
    { super.id = "font-color"; }

    protected void setColor(List figs, Color color)
    {
        if (color == null || color.equals(ColorChooserMenu.NO_COLOR))
            color = Color.black;
        for (int i = 0; figs != null && i < figs.size(); i++) {
            if (figs.get(i) instanceof IFigText)
                ((IFigText)figs.get(i)).setTextColor(color);
        }
        if (getDiagram() != null)
            getDiagram().getEditor().damageAll();
    }
}
