/*
 * Shows a modal dialog that lists an element's attachments and lets the user add files or remove
 * selected entries. The list model starts as a copy of the element's attachments property, and the
 * two button actions change only that model. A new list is built from the model and stored on the
 * element only when the dialog returns OK, so Cancel or closing the window leaves the property
 * unchanged.
 */
package com.ixleria.designer.application.element;

import com.ixleria.core.command.api.ICommand;
import com.ixleria.core.mpc.annotations.InputNames;
import com.ixleria.core.resource.api.RM;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.ModelElement;
import com.ixleria.ui.components.Attachment;
import com.ixleria.ui.components.XFileChooser;
import com.ixleria.workspace.window.api.WM;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Shows the attachments of an element in a dialog where files can be added and removed. OK
 * writes the list back to the element; Cancel leaves the element as it was.
 */
public class CmdShowAttachmentsDialog implements ICommand {

    /** The element property holding its list of Attachments. */
    public static final String ATTACHMENTS_KEY = ModelElement.TYPE_ID + ".attachments";

    /**
     * Shows the dialog for the element on the calling (event) thread and waits for OK or Cancel.
     */
    @InputNames(names = { "entity" })
    public void execute(IModelEntity entity) {
        final DefaultListModel model = new DefaultListModel();
        // A missing property is read as null, and the loop condition then adds nothing, so the
        // dialog opens with an empty list.
        List attachments = (List) entity.getProperty(ATTACHMENTS_KEY);
        for (int i = 0; attachments != null && i < attachments.size(); i++) {
            model.addElement(attachments.get(i));
        }
        // The model and list are final because the anonymous button actions below use them.
        final JList list = new JList(model);
        list.setVisibleRowCount(6);

        JPanel buttons = new JPanel();
        buttons.add(new JButton(new AbstractAction(RM.RM.getString("com.ixleria.designer.application.element.attachmentsDialog.add.text")) {
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new XFileChooser();
                // Cancelling the chooser adds nothing. Each approved file becomes a new Attachment
                // named after the file, so choosing the same file twice gives two entries.
                if (chooser.showOpenDialog(list) == JFileChooser.APPROVE_OPTION) {
                    File file = chooser.getSelectedFile();
                    Attachment attachment = new Attachment();
                    attachment.setName(file.getName());
                    attachment.setPath(file.getPath());
                    model.addElement(attachment);
                }
            }
        }));
        buttons.add(new JButton(new AbstractAction(RM.RM.getString("com.ixleria.designer.application.element.attachmentsDialog.remove.text")) {
            public void actionPerformed(ActionEvent e) {
                // The selection is copied into an array before removing, because removing from the
                // model changes the selection while the loop runs.
                Object[] selected = list.getSelectedValues();
                for (int i = 0; i < selected.length; i++) {
                    model.removeElement(selected[i]);
                }
            }
        }));
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(list), BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.SOUTH);

        if (JOptionPane.showConfirmDialog(WM.WM.getMainFrame(), panel,
                RM.RM.getString("com.ixleria.designer.application.element.attachmentsDialog.title"),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
            // The ArrayList copy gives the element a growable list of its own, separate from the
            // model and from the fixed-size Arrays.asList view.
            entity.setProperty(ATTACHMENTS_KEY, new ArrayList(Arrays.asList(model.toArray())));
        }
    }
}
