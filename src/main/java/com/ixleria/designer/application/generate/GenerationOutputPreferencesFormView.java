package com.ixleria.designer.application.generate;

import com.ixleria.designer.platform.form.api.BaseFormView;

import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * View of GenerationOutputPreferencesFormController: the output and backup location fields, named
 * by the generator preference properties, and the buttons whose action commands run the
 * controller's directory choosers.
 */
public class GenerationOutputPreferencesFormView extends BaseFormView {

  protected void prepareRootComponent() {
    JPanel panel = new JPanel(new GridLayout(0, 3, 4, 2));
    add(panel, "Output location:", "outputLocation", "handleSetOutputLocation");
    add(panel, "Backup location:", "backupLocation", "handleSetBackupLocation");
    rootComponent = panel;
  }

  protected void add(JPanel panel, String label, String property, String action) {
    JTextField field = new JTextField();
    field.setName(property);
    JButton button = new JButton("...");
    button.setName(action);
    button.setActionCommand(action);
    panel.add(new JLabel(label));
    panel.add(field);
    panel.add(button);
  }
}
