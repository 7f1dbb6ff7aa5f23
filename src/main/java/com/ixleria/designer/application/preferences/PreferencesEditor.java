/*
 * A master editor that hosts child editors as preference pages. prepareContainer builds one toggle
 * button per child already added through addChildEditor, so children must be added before it runs.
 * Each button shows its child's container in the central panel under a header label. showForm
 * needs prepareContainer to have run, because it uses the panel, header label and buttonsByEditor
 * that are filled there. The OK button closes whatever dialog encloses the container.
 */
package com.ixleria.designer.application.preferences;

import com.l2fprod.common.swing.JButtonBar;
import com.l2fprod.common.swing.plaf.misc.IconPackagerButtonBarUI;
import com.ixleria.core.application.api.IApplicationManager;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.resource.api.IResourceManager;
import com.ixleria.designer.platform.editor.api.DefaultEditor;
import com.ixleria.designer.platform.editor.api.IEditor;
import com.ixleria.designer.platform.form.api.FormEditor;
import com.ixleria.designer.platform.form.api.IForm;
import com.ixleria.ui.components.EdgeBorder;
import com.ixleria.util.SystemProperties;
import com.ixleria.workspace.window.api.IWindowManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

public class PreferencesEditor extends DefaultEditor {

    protected JPanel header = null;
    protected Label headerLabel = null;

    protected JPanel actionButtons = null;
    protected JButtonBar preferenceButtons = null;

    protected JPanel childEditorPanel = null;

    IResourceManager resourceManager = (IResourceManager)Lookup.get(IResourceManager.class.getName());

    /**
     * Maps each child editor to its toggle button, filled by addButton, so showForm(String) can
     * select the button for a page shown by id.
     */
    Map buttonsByEditor = new HashMap();

    /** here we will accept the editor type id of the master editor */
    public boolean isApplicableFor(Object o) {
        // typeId is the inherited field, so this editor applies only to an object equal to its own
        // type id.
        if (typeId.equals(o)) {
            return true;
        } else {
            return false;
        }
    }

    public JButtonBar getPreferenceButtons() {
        return preferenceButtons;
    }

    public void addChildEditor(IEditor editor) {
        if (log.isTraceEnabled())
            log.trace("addChildEditor("+editor+")");
        // Edited objects are filled in only for editors that have none yet. A "scope" property
        // equal to "system" in any letter case gets the system properties. Any other value gets
        // the application preferences, including a missing one, which concatenates to the text
        // "null".
        if (editor.getEditedObjects() == null) {
            if ("system".equalsIgnoreCase(editor.getProperty("scope")+"")) {
                editor.setEditedObjects(SystemProperties.getSystemProperties());
            } else {
                editor.setEditedObjects(
                    ((IApplicationManager)Lookup.get(IApplicationManager.class.getName())).getPreferences());
            }
        }
        childEditors.add(editor);
    }

    protected Container prepareContainer() {

        childEditorPanel = new JPanel(new GridBagLayout());
        childEditorPanel.setPreferredSize(new Dimension(500,300));

        // The group makes the toggle buttons mutually exclusive, so only one page button is
        // selected at a time.
        ButtonGroup buttonGroup = new ButtonGroup();

        preferenceButtons = new JButtonBar(JButtonBar.VERTICAL);
        preferenceButtons.setUI(new IconPackagerButtonBarUI());

        // Only children present now get a button, so editors added after this call have no button.
        for (int i=0; i<childEditors.size(); i++) {
            addButton((IEditor)childEditors.get(i), preferenceButtons, buttonGroup);
        }

        JPanel headerPanel = new JPanel(new BorderLayout());
        headerPanel.setBackground(UIManager.getColor("InternalFrame.activeTitleBackground"));
        headerLabel = new Label();
        headerLabel.setForeground(Color.white);
        headerLabel.setFont(UIManager.getFont("TitledBorder.font"));
        headerPanel.add(headerLabel, BorderLayout.WEST);

        headerPanel.setBorder(BorderFactory.createLineBorder(headerPanel.getBackground().darker()));

        actionButtons = getActionButtons();

        // Column 0 holds the button bar spanning two rows. Column 1 holds the header above the
        // child panel, and the panel takes extra space in both directions. The OK bar spans both
        // columns in row 2.
        container = new JPanel();
        container.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(10,5,5,10);
        gbc.gridheight = 2;

        gbc.anchor = gbc.NORTHWEST;
        gbc.fill = gbc.VERTICAL;
        gbc.weighty = 1.0;
        container.add(preferenceButtons, gbc);
        gbc.insets = new Insets(10,5,5,10);
        gbc.gridheight = 1;
        gbc.fill = gbc.HORIZONTAL;
        gbc.weighty = 0.0;
        gbc.weightx = 1.0;
        gbc.gridx = 1;
        container.add(headerPanel, gbc);
        gbc.fill = gbc.BOTH;
        gbc.weighty = 1.0;
        gbc.gridy = 1;
        container.add(childEditorPanel, gbc);

        gbc.fill = gbc.HORIZONTAL;
        gbc.anchor = gbc.EAST;
        gbc.gridy = 2;
        gbc.gridx = 0;
        gbc.gridwidth = 2;
        gbc.insets = new Insets(10,0,5,0);
        container.add(actionButtons, gbc);

        return container;
    }

    protected JPanel getActionButtons() {
        JPanel actionButtons = new JPanel();
        JButton okButton     = new JButton("Ok");
        // The listener reads the container field at click time, so it works on the container built
        // by prepareContainer.
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // find the dialog containing these buttons
                JDialog dialog = getDialog(container);
                if (dialog != null) {
                    dialog.hide();
                    ((IWindowManager)Lookup.get(IWindowManager.class.getName()))
                        .disposeDialog(dialog);
                }
            }

            // Walks up the parent chain to the first JDialog. It returns null when the container
            // is not inside a dialog, and the click then does nothing.
            public JDialog getDialog(Container c) {
                while (c != null && !(c instanceof JDialog)) {
                    c = c.getParent();
                }
                return (JDialog)c;
            }
        });

        actionButtons.setLayout(new GridBagLayout());
        GridBagConstraints gbc1 = new GridBagConstraints();
        gbc1.fill = gbc1.NONE;
        gbc1.weightx = 1.0;
        gbc1.weighty = 0.0;
        gbc1.anchor = gbc1.NORTHEAST;
        gbc1.insets = new Insets(10,0,0,10);
        actionButtons.add(okButton, gbc1);

        actionButtons.setBorder(new EdgeBorder(1,
            actionButtons.getBackground().darker(),
            0, null, 0, null, 0, null));

        return actionButtons;
    }

    protected void addButton(IEditor editor, JButtonBar bar, ButtonGroup group) {
        // Icon and label both come from resource keys built from the child's type id, e.g.
        // "<typeId>.icon" and "<typeId>.name". The label replaces the initial title passed to the
        // action.
        final Icon icon = resourceManager.getIcon(editor.getTypeId()+".icon", editor);
        Action action = new AbstractAction(this.title, icon) {
            // A FormEditor's form gets startup called every time its button action runs, not only
            // the first time.
            public void actionPerformed(ActionEvent e) {
                showForm(editor);
                if (editor instanceof FormEditor) {
                    IForm form = ((FormEditor)editor).getForm();
                    if (form != null) form.startup();
                }
            }
        };

        action.putValue(Action.NAME, resourceManager.getString(editor.getTypeId()+".name", new Object[0]));
        JToggleButton button = new JToggleButton(action);
        buttonsByEditor.put(editor, button);
        bar.add(button);
        group.add(button);
    }

    public void showForm(String editorTypeId) {
        // Shows the first child whose type id matches. If no child matches, nothing changes.
        for (int i=0; i<childEditors.size(); i++) {
            if (((IEditor)childEditors.get(i)).getTypeId().equals(editorTypeId)) {
                showForm((IEditor)childEditors.get(i));
                ((JToggleButton)buttonsByEditor.get((IEditor)childEditors.get(i))).setSelected(true);
                break;
            }
        }
    }

    public void showForm(IEditor editor) {
        // The panel holds only one page at a time, so the previous page's container is removed
        // before the new one is added.
        childEditorPanel.removeAll();
        Container c = editor.getContainer();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = gbc.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = gbc.NORTHWEST;
        childEditorPanel.add(c, gbc);
        childEditorPanel.invalidate();

        childEditorPanel.doLayout();

        childEditorPanel.validate();
        // The header shows the same "<typeId>.name" resource that labels the page's button.
        headerLabel.setText(resourceManager.getString(editor.getTypeId()+".name", new Object[0]));
        
        Container foo = c;
        foo.invalidate();
        container.invalidate();
        
        foo.doLayout();
        childEditorPanel.doLayout();
        
        foo.repaint();
        container.repaint();
        childEditorPanel.repaint();
        
        // This needs the container to have a parent and a grandparent, meaning it is already
        // placed in its dialog.
        container.getParent().getParent().validate();
    }
}
