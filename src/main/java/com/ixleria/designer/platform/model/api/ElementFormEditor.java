/*
 * Builds the Swing view for the diagram elements an editor is given. setEditedObjects creates the
 * main IForm once, either from the form manager by view type id or as a BaseForm over the objects.
 * prepareContainer then puts that form's component in a vertical panel and adds the child editors'
 * containers. It either stacks them below or, when useTabs is set, turns each non-empty part into
 * a tab topped by a general-properties header or a smaller subheader. Each header panel gets its
 * own started IForm over the element's entity, and these are shut down in shutdown. The
 * attachments list in the header writes its contents back into the entity on every list change.
 */
package com.ixleria.designer.platform.model.api;

import com.ixleria.beans.IReflectiveBean;
import com.ixleria.core.command.api.CommandException;
import com.ixleria.core.command.api.ICommandManager;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.mpc.Params;
import com.ixleria.core.resource.api.IResourceManager;
import com.ixleria.designer.platform.editor.api.EditorWorkspacePanel;
import com.ixleria.designer.platform.editor.api.IEditor;
import com.ixleria.designer.platform.form.api.BaseForm;
import com.ixleria.designer.platform.form.api.IForm;
import com.ixleria.designer.platform.form.api.IFormEditor;
import com.ixleria.designer.platform.form.api.IFormManager;
import com.ixleria.designer.platform.form.impl.FormManagerImpl;
import com.ixleria.ui.components.EdgeBorder;
import com.ixleria.ui.components.JAttachmentPanel;
import com.ixleria.util.StringUtils;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.window.api.IWindowManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.UIManager;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 *  A base class that uses IForm objects to view Diagram Elements.  This
 *  implementation creates the basic IForm, then wraps it with header panels
 *  and, optionally, tabs for the child editors.
 *
 */
public class ElementFormEditor extends ElementEditor implements IFormEditor,
        ListDataListener {
    /**
     * Header background, and also the replacement colour for every component still showing the
     * root container's default background. It is read from the look and feel under this key, or
     * is the panel background where the look and feel has none.
     */
    protected Color PANEL_COLOR = UIManager.getColor("ElementFormEditor.background") != null
            ? UIManager.getColor("ElementFormEditor.background") : UIManager.getColor("Panel.background");

    /**
     *  reference to the IForm to display for property views.
     */
    protected IForm form = null;
    /**
     * Fallback view type id; getViewTypeId uses it only when the editor properties carry no
     * "formTypeId".
     */
    protected String formTypeId = null;
    /**
     * Looked up once in the constructor; it creates the main form in setEditedObjects and disposes
     * it in shutdown.
     */
    protected IFormManager formManager = null;
    protected boolean showHeader = false;

    /**
     * Form over the main header panel; each prepareMainHeader call replaces it, and shutdown shuts
     * it down.
     */
    protected IForm mainHeaderForm = null;
    protected JPanel mainHeaderPanel = null;
    /**
     * Raw list of IForm, one per subheader built; it is created on first use, and shutdown shuts
     * down each entry.
     */
    protected List subheaderForms = null;
    protected EditorWorkspacePanel tabs = null;
    /**
     * Header list of linked resources; this editor listens to it, and shutdown removes that
     * listener.
     */
    protected JAttachmentPanel attachments = null;
    protected JLabel attachmentsLabel = null;
    /**
     * Set only when a header icon exists; propertyChange swaps its icon when the resource key
     * changes.
     */
    protected JLabel iconLabel = null;
    protected JLabel projectLabel = null;

    /**
     * Container under construction; it is non-null only while prepareContainer runs, because it is
     * cleared before that method returns.
     */
    Container newContainer = null;

    public ElementFormEditor() {
        super();
        // The manager is found in the directory under its interface name, so it must be registered
        // before any editor is created.
        formManager = (IFormManager) Lookup.get("com.ixleria.designer.platform.form.api.IFormManager");
    }

    /**
     *  Method startup.
     */
    public boolean startup() {
        boolean startedOk = super.startup();

        return startedOk;
    }

    /**
     *  Method shutdown.
     */
    public boolean shutdown() {
        // Resources are released only if the superclass agreed to shut down; otherwise the forms,
        // listener and tabs stay live.
        boolean shutdown = super.shutdown();

        if (shutdown) {
            formManager.dispose(form);

            if (mainHeaderForm != null) {
                mainHeaderForm.shutdown();
                mainHeaderForm = null;
            }

            if (subheaderForms != null) {
                for (int i = 0; i < subheaderForms.size(); i++) {
                    ((IForm) subheaderForms.get(i)).shutdown();
                }

                subheaderForms = null;
            }

            if (attachments != null) {
                attachments.removeListDataListener(this);
                attachments = null;
            }

            // The tab panel is handed back to the window manager rather than just dropped.
            if (tabs != null) {
                ((IWindowManager) Lookup.get("com.ixleria.workspace.window.api.IWindowManager"))
                        .disposePanel(tabs);
                tabs = null;
            }
        }

        return (shutdown);
    }

    /**
     *  Method getForm.
     * @return
     */
    public IForm getForm() {
        return (form);
    }

    /**
     *  Method setFormTypeId.
     * @param formTypeId
     */
    public void setFormTypeId(String formTypeId) {
        this.formTypeId = formTypeId;
    }

    /**
     *  Method getViewTypeId.
     * @return
     */
    public String getViewTypeId() {
        // An editor property overrides the field: with property formTypeId "a" and
        // setFormTypeId("b"), the result is "a"; with no properties or no such property, it is
        // "b".
        String viewTypeId = null;

        if ((getProperties() != null) && (getProperty("formTypeId") != null)) {
            viewTypeId = (String) getProperty("formTypeId");
        }
        else {
            viewTypeId = formTypeId;
        }

        return (viewTypeId);
    }

    /**
     *  Method getContainer.
     * @return
     */
    public Container getContainer() {
        return (super.getContainer());
    }

    /**
     *  Method getTabs.
     * @return
     */
    public EditorWorkspacePanel getTabs() {
        return (tabs);
    }

    /**
     *  Method prepareContainer.
     * @return
     */
    protected Container prepareContainer() {
        int i = 0;
        Container container = null;

        // A call made while a tabbed build is in progress gets the partly built container instead
        // of starting a second build.
        if (useTabs && (newContainer != null)) {
            return (newContainer);
        }

        // Vertical box; the form panel and, without tabs, each child's container are stacked top
        // to bottom in this order.
        newContainer = new JPanel();
        ((JPanel) newContainer).setLayout(new BoxLayout(newContainer,
                BoxLayout.Y_AXIS));

        //get components from child strategy
        newContainer = addComponents(newContainer);

        if (useTabs) {
            // Tabs showing an ElementFormEditor take their title from that editor's getTabTitle;
            // any other editor keeps the default title.
            tabs = new EditorWorkspacePanel() {
                        protected String getEditorTitle(IEditor editor) {
                            if (editor instanceof ElementFormEditor) {
                                return ((ElementFormEditor) editor)
                                        .getTabTitle();
                            }

                            return super.getEditorTitle(editor);
                        }
                    };
            tabs.setAddClosePopup(false);
            tabs.setFocusable(true);
            tabs.setUpdateProperties(false);
            tabs.setShowTabIcons(false);
            tabs.setTabPlacement("bottom");

            Container panel = null;

            //add tab for main page
            if (newContainer.getComponents().length > 0) {
                // Header in grid row 0 and the form panel in row 1, both stretched to the full
                // width.
                panel = new JPanel(new GridBagLayout());
                tabs.setBorder(BorderFactory.createLineBorder(Color.green));

                GridBagConstraints mpc = new GridBagConstraints();
                mpc.anchor = GridBagConstraints.NORTHEAST;
                mpc.gridx = 0;
                mpc.gridy = 0;
                mpc.weighty = 0;
                mpc.weightx = 1;
                mpc.fill = GridBagConstraints.HORIZONTAL;

                panel.add(prepareMainHeader(this), mpc);

                ++mpc.gridy;
                panel.add(newContainer, mpc);

                // The tab is keyed by this editor, so its title comes from this editor's
                // getTabTitle.
                tabs.add(this, panel);
            }

            //add tabs for children
            for (i = 0; i < childEditors.size(); i++) {
                container = ((IEditor) childEditors.get(i)).getContainer();

                // Children whose container holds nothing but nested empty panels get no tab.
                if (!containerIsEmpty(container)) {
                    panel = new JPanel(new GridBagLayout());

                    GridBagConstraints mpc = new GridBagConstraints();
                    mpc.anchor = GridBagConstraints.NORTHWEST;
                    mpc.gridx = 0;
                    mpc.gridy = 0;
                    mpc.weighty = 0;
                    mpc.weightx = 1;
                    mpc.fill = GridBagConstraints.HORIZONTAL;

                    // A child gets the full general-properties header only when it is the first
                    // child and the editor's own tab was not created; every other child tab gets a
                    // subheader.
                    if ((i == 0) && (tabs.getTabCount() == 0)) {
                        panel.add(prepareMainHeader((IEditor) childEditors
                                .get(i)), mpc);
                    }
                    else {
                        panel.add(prepareSubheader(), mpc);
                    }

                    ++mpc.gridy;
                    panel.add(container, mpc);

                    ++mpc.gridy;
                    mpc.weighty = 1;
                    mpc.fill = GridBagConstraints.BOTH;
                    // Filler in the last row takes all the extra height (weighty 1), which keeps
                    // the header and content at the top of the tab.
                    panel.add(new JPanel(), mpc);

                    tabs.add((IEditor) childEditors.get(i), panel);
                }
            }

            tabs.setSelectedIndex(0);
            // The tab panel replaces the box as the result, and the box itself becomes the first
            // tab's content.
            newContainer = tabs;
        }
        else {
            //add components only
            for (i = 0; i < childEditors.size(); i++) {
                // Without tabs, children's containers follow the form panel in the vertical box,
                // with no headers.
                newContainer.add(
                        ((IEditor) childEditors.get(i)).getContainer());
            }
        }

        newContainer.setFocusable(true);
        // The container is named after the editor's oid.
        newContainer.setName(this.oid);
        newContainer.validate();

        Color color = newContainer.getBackground();
        // Every component, the root included, whose background still equals the root's current
        // background is recoloured to PANEL_COLOR; explicitly coloured components keep their
        // colour.
        setFormBackground(newContainer.getBackground(), PANEL_COLOR,
                newContainer);

        // The built container is stored for later layout calls (see showHideAttachments), and the
        // working reference is cleared so the next call builds afresh.
        this.container = newContainer;

        newContainer = null;

        return (this.container);
    }

    /**
     *  Method containerIsEmpty.
     * @param container
     * @return
     */
    protected boolean containerIsEmpty(Component container) {
        //if it's not a panel or subclass: it's not empty
        if (!(container instanceof JPanel)) {
            // Any component that is not a JPanel, such as a label or a field, counts as content.
            return (false);
        }

        if (container instanceof Container) {
            //examine the components
            Component[] components = ((Container) container).getComponents();

            // Recursive: a panel is empty only if every descendant is an empty JPanel. A panel
            // holding a panel that holds a JLabel is not empty; a panel holding two bare JPanels
            // is.
            for (int i = 0; i < components.length; i++) {
                if (!containerIsEmpty(components[i])) {
                    return (false);
                }
            }
        }

        return (true);
    }

    /**
     *  Method addComponents.
     * @param container
     * @return
     */
    protected Container addComponents(Container container) {
        // With no form or no form component, the container comes back unchanged, and
        // prepareContainer then creates no tab for this editor.
        if ((form == null) || (form.getComponent() == null)) {
            return (container);
        }

        GridBagConstraints mpc = new GridBagConstraints();
        mpc.anchor = GridBagConstraints.NORTHWEST;
        mpc.gridheight = 1;
        mpc.gridwidth = 1;
        mpc.weightx = 1;
        mpc.weighty = 0;
        mpc.gridx = 0;
        mpc.gridy = 0;
        mpc.fill = GridBagConstraints.HORIZONTAL;

        JComponent child = null;
        JPanel formPanel = new JPanel();
        formPanel.setFocusable(true);
        formPanel.setLayout(new GridBagLayout());

        child = (JComponent) form.getComponent();

        // The form component sits in a one-cell grid-bag panel, anchored north-west and stretched
        // horizontally.
        formPanel.add(form.getComponent(), mpc);

        container.add((Component) formPanel);

        return (container);
    }

    /**
     *  Method prepareMainHeader.
     * @param editor
     * @return
     */
    protected Container prepareMainHeader(IEditor editor) {
        // Deliberately local: the form comes from the given editor, which may be a child, not from
        // this editor's field.
        IForm form = null;

        if (editor instanceof IFormEditor) {
            form = ((IFormEditor) editor).getForm();
        }

        final JPanel headerPanel = new JPanel();
        headerPanel.setLayout(new GridBagLayout());
        headerPanel.setBackground(PANEL_COLOR);

        //place utility comps (label, typename)
        GridBagConstraints mpc = new GridBagConstraints();
        // Grid layout: column 0 holds the labels, columns 1 and 2 the fields, and column 3 an icon
        // spanning rows 0 to 2; row 3 holds attachments and row 4 a spacer.
        mpc.gridx = 0;
        mpc.gridy = 0;
        mpc.weightx = 0;
        mpc.fill = GridBagConstraints.HORIZONTAL;
        mpc.anchor = GridBagConstraints.WEST;
        mpc.insets = new Insets(7, 1, 2, 1);

        JLabel label = new JLabel("Name:");
        headerPanel.add(label, mpc);

        mpc.gridx = 1;
        mpc.gridwidth = 2;
        mpc.weightx = 1;

        // Preferred size is reported as the minimum, so long text does not widen the grid column.
        JTextField field = new JTextField() {
                    protected boolean firstFocus = false;

                    public void setText(String text) {
                        super.setText(text);
                    }

                    public Dimension getPreferredSize() {
                        return (super.getMinimumSize());
                    }
                };
        // The field is named after the element property it shows; the header form created below
        // receives the whole panel.
        field.setName("com.ixleria.designer.platform.model.api.ModelElement.name");
        headerPanel.add(field, mpc);

        mpc.gridx = 3;
        mpc.gridwidth = 1;
        mpc.gridheight = 3;
        mpc.weightx = 0;
        mpc.weighty = 1;
        mpc.fill = GridBagConstraints.BOTH;
        mpc.anchor = GridBagConstraints.CENTER;
        mpc.insets = new Insets(7, 2, 2, 0);

        JPanel iconPanel = new JPanel(new GridBagLayout());

        // The icon cell is added only when the subject yields a header icon; iconLabel stays as
        // before otherwise.
        if (getHeaderIcon() != null) {
            iconLabel = new JLabel(getHeaderIcon());

            GridBagConstraints mpc2 = new GridBagConstraints();
            mpc2.weightx = 1;
            mpc2.weighty = 1;
            mpc2.fill = GridBagConstraints.BOTH;
            mpc2.insets = new Insets(0, 4, 0, 4);
            iconPanel.add(iconLabel, mpc2);
            iconPanel.setBackground(Color.white);
            iconPanel.setBorder(BorderFactory.createLineBorder(PANEL_COLOR
                    .darker()));

            headerPanel.add(iconPanel, mpc);
        }

        mpc.gridx = 0;
        mpc.gridy = 1;
        mpc.gridwidth = 1;
        mpc.gridheight = 1;
        mpc.weightx = 0;
        mpc.anchor = GridBagConstraints.WEST;
        mpc.insets = new Insets(2, 1, 2, 1);

        label = new JLabel("Location:");
        headerPanel.add(label, mpc);

        mpc.gridx = 1;
        mpc.weightx = 0;

        String name = getProject().getName();

        // A trailing extension is stripped only when a dot occurs past index 0: "Demo.proj"
        // becomes "Demo", "a.b.c" becomes "a.b", and ".hidden" is kept whole.
        if (name.indexOf(".") > 0) {
            name = name.substring(0, name.lastIndexOf("."));
        }

        projectLabel = new JLabel(name + " - ");
        projectLabel.setFont(UIManager.getFont("TitledBorder.font"));
        headerPanel.add(projectLabel, mpc);

        mpc.gridx = 2;
        mpc.weightx = 1;
        field = new JTextField() {
                    public Dimension getPreferredSize() {
                        return (super.getMinimumSize());
                    }
                };
        field.setName("com.ixleria.designer.platform.model.api.ModelElement.path");
        headerPanel.add(field, mpc);

        mpc.gridx = 0;
        mpc.gridy = 2;
        mpc.gridwidth = 1;
        mpc.weightx = 0;
        mpc.insets = new Insets(2, 1, 2, 1);

        label = new JLabel("Description:");
        headerPanel.add(label, mpc);

        mpc.gridx = 1;
        mpc.gridwidth = 2;
        mpc.weightx = 1;
        field = new JTextField() {
                    public Dimension getPreferredSize() {
                        return (super.getMinimumSize());
                    }
                };
        field.setName("com.ixleria.designer.platform.model.api.ModelElement.description");
        headerPanel.add(field, mpc);

        mpc.gridx = 0;
        mpc.gridy = 3;
        mpc.gridwidth = 1;
        mpc.weightx = 0;
        mpc.anchor = GridBagConstraints.WEST;
        mpc.insets = new Insets(2, 1, 2, 1);

        attachmentsLabel = new JLabel("Linked Resources:");
        headerPanel.add(attachmentsLabel, mpc);

        // The row starts hidden; showHideAttachments shows it once the attachment list has
        // entries.
        attachmentsLabel.setVisible(false);

        mpc.gridx = 1;
        mpc.gridwidth = 3;
        mpc.weightx = 1;
        mpc.insets = new Insets(2, 1, 2, 0);
        attachments = new JAttachmentPanel();
        // List changes reach updateAttachments through this editor's ListDataListener methods.
        attachments.addListDataListener(this);
        attachments.addMouseListener(new MouseAdapter() {
                    public void mouseClicked(MouseEvent e) {
                        // Only a double click opens the attachments dialog.
                        if (e.getClickCount() == 2) {
                            showAttachmentDialog();
                        }
                    }
                });
        attachments.setName("com.ixleria.designer.platform.model.api.ModelElement.attachments");
        attachments.setFocusable(true);
        headerPanel.add(attachments, mpc);

        attachments.setVisible(false);

        mpc.gridy = 4;
        mpc.gridx = 0;
        mpc.gridwidth = 1;
        mpc.gridheight = 1;
        mpc.fill = GridBagConstraints.NONE;
        mpc.weightx = 0;
        // An empty label with a 92-pixel left inset keeps the label column at least that wide.
        mpc.insets = new Insets(0, 92, 0, 0);
        headerPanel.add(new JLabel(""), mpc);

        //border it
        headerPanel.setBorder(new EdgeBorder("General Properties",
                0, 1, PANEL_COLOR.darker(),
                0, null, 0, null,
                0, null));

        // Outer wrapper that adds margins around the header and an edge line from EdgeBorder with
        // the darker panel colour.
        mainHeaderPanel = new JPanel(new GridBagLayout());
        mainHeaderPanel.setBackground(PANEL_COLOR);

        GridBagConstraints mc = new GridBagConstraints();
        mc.anchor = GridBagConstraints.NORTHWEST;
        mc.gridy = 0;
        mc.gridx = 0;
        mc.weightx = 1;
        mc.fill = GridBagConstraints.HORIZONTAL;
        mc.insets = new Insets(3, 7, 7, 6);
        mainHeaderPanel.add(headerPanel, mc);
        mainHeaderPanel.setBorder(new EdgeBorder(0, null,
                0, null, 1, PANEL_COLOR
                        .darker(), 0, null));

        // The manager found in the directory must be a FormManagerImpl for this cast to succeed;
        // the new form is built over the entity and this panel, then started.
        mainHeaderForm = ((FormManagerImpl) Lookup.get(
                "com.ixleria.designer.platform.form.api.IFormManager")).getForm(getEntity(), mainHeaderPanel,
                new ElementFormController());
        mainHeaderForm.startup();

        // The "attach" action is registered in the given editor's form and in this editor's form;
        // when the editor is this one, both are the same form.
        if (form != null) {
            final javax.swing.AbstractAction action = new AbstractAction() {
                        public void actionPerformed(ActionEvent e) {
                            showAttachmentDialog();
                        }
                    };

            form.getActionMap().put("attach", action);

            if (getForm() != null) {
                getForm().getActionMap().put("attach", action);
            }
        }

        return (mainHeaderPanel);
    }

    /**
     *  Method prepareSubheader.
     * @return
     */
    protected Container prepareSubheader() {
        // Compact header: the name label in the titled-border font, a filler, and the editor icon
        // at the right.
        JPanel subheaderPanel = new JPanel();
        subheaderPanel.setLayout(new GridBagLayout());

        //place utility comps (label, typename)
        GridBagConstraints mpc = new GridBagConstraints();
        mpc.gridx = 0;
        mpc.gridy = 0;
        mpc.weightx = 0;
        mpc.anchor = GridBagConstraints.WEST;
        mpc.fill = GridBagConstraints.HORIZONTAL;
        mpc.insets = new Insets(3, 7, 3, 4);

        JLabel label = new JLabel() {
                    public void setText(String text) {
                        super.setText(text);
                    }
                };
        label.setFont(UIManager.getFont("TitledBorder.font"));
        label.setName("com.ixleria.designer.platform.model.api.ModelElement.name");
        subheaderPanel.add(label, mpc);

        label = new JLabel() {
                    public void setText(String text) {
                        super.setText(text);
                    }
                };
        mpc.gridx = 1;
        mpc.weightx = 0;
        mpc.fill = GridBagConstraints.HORIZONTAL;
        mpc.weightx = 1;
        // The filler takes all the extra width (weightx 1), pushing the icon to the east edge.
        subheaderPanel.add(new JPanel(), mpc);

        mpc.gridx = 2;
        mpc.anchor = GridBagConstraints.EAST;
        mpc.fill = GridBagConstraints.NONE;
        subheaderPanel.add(new JLabel(getIcon()), mpc);

        //border it
        subheaderPanel.setBorder(new EdgeBorder(0, null,
                0, null, 1, PANEL_COLOR
                        .darker(), 0, null));

        // Each subheader gets its own form over the entity, and it is kept in subheaderForms so
        // shutdown can stop it.
        IForm subForm = ((FormManagerImpl) Lookup.get(
                "com.ixleria.designer.platform.form.api.IFormManager")).getForm(getEntity(), subheaderPanel,
                new ElementFormController());

        if (subheaderForms == null) {
            this.subheaderForms = new ArrayList();
        }

        subheaderForms.add(subForm);
        subForm.startup();

        return (subheaderPanel);
    }

    /**
     *  Method setFormBackground.
     * @param src
     * @param dest
     * @param container
     */
    protected void setFormBackground(Color src, Color dest,
            Component container) {
        // Only an exact colour match is replaced. With src grey and dest blue, a grey child turns
        // blue and a white child stays white, but the white child's own children are still
        // visited.
        if (container.getBackground().equals(src)) {
            container.setBackground(dest);
        }

        if (container instanceof Container) {
            Component[] components = ((Container) container).getComponents();

            for (int i = 0; i < components.length; i++) {
                setFormBackground(src, dest, components[i]);
            }
        }
    }

    /**
     *  Method showAttachmentDialog.
     */
    protected void showAttachmentDialog() {
        // The command runs with one parameter, "entity", bound to the subject; a CommandException
        // is logged, not rethrown.
        ICommandManager manager = (ICommandManager) Lookup.get("com.ixleria.core.command.api.ICommandManager");

        try {
            manager.execute("com.ixleria.designer.application.element.attachmentsDialog",
                new Params(new Object[] { "entity", subject }));
        }
        catch (CommandException ce) {
            ce.logException();
        }
    }

    /**
     *  Method setEditedObjects.
     * @param objects
     */
    public void setEditedObjects(Object objects) {
        super.setEditedObjects(objects);

        // The form is created only on the first call; later calls update the edited objects but
        // keep the existing form.
        if (form == null) {
            if (getViewTypeId() != null) {
                // A typed form is built from the form manager with the first reflective bean of
                // the subject as its only argument, then started.
                form = formManager.getForm(getViewTypeId(),
                        new Object[] { getSubjectModel() });
                form.startup();
            }
            else {
                // Without a view type id, a BaseForm is used whose model list holds the objects
                // argument as a single entry, even when that argument is itself a list.
                form = new BaseForm();

                List models = new ArrayList();
                models.add(objects);

                form.setModels(models);
            }
        }
    }

    /**
     *  Method getSubjectModel.
     * @return
     */
    protected IReflectiveBean getSubjectModel() {
        // A bean subject is returned as is; an array or collection yields its first
        // IReflectiveBean, for example ["x", bean] gives bean; anything else gives null.
        if (this.subject instanceof IReflectiveBean) {
            return ((IReflectiveBean) this.subject);
        }
        else {
            List handleChanges = null;

            if (this.subject instanceof Object[]) {
                handleChanges = Arrays.asList((Object[]) this.subject);
            }
            else if (this.subject instanceof Collection) {
                handleChanges = new ArrayList();
                ((ArrayList) handleChanges).addAll((Collection) this.subject);
            }

            if (handleChanges != null) {
                for (int i = 0; i < handleChanges.size(); i++) {
                    if (handleChanges.get(i) instanceof IReflectiveBean) {
                        return (IReflectiveBean) handleChanges.get(i);
                    }
                }
            }

            return (null);
        }
    }

    /**
     *  Refreshes the header icon when the resource key changes.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);

        // Only a resource-key change triggers the update, and only if the header built an icon
        // label; a null icon leaves the old one in place.
        if (ModelElement.RESOURCE_KEY.equals(evt.getPropertyName())
                && (iconLabel != null)) {
            Icon icon = getHeaderIcon();

            if (icon != null) {
                iconLabel.setIcon(icon);
            }
        }
    }

    /**
     *  Method contentsChanged.
     * @param e
     */
    public void contentsChanged(ListDataEvent e) {
        // Each of the three list events runs the same full resynchronisation, so the kind of
        // change does not matter.
        updateAttachments();
    }

    /**
     *  Method intervalAdded.
     * @param e
     */
    public void intervalAdded(ListDataEvent e) {
        updateAttachments();
    }

    /**
     *  Method intervalRemoved.
     * @param e
     */
    public void intervalRemoved(ListDataEvent e) {
        updateAttachments();
    }

    /**
     *  Pulls the list of attachments from the AttachmentPanel and puts into
     *  the Entity.
     */
    protected void updateAttachments() {
        // Visibility is updated first, so the row is hidden or shown even when the method returns
        // early below.
        showHideAttachments();

        if (attachments == null) {
            return;
        }

        ListModel model = attachments.getModel();

        if (model == null) {
            return;
        }

        IModelEntity entity = getEntity();

        // The entity's current list, or a new list if it has none, is cleared and refilled from
        // the panel model in order; a copy of it is then set as the property value.
        List atts = (List) entity.getProperty(ModelElement.TYPE_ID
                + ".attachments");

        if (atts == null) {
            atts = new ArrayList();
        }

        atts.clear();

        for (int i = 0; i < model.getSize(); i++) {
            atts.add(model.getElementAt(i));
        }

        List atLoc = new ArrayList(atts);

        entity.setProperty(ModelElement.TYPE_ID
                + ".attachments", atLoc);
    }

    /**
     *  Method showHideAttachments.
     */
    protected void showHideAttachments() {
        // The row is visible only when the panel exists and its model has at least one entry; a
        // missing or empty model hides both the label and the panel.
        if ((attachments == null) || (attachments.getModel() == null)
                || (attachments.getModel().getSize() == 0)) {
            if (attachments != null) {
                attachments.setVisible(false);
            }

            if (attachmentsLabel != null) {
                attachmentsLabel.setVisible(false);
            }
        }
        else {
            if (attachments != null) {
                attachments.setVisible(true);
            }

            if (attachmentsLabel != null) {
                attachmentsLabel.setVisible(true);
            }
        }

        // The header and the outer container are both laid out again, so showing or hiding the row
        // resizes them. While the header form starts, the header has no parent yet.
        if (mainHeaderPanel != null) {
            // The header and the outer container are both laid out again, so showing or hiding the
            // row resizes them.
            mainHeaderPanel.doLayout();
            mainHeaderPanel.validate();
            mainHeaderPanel.repaint();
            if (mainHeaderPanel.getParent() != null) {
                mainHeaderPanel.getParent().doLayout();
            }
        }

        if (container != null) {
            container.validate();
            container.doLayout();
            container.repaint(0L);
        }
    }

    /**
     *  Returns the first IModelEntity in the list of edited objects.
     * @return
     */
    protected IModelEntity getEntity() {
        Object model = this.subject;

        // A List subject must be non-empty; only its first element is considered.
        if (this.subject instanceof List) {
            model = ((List) this.subject).get(0);
        }

        if (model instanceof IModelEntity) {
            return ((IModelEntity) model);
        }

        return (null);
    }

    /**
     *  Return the name of the type of the current model (if it's an
     *  IModelEntity, or "null" otherwise).
     * @return
     */
    protected String getTypeName() {
        Object model = this.subject;

        if (this.subject instanceof List) {
            model = ((List) this.subject).get(0);
        }

        // The type name is the resource string found under the entity's type id with the ".name"
        // suffix; a subject that is not an entity gives the four-letter text "null".
        if (model instanceof IModelEntity) {
            IResourceManager manager = (IResourceManager) Lookup.get(
                    "com.ixleria.core.resource.api.IResourceManager");

            String key = manager.lookupKey(((IModelEntity) model).getTypeId(),
                    ".name");

            return (manager.getString(key, new Object[0]));
        }

        return ("null");
    }

    /**
     *  Method getProject.
     * @return
     */
    protected IProject getProject() {
        Object model = this.subject;

        if (this.subject instanceof List) {
            model = ((List) this.subject).get(0);
        }

        // Null when the subject, or the first element of a List subject, is not an IModelEntity.
        if (model instanceof IModelEntity) {
            return (((IModelEntity) model).getProject());
        }

        return (null);
    }

    /**
     *  Method getHeaderIcon.
     * @return
     */
    public Icon getHeaderIcon() {
        Object model = this.subject;

        if (this.subject instanceof List) {
            model = ((List) this.subject).get(0);
        }

        if (model instanceof IModelEntity) {
            String resKey = null;

            // ModelElements use their own resource key with ".icon.diagram"; other entities use
            // their type id with ".icon.stencil".
            if ((model instanceof ModelElement)) {
                resKey = ((ModelElement) model).getResourceKey();

                resKey = ((IResourceManager) Lookup.get(
                        "com.ixleria.core.resource.api.IResourceManager")).lookupKey(resKey,
                        ".icon.diagram");
            }
            else {
                resKey = ((IResourceManager) Lookup.get(
                        "com.ixleria.core.resource.api.IResourceManager")).lookupKey(((
                                        IModelEntity) model).getTypeId(),
                        ".icon.stencil");
            }

            IResourceManager resManager = (IResourceManager) Lookup.get(
                        "com.ixleria.core.resource.api.IResourceManager");
            // The model is passed with the key, so the icon lookup can depend on the instance.
            Icon icon = resManager.getIcon(resKey, model);

            return (icon);
        }
        else {
            return (null);
        }
    }

    /**
     *  Method isShowHeader.
     * @return
     */
    public boolean isShowHeader() {
        return showHeader;
    }

    /**
     *  Method setShowHeader.
     * @param showHeader
     */
    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    /**
     *  Method toString.
     * @return
     */
    public String toString() {
        // Builds a boxed, multi-line dump with lines ended by "\r\n".
        StringBuffer s = new StringBuffer("");
        s.append("\r\n+-----------------------------");
        s.append("\r\n|ElementFormEditor: " + this.getClass().getName());
        s.append("\r\n|  oid            = " + this.oid);
        s.append("\r\n|  typeId         = " + this.typeId);
        s.append("\r\n|  subject        = " + this.subject);
        s.append("\r\n|");
        s.append(this.form);
        if ((this.childEditors != null) && (this.childEditors.size() > 0)) {
            s.append("\r\n|  childEditors:");
            for (int i = 0; i < childEditors.size(); i++) {
                s.append("|\r\n|     child[" + i + "]\r\n");
                // Each child's dump is re-indented by replacing every line break with a break plus
                // "|       ", so nested editors line up inside this box.
                s.append(StringUtils.replaceAll(childEditors.get(i).toString(),
                        "\r\n", "\r\n|       "));
                s.append("\r\n|");
            }
        }
        s.append("\r\n+-----------------------------");

        return (s.toString());
    }
}
