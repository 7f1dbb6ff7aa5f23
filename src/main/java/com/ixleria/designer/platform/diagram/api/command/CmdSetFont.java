/*
 * Changes the font size or family of the selected text figs in a diagram. actionPerformed reads
 * the action command as a size when it parses as an integer and as a family name otherwise, then
 * runs the command. doIt rebuilds each text fig's font with only that one attribute changed, marks
 * the whole editor damaged so it is redrawn, and clears both settings.
 */
package com.ixleria.designer.platform.diagram.api.command;

import com.ixleria.core.command.api.CommandException;
import com.ixleria.designer.platform.diagram.api.JDiagram;
import com.ixleria.designer.platform.diagram.api.presentation.Fig;
import com.ixleria.designer.platform.diagram.api.presentation.IFig;
import com.ixleria.designer.platform.diagram.api.presentation.IFigGroup;
import com.ixleria.designer.platform.diagram.api.presentation.IFigText;
import com.ixleria.util.StringUtils;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

public class CmdSetFont extends Cmd
{
    protected int size = 0;
    protected String family = null;
    protected JDiagram diagram = null;

    public void doIt()
    {
        // A size of zero or less, as from an action command of "0" or "-3", skips the size pass.
        if (size > 0) {
            List list = getFigs();
            for (int i = 0; list != null && i < list.size(); i++) {
                IFig fig = (IFig)list.get(i);
                if (fig instanceof IFigText) {
                    // Only figs implementing IFigText are changed; other selected figs are passed
                    // over.
                    Font font  = ((IFigText)fig).getFont();
                    ((IFigText)fig).setFont(new Font(font.getFamily(),
                                                     font.getStyle(),
                                                     size));
                }
            }
        }
        if (family != null) {
            List list = getFigs();
            for (int i = 0; list != null && i < list.size(); i++) {
                IFig fig = (IFig)list.get(i);
                if (fig instanceof IFigText) {
                    // Style and size are copied from the current font so only the family changes,
                    // e.g. a 12-point bold font becomes a 12-point bold font in the new family.
                    Font font  = ((IFigText)fig).getFont();
                    ((IFigText)fig).setFont(new Font(family,
                                                     font.getStyle(),
                                                     font.getSize()));
                }
            }
        }
        getDiagram().getEditor().damageAll();
        // Both fields are reset after each run, so each action changes only what its action
        // command set.
        size = 0;
        family = null;
    }

    public void undoIt()
    { }

    public void actionPerformed(ActionEvent event)
    {
        try {
            if (event.getSource() instanceof JDiagram)
                diagram = (JDiagram)event.getSource();
            String actionCommand = event.getActionCommand();
            if (!StringUtils.isEmpty(actionCommand)) {
                try {
                    // For example "14" sets size 14 and leaves family null, while "Serif" fails to
                    // parse and becomes the family; an empty or null command sets neither, so doIt
                    // only redraws.
                    size = Integer.parseInt(actionCommand);
                } catch (NumberFormatException e) {
                    family = actionCommand;
                }
            }
            cm.execute(this);
        } catch (CommandException e) {
            e.logException();
        }
        updateProperties();
    }

    protected List getFigs()
    { return getDiagram().getEditor().getSelectionManager().getFigs(); }

    protected static List findFigs(List contents, Class type, int numberOfLevels)
    {
        List result = new ArrayList();
        CmdSetFont.findFigs(contents, type, numberOfLevels, result);
        return result;
    }

    /**
     * Same search as in CmdSetColor: figs matching the type at any depth up to numberOfLevels
     * nestings, with groups both added when they match and searched.
     */
    protected static void findFigs(List contents, Class type, int numberOfLevels, List result) {
        if (contents == null || numberOfLevels < 0)
            return;
        Fig fig;
        for (int i=0; i<contents.size(); i++) {
            fig = (Fig)contents.get(i);
            if (type.isAssignableFrom(fig.getClass()))
                result.add(fig);
            if (fig instanceof IFigGroup)
                CmdSetFont.findFigs(((IFigGroup)fig).getFigs(), type, numberOfLevels - 1, result);
        }
    }

    public JDiagram getDiagram()
    {
        if (diagram == null && getEditor() != null)
            return getEditor().getDiagram();
        return diagram;
    }

    public void setDiagram(JDiagram diagram)
    { this.diagram = diagram; }
}
