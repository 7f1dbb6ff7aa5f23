package com.ixleria.designer.platform.diagram.api.print;

import com.ixleria.core.command.api.ICommandManager;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.mpc.Params;
import com.ixleria.core.resource.api.IResourceManager;
import com.ixleria.designer.platform.diagram.api.DiagramElement;
import com.ixleria.designer.platform.diagram.api.IDiagramManager;
import com.ixleria.workspace.window.api.IWindowManager;
import com.ixleria.workspace.window.api.WorkspaceDialog;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.print.PrinterJob;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

/**
 * A dialog to define options related to printing and print previewing on the
 * diagram.
 */
public class PrintSetupWorkspaceDialog extends WorkspaceDialog {
    //
    // Private Attributes
    //
    private static final String HORIZONTAL_ALIGNMENT_KEY = "horizontal_alignment";
    private static final String VERTICAL_ALIGNMENT_KEY = "vertical_alignment";

    /** The button group that holds all of the position toggle buttons. */
    private ButtonGroup positionGroup = null;

    /**
     * An array of buttons that specifies how the page contents are aligned on
     * the page.
     */
    private JToggleButton[][] positionButtons = null;

    /** The 'adjust' to radio button */
    private JRadioButton adjustToRadio = null;

    /** The text field that specifies the percentage to scale the page. */
    private JTextField scalePercentField = null;

    /** The 'fit' to radio button */
    private JRadioButton fitToRadio = null;

    /** The text field that specifies the pages wide to scale the page. */
    private JTextField horizontalPagesField = null;

    /** The text field that specifies the pages tall to scale the page. */
    private JTextField verticalPagesField = null;

    /** The text field that specifies the left header. */
    private JTextField leftHeaderField = null;

    /** The text field that specifies the center header. */
    private JTextField centerHeaderField = null;

    /** The text field that specifies the right header. */
    private JTextField rightHeaderField = null;

    /** The text field that specifies the left footer. */
    private JTextField leftFooterField = null;

    /** The text field that specifies the center footer. */
    private JTextField centerFooterField = null;

    /** The text field that specifies the right footer. */
    private JTextField rightFooterField = null;

    /** The print options for this dialog. */
    private PrintOptions printOptions = null;

    /** The main content panel for this dialog */
    private JPanel contentPanel = null;

    //
    // Public methods
    //

    /**
     * Creates a new <code>PrintSetupWorkspaceDialog</code>.
     * 
     * @param owner
     *            The frame that owns this dialog
     * @param title
     *            The title of this dialog
     * @param modal
     *            The flag that specifies that this dialog is modal.
     * @param options
     *            The print options.
     */
    public PrintSetupWorkspaceDialog(Frame owner, String title, boolean modal,
            PrintOptions options) {
        super(owner, title, modal);
        // The options must be assigned before initializePanel runs, because createButtonPanel
        // captures them and setOptions reads them while the panel is built.
        this.printOptions = options;
        initializePanel();
    }

    /**
     * Starts up the dialog.
     */
    public boolean startup() {
        // Adds nothing to the superclass startup; its result is passed through unchanged.
        boolean flag = super.startup();
        return flag;
    }

    /**
     * Answer the print options associated with this dialog.
     * 
     * @return The print options.
     */
    public PrintOptions getPrintOptions() {
        return printOptions;
    }

    /**
     * Answer the main content panel of this dialog.
     */
    public JComponent getPanel() {
        return contentPanel;
    }// getPanel

    /**
     * Ignored; user input is always allowed.
     */
    public void allowUserInput(boolean val) {
        // do nothing
    }

    /**
     * Answer whether user input is allowed.
     */
    public boolean allowUserInput() {
        // Always true, which matches the setter ignoring its argument.
        return true;
    }

    //
    // Protected methods
    //

    /**
     * Create all of the controls for this dialog.
     */
    protected void initializePanel() {
        // main panel
        contentPanel = new JPanel();
        contentPanel.setLayout(new GridBagLayout());

        // Grid: size at (0,0), position at (1,0), the command buttons at (2,0) spanning two rows,
        // header at (0,1), footer at (1,1), and OK/Cancel on row 2 across all columns.
        GridBagConstraints gc = new GridBagConstraints();
        gc.insets = new Insets(0, 0, 0, 0);
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.BOTH;

        // setup size panel
        JPanel sizePanel = createSizePanel();
        gc.gridx = 0;
        gc.gridy = 0;
        contentPanel.add(sizePanel, gc);

        JPanel positionPanel = createPositionPanel();
        gc.gridx++;
        contentPanel.add(positionPanel, gc);

        JPanel buttonPanel = createButtonPanel();
        gc.gridx++;
        // The command button column spans both the size/position row and the header/footer row;
        // the height is reset so later panels take a single row.
        gc.gridheight = 2;
        contentPanel.add(buttonPanel, gc);
        gc.gridheight = 1;

        JPanel headerPanel = createHeaderPanel();
        gc.gridx = 0;
        gc.gridy++;
        contentPanel.add(headerPanel, gc);

        JPanel footerPanel = createFooterPanel();
        gc.gridx++;
        contentPanel.add(footerPanel, gc);

        JPanel acceptCancelPanel = createActonButtonPanel();
        gc.gridy++;
        gc.gridx = 0;
        // REMAINDER stretches the OK/Cancel row across every column used above.
        gc.gridwidth = GridBagConstraints.REMAINDER;
        contentPanel.add(acceptCancelPanel, gc);

        // Must run after every create* call, since it writes into fields and buttons those methods
        // create. Selecting a radio here fires its item listener, which enables the matching
        // fields.
        setOptions(printOptions);

        getContentPane().add(contentPanel, BorderLayout.CENTER);
        pack();
    }

    /**
     * Create the panel containing the ok and cancel buttons for this dialog.
     * 
     * @return The button panel.
     */
    protected JPanel createActonButtonPanel() {
        JPanel outPanel = new JPanel();
        JPanel buttonPanel = new JPanel();
        GridBagConstraints gb = new GridBagConstraints();

        // setup the buttons
        buttonPanel.setLayout(new GridBagLayout());
        // add buttons
        gb.gridx = 0;
        gb.gridy = 0;
        gb.weightx = 1.0;
        gb.weighty = 1.0;
        gb.fill = GridBagConstraints.NONE;
        gb.anchor = GridBagConstraints.EAST;
        gb.insets = new Insets(20, 2, 20, 2);
        JButton okButton = new JButton("OK");
        // Inside the anonymous listeners 'this' is the listener, so the dialog itself is captured
        // here for disposeDialog.
        final PrintSetupWorkspaceDialog dialog = this;
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // store the dialog values into the print options
                PrintSetupWorkspaceDialog.this.saveOptions(printOptions);
                // The values were saved while the fields still existed; the dialog is then hidden
                // and handed back to the window manager for disposal.
                PrintSetupWorkspaceDialog.this.setVisible(false);
                IWindowManager wm = (IWindowManager) Lookup.get(IWindowManager.class.getName());
                wm.disposeDialog(dialog);
            }// actionPerformed
        });

        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // close without saving
                PrintSetupWorkspaceDialog.this.setVisible(false);

                IWindowManager wm = (IWindowManager) Lookup.get(IWindowManager.class.getName());
                wm.disposeDialog(dialog);
            }// actionPerformed
        });

        buttonPanel.add(okButton, gb);
        gb.gridx = 1;
        buttonPanel.add(cancelButton, gb);

        outPanel.add(buttonPanel, BorderLayout.CENTER);
        return outPanel;
    }// createActonButtonPanel

    /**
     * Set the options on the print dialog from the specified print options.
     * 
     * @param options
     *            The print options.
     */
    protected void setOptions(PrintOptions options) {
        // size panel
        adjustToRadio.setSelected(options.scaleToPercentage());
        scalePercentField.setText(Integer.toString(options.getScalePercentage()));
        // The two radios share a ButtonGroup, so at most one stays selected. If both flags are
        // true, 'Fit to' wins because it is set last.
        fitToRadio.setSelected(options.fitToMultiplePages());
        horizontalPagesField.setText(Integer.toString(options.getNumHorizontalPages()));
        verticalPagesField.setText(Integer.toString(options.getNumVerticalPages()));
        // position panel
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // A button matches only when both its stored horizontal and vertical values equal
                // the options' values. The nine pairs are distinct, so at most one button matches.
                if (((Integer) positionButtons[row][col].getClientProperty(HORIZONTAL_ALIGNMENT_KEY)).intValue() == options.getHorizontalAlignment()
                        && ((Integer) positionButtons[row][col].getClientProperty(VERTICAL_ALIGNMENT_KEY)).intValue() == options.getVerticalAlignment()) {
                    positionButtons[row][col].setSelected(true);
                } else {
                    positionButtons[row][col].setSelected(false);
                }
            }
        }
        // header panel
        leftHeaderField.setText(options.getLeftHeader());
        centerHeaderField.setText(options.getCenterHeader());
        rightHeaderField.setText(options.getRightHeader());
        // footer panel
        leftFooterField.setText(options.getLeftFooter());
        centerFooterField.setText(options.getCenterFooter());
        rightFooterField.setText(options.getRightFooter());
    }

    /**
     * Save the options into the specified <code>PrintOptions</code>
     * 
     * @param options
     *            The print options.
     * @return The same options object.
     */
    protected PrintOptions saveOptions(PrintOptions options) {
        // size panel
        options.setScaleToPercentage(adjustToRadio.isSelected());
        // parseInt throws NumberFormatException on text that is not an integer. The input
        // verifiers on these fields are what hold them to integers of 1 or more.
        options.setScalePercentage(Integer.parseInt(scalePercentField.getText()));
        options.setFitToMultiplePages(fitToRadio.isSelected());
        options.setNumHorizontalPages(Integer.parseInt(horizontalPagesField.getText()));
        options.setNumVerticalPages(Integer.parseInt(verticalPagesField.getText()));
        // position panel
        boolean found = false;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                if (positionButtons[row][col].isSelected()) {
                    Integer vertAlign = (Integer) positionButtons[row][col].getClientProperty(VERTICAL_ALIGNMENT_KEY);
                    Integer horzAlign = (Integer) positionButtons[row][col].getClientProperty(HORIZONTAL_ALIGNMENT_KEY);
                    options.setAlignment(horzAlign, vertAlign);
                    found = true;
                    break;
                }
            }
            if (found) {
                break;
            }
        }
        // header panel
        options.setLeftHeader(leftHeaderField.getText());
        options.setCenterHeader(centerHeaderField.getText());
        options.setRightHeader(rightHeaderField.getText());
        // footer panel
        options.setLeftFooter(leftFooterField.getText());
        options.setCenterFooter(centerFooterField.getText());
        options.setRightFooter(rightFooterField.getText());

        return options;
    }

    /**
     * Create the size panel of this dialog.
     * 
     * @return The panel.
     */
    protected JPanel createSizePanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createTitledBorder("Size"));
        GridBagConstraints gc = new GridBagConstraints();
        gc.insets = new Insets(2, 3, 2, 3);
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.NONE;
        // The radio spans three columns so that it sits above the indent strut, the text field and
        // the label on the next row.
        gc.gridwidth = 3;
        gc.gridx = 0;
        gc.gridy = 0;
        // add the adjust to components
        ButtonGroup group = new ButtonGroup();
        adjustToRadio = new JRadioButton("Adjust to:");
        group.add(adjustToRadio);
        panel.add(adjustToRadio, gc);

        gc.gridwidth = 1;
        gc.gridy++;
        // A 10 pixel strut in column 0 indents the field under its radio.
        panel.add(Box.createHorizontalStrut(10), gc);

        gc.gridx++;
        scalePercentField = new JTextField("100", 3);
        // The field and its label start disabled and are only enabled by the radio's item listener
        // below.
        scalePercentField.setEnabled(false);
        panel.add(scalePercentField, gc);

        gc.gridx++; 
        final JLabel percentLabel = new JLabel("% normal size");
        percentLabel.setEnabled(false);
        panel.add(percentLabel, gc);

        // A final local is needed so the anonymous listener can reach the field.
        final JTextField percentField = scalePercentField;
        adjustToRadio.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent ie) {
                // Fires for both selection and deselection, so the field and label track the radio
                // either way. Deselection happens when the other radio in the group is chosen.
                if (ie.getSource() instanceof JRadioButton) {
                    boolean flag = ((JRadioButton) ie.getSource()).isSelected();
                    percentLabel.setEnabled(flag);
                    percentField.setEnabled(flag);
                }
            }
        });

        // add the fit components
        gc.gridwidth = 3;
        gc.gridx = 0;
        gc.gridy++;
        fitToRadio = new JRadioButton("Fit to:");
        group.add(fitToRadio);
        panel.add(fitToRadio, gc);

        gc.gridwidth = 1;
        gc.gridy++;
        panel.add(Box.createHorizontalStrut(10), gc);

        gc.gridx++;
        horizontalPagesField = new JTextField("1", 3);
        horizontalPagesField.setEnabled(false);
        panel.add(horizontalPagesField, gc);

        gc.gridx++;
        final JLabel wideLabel = new JLabel(" page(s) wide");
        wideLabel.setEnabled(false);
        panel.add(wideLabel, gc);

        // The 'tall' row has no radio of its own; it repeats the indent and lines up under the
        // 'wide' row.
        gc.gridx = 0;
        gc.gridy++;
        panel.add(Box.createHorizontalStrut(10), gc);

        gc.gridx++;
        verticalPagesField = new JTextField("1", 3);
        verticalPagesField.setEnabled(false);
        panel.add(verticalPagesField, gc);

        gc.gridx++;
        final JLabel tallLabel = new JLabel(" page(s) tall");
        tallLabel.setEnabled(false);
        panel.add(tallLabel, gc);

        final JTextField horizontalPages = horizontalPagesField;
        final JTextField verticalPages = verticalPagesField;
        fitToRadio.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent ie) {
                if (ie.getSource() instanceof JRadioButton) {
                    boolean flag = ((JRadioButton) ie.getSource()).isSelected();
                    wideLabel.setEnabled(flag);
                    horizontalPages.setEnabled(flag);
                    tallLabel.setEnabled(flag);
                    verticalPages.setEnabled(flag);
                }
            }
        });

        // Rejects anything that does not parse as an integer, as well as values below 1. For
        // example "abc" and "0" are refused and "25" passes. Components that are not text fields
        // are always accepted.
        scalePercentField.setInputVerifier(new InputVerifier() {
            public boolean verify(JComponent component) {
                if (component instanceof JTextField) {
                    String contents = ((JTextField) component).getText().trim();
                    // The starting value is never read; it is either replaced by the parse or the
                    // method returns false.
                    int percent = 100;
                    try {
                        percent = Integer.parseInt(contents);
                    } catch (NumberFormatException ne) {
                        return false;
                    }
                    if (percent < 1) {
                        return false;
                    }
                }
                return true;
            }
        });

        horizontalPagesField.setInputVerifier(new InputVerifier() {
            public boolean verify(JComponent component) {
                if (component instanceof JTextField) {
                    String contents = ((JTextField) component).getText().trim();
                    int pages = 1;
                    try {
                        pages = Integer.parseInt(contents);
                    } catch (NumberFormatException ne) {
                        return false;
                    }
                    if (pages < 1) {
                        return false;
                    }
                }
                return true;
            }
        });

        verticalPagesField.setInputVerifier(new InputVerifier() {
            public boolean verify(JComponent component) {
                if (component instanceof JTextField) {
                    String contents = ((JTextField) component).getText().trim();
                    int pages = 1;
                    try {
                        pages = Integer.parseInt(contents);
                    } catch (NumberFormatException ne) {
                        return false;
                    }
                    if (pages < 1) {
                        return false;
                    }
                }
                return true;
            }
        });

        return panel;
    }

    /**
     * Create the header panel of this dialog.
     * 
     * @return The panel.
     */
    protected JPanel createHeaderPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createTitledBorder("Header"));
        GridBagConstraints gc = new GridBagConstraints();
        gc.insets = new Insets(2, 3, 2, 3);
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.VERTICAL;
        gc.gridwidth = 1;
        gc.gridx = 0;
        gc.gridy = 0;

        panel.add(new JLabel("Left Header: "), gc);
        // Each label has its own row, and the field goes on the row beneath it with its variable
        // button in column 1.
        gc.gridy++;
        leftHeaderField = new JTextField(10);
        panel.add(leftHeaderField, gc);
        gc.gridx++;
        panel.add(createVariableButton(leftHeaderField), gc);

        gc.gridx = 0;
        gc.gridy++;
        panel.add(Box.createVerticalStrut(5), gc);
        gc.gridy++;
        panel.add(new JLabel("Center Header: "), gc);
        gc.gridy++;
        centerHeaderField = new JTextField(10);
        panel.add(centerHeaderField, gc);
        gc.gridx++;
        panel.add(createVariableButton(centerHeaderField), gc);

        gc.gridx = 0;
        gc.gridy++;
        panel.add(Box.createVerticalStrut(5), gc);
        gc.gridy++;
        panel.add(new JLabel("Right Header: "), gc);
        gc.gridy++;
        rightHeaderField = new JTextField(10);
        panel.add(rightHeaderField, gc);
        gc.gridx++;
        panel.add(createVariableButton(rightHeaderField), gc);

        return panel;
    }

    /**
     * Create the footer panel of this dialog.
     * 
     * @return The panel.
     */
    protected JPanel createFooterPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createTitledBorder("Footer"));
        GridBagConstraints gc = new GridBagConstraints();
        gc.insets = new Insets(2, 3, 2, 3);
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.VERTICAL;
        gc.gridwidth = 1;
        gc.gridx = 0;
        gc.gridy = 0;

        panel.add(new JLabel("Left Footer: "), gc);
        gc.gridy++;
        leftFooterField = new JTextField(10);
        panel.add(leftFooterField, gc);
        gc.gridx++;
        panel.add(createVariableButton(leftFooterField), gc);

        gc.gridx = 0;
        gc.gridy++;
        panel.add(Box.createVerticalStrut(5), gc);
        gc.gridy++;
        panel.add(new JLabel("Center Footer: "), gc);
        gc.gridy++;
        centerFooterField = new JTextField(10);
        panel.add(centerFooterField, gc);
        gc.gridx++;
        panel.add(createVariableButton(centerFooterField), gc);

        gc.gridx = 0;
        gc.gridy++;
        panel.add(Box.createVerticalStrut(5), gc);
        gc.gridy++;
        panel.add(new JLabel("Right Footer: "), gc);
        gc.gridy++;
        rightFooterField = new JTextField(10);
        panel.add(rightFooterField, gc);
        gc.gridx++;
        panel.add(createVariableButton(rightFooterField), gc);

        return panel;
    }

    /**
     * Create a button that invokes a list of system variables for the specified
     * text field.
     * 
     * @param field
     *            The header field that must have system variables inserted.
     * @return The button associated with the specified text field.
     */
    protected JButton createVariableButton(final JTextField field) {
        // The button shows only an icon, looked up by its resource key.
        final JButton button = new JButton(getIcon("print.setup.rightArrow.icon.button"));
        button.setMargin(new Insets(0, 0, 0, 0));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JPopupMenu menu = getPopup(field);
                // The popup opens at the button's right edge, level with its top.
                menu.show(button, button.getWidth(), 0);
            }
        });
        return button;
    }

    /**
     * Create a menu that has the system variables designators.
     * 
     * @return The menu.
     */
    protected JPopupMenu getPopup(final JTextField field) {
        // A new menu is built on every press. The JMenu only collects the items, and its popup is
        // what gets shown.
        JMenu menu = new JMenu();

        // add all of the menu items
        menu.add(createMenuItem("Project Name", "%p", field));
        menu.add(createMenuItem("Diagram Name", "%i", field));
        menu.add(createMenuItem("Current Page", "%n", field));
        menu.add(createMenuItem("Total Pages", "%m", field));
        menu.add(createMenuItem("Date", "%d", field));
        menu.add(createMenuItem("Time", "%t", field));

        return menu.getPopupMenu();
    }

    /**
     * Create a menu item with the specified display label and token. When the
     * menu item is pressed, the token is added into the text field.
     * 
     * @param display
     *            The menu item display label.
     * @param token
     *            The token that is returned when pressed.
     * @param field
     *            The text field to add the token into.
     * @return The menu item.
     */
    protected JMenuItem createMenuItem(String display, final String token,
            final JTextField field) {
        // The label shows the token as well, e.g. "Current Page  (%n)".
        JMenuItem item = new JMenuItem(display + "  (" + token + ")");
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String text = "";
                String current = field.getText();
                // If the field has no text, it is set to the empty string and the token is not
                // inserted.
                if (current != null) {
                    int pos = field.getCaretPosition();
                    // Inserts at the caret. With "Page  of " and the caret at 5, "%n" gives "Page
                    // %n of ".
                    text = current.substring(0, pos) + token + current.substring(pos);
                }
                field.setText(text);
            }
        });
        return item;
    }

    /**
     * Create the position panel for this dialog.
     * 
     * @return The position panel.
     */
    protected JPanel createPositionPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createTitledBorder("Position"));
        // first populate the button array
        createPositionButtons();

        GridBagConstraints gc = new GridBagConstraints();
        gc.insets = new Insets(2, 3, 2, 3);
        gc.fill = GridBagConstraints.NONE;
        gc.gridx = 0;
        gc.gridy = 0;

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // Buttons are placed in the same row/column layout as the array, which gives a 3x3
                // grid.
                panel.add(positionButtons[row][col], gc);
                gc.gridx++;
            }
            gc.gridx = 0;
            gc.gridy++;
        }
        return panel;
    }

    /**
     * Create all of the buttons in the position panel.
     */
    protected void createPositionButtons() {
        // The group and buttons belong to this dialog instance and are built only once for it.
        // Their selection is set through setOptions.
        if (positionGroup == null) {
            positionGroup = new ButtonGroup();
            // Each button stores a (horizontal, vertical) pair. Buttons in the same column share
            // the horizontal value (3, 4, 1) and buttons in the same row share the vertical value
            // (0, 4, 2). These pairs are what setOptions and saveOptions match against.
            positionButtons = new JToggleButton[3][3];
            // row 1
            positionButtons[0][0] = createPositionButton(positionGroup,
                    "diagram.print.align.icon.left_top", 3, 0);
            positionButtons[0][1] = createPositionButton(positionGroup,
                    "diagram.print.align.icon.center_top", 4, 0);
            positionButtons[0][2] = createPositionButton(positionGroup,
                    "diagram.print.align.icon.right_top", 1, 0);
            // row 2
            positionButtons[1][0] = createPositionButton(positionGroup,
                    "diagram.print.align.icon.left_center", 3, 4);
            positionButtons[1][1] = createPositionButton(positionGroup,
                    "diagram.print.align.icon.center_center", 4, 4);
            positionButtons[1][2] = createPositionButton(positionGroup,
                    "diagram.print.align.icon.right_center", 1, 4);
            // row 3
            positionButtons[2][0] = createPositionButton(positionGroup,
                    "diagram.print.align.icon.left_bottom", 3, 2);
            positionButtons[2][1] = createPositionButton(positionGroup,
                    "diagram.print.align.icon.center_bottom", 4, 2);
            positionButtons[2][2] = createPositionButton(positionGroup,
                    "diagram.print.align.icon.right_bottom", 1, 2);
        }
    }

    /**
     * Create a toggle button with the specified icon and align.
     * 
     * @param group
     *            The parent group of the toggle button.
     * @param iconKey
     *            The icon key.
     * @param halign
     *            The horizontal alignment of the button.
     * @param valign
     *            The vertical alignment of the button.
     * @return The toggle button.
     */
    protected JToggleButton createPositionButton(ButtonGroup group,
            String iconKey, int halign, int valign) {
        JToggleButton button = new JToggleButton(getIcon(iconKey));
        button.setMargin(new Insets(0, 0, 0, 0));
        // The values are stored as boxed Integers, and setOptions and saveOptions cast them back
        // to Integer.
        button.putClientProperty(HORIZONTAL_ALIGNMENT_KEY, new Integer(halign));
        button.putClientProperty(VERTICAL_ALIGNMENT_KEY, new Integer(valign));
        // The group makes the nine buttons mutually exclusive.
        group.add(button);
        return button;
    }

    /**
     * Create the button panel for the page setup and print preview commands.
     * 
     * @return The button panel.
     */
    protected JPanel createButtonPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.insets = new Insets(2, 3, 2, 3);
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.gridx = 0;
        gc.gridy = 0;

        panel.add(Box.createVerticalStrut(3), gc);
        gc.gridy++;
        final PrintOptions options = printOptions;
        JButton pageSetupButton = new JButton("Page Setup");
        panel.add(pageSetupButton, gc);
        pageSetupButton.addActionListener(new ActionListener() {
            private PrinterJob printerJob = null;
            public void actionPerformed(ActionEvent ae) {
                // The printer job is created the first time the button is pressed and reused by
                // later presses on the same button.
                if (printerJob == null) {
                    printerJob = PrinterJob.getPrinterJob();
                }
                // The page format goes straight into the options, not through saveOptions, so it
                // is kept even if the dialog is then cancelled. PrinterJob.pageDialog returns the
                // format it was given when the user cancels the page dialog.
                options.setPageFormat(printerJob.pageDialog(options.getPageFormat()));
            }
        });

        gc.gridy++;
        JButton previewButton = new JButton("Print Preview");
        // The current diagram is read once when the panel is built. With no current diagram, the
        // preview button stays disabled.
        DiagramElement currentElement = getCurrentDiagramElement();
        previewButton.setEnabled(currentElement != null);
        panel.add(previewButton, gc);
        final DiagramElement currentDiagramElement = currentElement;
        previewButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                ICommandManager cm = (ICommandManager) Lookup.get(ICommandManager.class.getName());
                CmdPrintPreview cmd = new CmdPrintPreview();
                Params params = new Params();
                // saveOptions writes the dialog's values into the same options object this dialog
                // edits, so the preview reflects the current fields. Those values stay in the
                // options even if Cancel is pressed afterwards.
                params.put("printOptions", saveOptions(options));
                params.put("diagram", currentDiagramElement);
                try {
                    // run the preview
                    cm.execute(cmd, params);
                } catch (Exception e) {
                    // tell the user the preview could not be shown
                    JOptionPane.showMessageDialog(PrintSetupWorkspaceDialog.this,
                            String.valueOf(e.getMessage()), "Print Preview",
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        // The last strut takes all the extra vertical space (weighty 1), which keeps the two
        // buttons at the top of the column.
        gc.fill = GridBagConstraints.VERTICAL;
        gc.weighty = 1;
        gc.gridy++;
        panel.add(Box.createVerticalStrut(1), gc);

        return panel;
    }

    /**
     * Answer the current diagram element that was active.
     * 
     * @return The current diagram element, if no current diagram then null.
     */
    protected DiagramElement getCurrentDiagramElement() {
        IDiagramManager dm = (IDiagramManager) Lookup.get(IDiagramManager.class.getName());
        // Returns null when no diagram is current; createButtonPanel relies on that to disable the
        // preview.
        return dm.getCurrentDiagramElement();
    }

    /**
     * Answer the window manager.
     * 
     * @return The window manager for opening windows.
     */
    protected IWindowManager getWindowManger() {
        return (IWindowManager) Lookup.get(IWindowManager.class.getName());
    }

    /**
     * Answer the resource defined by the parameter.
     * 
     * @param resource
     *            The name of the resource.
     * @return the String associated with the resource.
     */
    protected String getResource(String resource) {
        IResourceManager rm = (IResourceManager) Lookup.get(IResourceManager.class.getName());
        // The object registered under IDiagramManager is passed as the only argument when the
        // string is resolved.
        String result = rm.getString(resource,
                new Object[] { Lookup.get(IDiagramManager.class.getName()) });
        return result;
    }

    /**
     * Answer the Icon defined by resource.
     * 
     * @param resource
     *            the name of the resource.
     * @return the Icon associated with that resource.
     */
    protected Icon getIcon(String resource) {
        IResourceManager rm = (IResourceManager) Lookup.get(IResourceManager.class.getName());
        // The icon is resolved against the object registered under IDiagramManager, just as
        // getResource does for strings.
        Icon result = rm.getIcon(resource,
                Lookup.get(IDiagramManager.class.getName()));
        return result;
    }

    //
    // Inner Classes
    //

    class ScalingOption {
        String name = null;

        int value = -1;

        public ScalingOption(String n, int v) {
            name = n;
            value = v;
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns the name, so any component that shows this option displays that text.
         */
        public String toString() {
            return name;
        }
    }

}
