/*
 * Base for the color commands. actionPerformed takes the diagram from the event source and the
 * color from the action command, then passes itself to cm.execute; doIt hands the selected figs
 * and that color to the setColor hook, which subclasses override and which does nothing here. The
 * color and diagram fields persist between runs, so an event with a null action command reuses the
 * last color.
 */
package com.ixleria.designer.platform.diagram.api.command;

import com.ixleria.core.command.api.CommandException;
import com.ixleria.designer.platform.diagram.api.JDiagram;
import com.ixleria.designer.platform.diagram.api.presentation.Fig;
import com.ixleria.designer.platform.diagram.api.presentation.IFigGroup;
import com.ixleria.ui.converters.ColorConverter;
import com.ixleria.workspace.richtext.ISetColorAction;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

public abstract class CmdSetColor extends Cmd implements ISetColorAction
{
    protected Color color = null;
    protected JDiagram diagram = null;

    public void doIt()
    { setColor(getFigs(), color); }

    public void undoIt()
    { }

    public void actionPerformed(ActionEvent event)
    {
        try {
            if (event.getSource() instanceof JDiagram)
                diagram = (JDiagram)event.getSource();
            if (event.getActionCommand() != null) {
                color = (Color)new ColorConverter().convert(Color.class, event.getActionCommand());
            }
            cm.execute(this);
        } catch (CommandException e) {
            e.logException();
        }
        updateProperties();
    }

    protected void setColor(List figs, Color color)
    {}

    protected List getFigs()
    { return getDiagram().getEditor().getSelectionManager().getFigs(); }

    protected static List findFigs(List contents, Class type, int numberOfLevels)
    {
        List result = new ArrayList();
        CmdSetColor.findFigs(contents, type, numberOfLevels, result);
        return result;
    }

    /**
     * Collects figs whose class is the given type or a subtype, descending into groups;
     * numberOfLevels counts the allowed nestings, so 0 checks only the top list and 1 also checks
     * the direct children of groups. A group that matches is both added and searched.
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
                CmdSetColor.findFigs(((IFigGroup)fig).getFigs(), type, numberOfLevels - 1, result);
        }
    }

    public Color getColor()
    { return color; }

    public JDiagram getDiagram()
    {
        // The editor's diagram is returned without being stored, so it is looked up again on each
        // call.
        if (diagram == null && getEditor() != null)
            return getEditor().getDiagram();
        return diagram;
    }

    public void setColor(Color color)
    { this.color = color; }

    public void setDiagram(JDiagram diagram)
    { this.diagram = diagram; }

}
