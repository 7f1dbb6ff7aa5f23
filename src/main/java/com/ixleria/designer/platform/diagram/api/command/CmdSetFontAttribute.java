/*
 * Toggles bold, italic or underline on the selected text figs, using the attribute name given at
 * construction. doIt first scans the selection to decide whether the attribute is on, then sets it
 * to the opposite on every text fig and marks the editor damaged.
 */
package com.ixleria.designer.platform.diagram.api.command;

import com.ixleria.core.command.api.CommandException;
import com.ixleria.designer.platform.diagram.api.JDiagram;
import com.ixleria.designer.platform.diagram.api.presentation.IFig;
import com.ixleria.designer.platform.diagram.api.presentation.IFigText;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.List;

public class CmdSetFontAttribute extends Cmd
{
    protected JDiagram diagram = null;
    protected String attribute = null;

    public CmdSetFontAttribute(String attribute)
    { this.attribute = attribute; }

    public void doIt()
    {
        // For bold and italic, enable becomes true if any text fig already has the style; for any
        // other name it ends as the underline flag of the last text fig in the list.
        boolean enable = false;
        List list = getFigs();
        int i;
        for (i = 0; list != null && i < list.size(); i++) {
            IFig fig = (IFig)list.get(i);
            if (fig instanceof IFigText) {
                Font font = ((IFigText)fig).getFont();
                if (attribute.equalsIgnoreCase("bold")) {
                    if (font.isBold())
                        enable = true;
                } else if (attribute.equalsIgnoreCase("italic")) {
                    if (font.isItalic())
                        enable = true;
                } else {
                    enable = ((IFigText)fig).getUnderline();
                }
            }
        }
        for (i = 0; list != null && i < list.size(); i++) {
            IFig fig = (IFig)list.get(i);
            if (fig instanceof IFigText) {
                Font font = null;
                // Only the exact lowercase name reaches the underline branch; every other name
                // changes the font style, treated as bold if it matches bold and as italic
                // otherwise.
                if (attribute.equals("underline")) {
                    if (enable)
                        ((IFigText)fig).setUnderline(false);
                    else
                        ((IFigText)fig).setUnderline(true);
                } else {
                    font = ((IFigText)fig).getFont();
                    // Style bits follow java.awt.Font, where 1 is BOLD and 2 is ITALIC. Toggling
                    // bold on an italic font when no selected fig was bold gives 1 + 2 = 3, bold
                    // italic; if any fig was bold, bold is cleared on all and italic kept.
                    int styleType = 0;
                    if (attribute.equalsIgnoreCase("bold")) {
                        if (!enable)
                            styleType++;
                        if (font.isItalic())
                            styleType += 2;
                    } else {
                        if (!enable)
                            styleType += 2;
                        if (font.isBold())
                            styleType++;
                    }
                    Font fnt = new Font(font.getFamily(), styleType, font.getSize());
                    ((IFigText)fig).setFont(fnt);
                }
            }
        }
        getDiagram().getEditor().damageAll();
    }

    public void undoIt()
    { }

    public void actionPerformed(ActionEvent event)
    {
        try {
            if (event.getSource() instanceof JDiagram)
                diagram = (JDiagram)event.getSource();
            cm.execute(this);
        } catch (CommandException e) {
            e.logException();
        }
        updateProperties();
    }

    protected List getFigs()
    { return getDiagram().getEditor().getSelectionManager().getFigs(); }

    public JDiagram getDiagram()
    {
        if (diagram == null && getEditor() != null)
            return getEditor().getDiagram();
        return diagram;
    }

    public void setDiagram(JDiagram diagram)
    { this.diagram = diagram; }
}
