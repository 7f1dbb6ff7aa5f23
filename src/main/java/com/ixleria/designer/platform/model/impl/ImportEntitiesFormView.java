package com.ixleria.designer.platform.model.impl;

import com.ixleria.designer.platform.form.api.BaseFormView;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTree;

/**
 * View of the import conflicts dialog over an ImportEntitiesModel: the overview of the sorted
 * entities, the import options bound by name to the model's option properties, and the buttons
 * whose action commands run the model's importEntities and cancle.
 */
public class ImportEntitiesFormView extends BaseFormView {

	protected void prepareRootComponent() {
		JPanel options = new JPanel(new GridLayout(0, 1));
		ButtonGroup group = new ButtonGroup();
		JRadioButton importNew = new JRadioButton("Import new elements only");
		importNew.setName("importNewEntitiesOption");
		JRadioButton importAll = new JRadioButton("Import all elements");
		importAll.setName("importAllEntitiesOption");
		group.add(importNew);
		group.add(importAll);
		JCheckBox dontOverwrite = new JCheckBox("Do not overwrite newer elements");
		dontOverwrite.setName("dontOverwriteNewerOption");
		options.add(importNew);
		options.add(importAll);
		options.add(dontOverwrite);

		JPanel buttons = new JPanel();
		JButton importButton = new JButton("Import");
		importButton.setName("importEntities");
		importButton.setActionCommand("importEntities");
		JButton cancel = new JButton("Cancel");
		cancel.setName("cancel");
		cancel.setActionCommand("cancle");
		buttons.add(importButton);
		buttons.add(cancel);

		JTree overview = new JTree();
		overview.setName("overviewTree");
		overview.setRootVisible(false);

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JScrollPane(overview), BorderLayout.CENTER);
		panel.add(options, BorderLayout.NORTH);
		panel.add(buttons, BorderLayout.SOUTH);
		rootComponent = panel;
	}
}
