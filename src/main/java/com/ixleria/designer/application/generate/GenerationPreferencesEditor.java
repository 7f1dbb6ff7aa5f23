/*
 * Edits generation preferences per generator type inside the preferences editor. prepareContainer
 * builds a combo of generator types, sorted by their resource display names, above a child panel.
 * Choosing a type calls showEditor, which asks the editor manager for a form editor over that
 * type's preferences bean and swaps it into the child panel. Beans are cached in beanByType and
 * editors in the editors list across selections. shutdown disposes those editors, saves each
 * bean's properties under its type id, then saves all project generation preferences.
 * prepareContainer must run before showEditor, which uses the panels it creates.
 */
package com.ixleria.designer.application.generate;

import com.ixleria.beans.IReflectiveBean;
import com.ixleria.beans.ReflectiveBean;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.resource.api.IResourceManager;
import com.ixleria.designer.platform.editor.api.DefaultEditor;
import com.ixleria.designer.platform.editor.api.IEditor;
import com.ixleria.designer.platform.editor.api.IEditorManager;
import com.ixleria.designer.platform.generate.api.GenerationPreferences;
import com.ixleria.designer.platform.generate.api.GeneratorType;
import com.ixleria.designer.platform.generate.api.IGenerationManager;
import com.ixleria.ui.components.XComboBoxModel;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.IProjectManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class GenerationPreferencesEditor extends DefaultEditor {
  protected JPanel                       	childEditorPanel 								= null;
  /**
   * Services are resolved through Lookup once, when the editor is constructed.
   */
  IResourceManager  						resourceManager                 = (IResourceManager)Lookup.get(IResourceManager.class.getName());
  IGenerationManager 						generationManager                = (IGenerationManager)Lookup.get(IGenerationManager.class.getName());
  IEditorManager 								editorManager                = (IEditorManager)Lookup.get(IEditorManager.class.getName());
  IProjectManager                projectManager                  = (IProjectManager)Lookup.get(IProjectManager.class.getName());
  /**
   * Base editor type id handed to the editor manager; it must be set before prepareContainer,
   * because the first showEditor call builds its lookup key from it.
   */
  protected String								generationPreferencedFormEditorTypeId  	= null;
  /**
   * One preferences bean per GeneratorType, reused when the combo returns to a type, so unsaved
   * edits survive switching until shutdown saves them.
   */
  Map                            beanByType           = new HashMap();
  IProject											 				project  														= null;
  /**
   * Child editors shown so far, without duplicates; disposed and cleared on shutdown.
   */
  List																			editors													= new ArrayList();
  XComboBoxModel															generatorTypeModel							= null;

  public boolean startup() {
    if(super.startup()) {
      return true;
    } else {
      return false;
    }
  }

  
  /**
   * Only a successful super.shutdown triggers disposal and saving; the per-type saves run before
   * the project-wide save.
   */
  public boolean shutdown() {
    if (super.shutdown()) {
      for(int i = 0; i < editors.size(); i++) {
        editorManager.dispose((IEditor)editors.get(i));
      }
      IReflectiveBean model = null;
      for(Iterator iter = beanByType.keySet().iterator(); iter.hasNext();) {
        GeneratorType  generatorType   = (GeneratorType)iter.next();
        model = (IReflectiveBean)beanByType.get(generatorType);
        GenerationPreferences.saveGeneratorPreferences(generatorType.getTypeId(), model.getProperties());
      }
      // Clearing both caches makes a later showEditor reload beans from GenerationPreferences and
      // register editors again.
      beanByType.clear();
      editors.clear();
      GenerationPreferences.saveAllProjectGenerationPreferences();
      return true;
    }

    return false;
  }

  /**
   * Only the exact preferences editor id matches; null or any other input yields false.
   */
  public boolean isApplicableFor(Object input) {
    if("com.ixleria.designer.application.preferences.editor".equals(input)) {
      return true;
    } else {
      return false;
    }
  }

  // Overridden to do nothing since this maintains it's own list of editors
  public void addChildEditor(IEditor editor) {
  }


  /**
   * Shows each GeneratorType by its "<typeId>.name" resource string instead of the object itself.
   */
  class GeneratorTypeRenderer extends DefaultListCellRenderer 
  {
    public GeneratorTypeRenderer() 
    {
      // Colours are read from UIManager once, when the renderer is created.
      setBackground(UIManager.getColor("List.textBackground"));
      setForeground(UIManager.getColor("List.textForeground"));
    }

    public Component getListCellRendererComponent(
                             JList   list, 
                             Object  value, 
                             int     index, 
                             boolean isSelected, 
                             boolean cellHasFocus) 
    {
      GeneratorType  generatorType = (GeneratorType)value;

      return super.getListCellRendererComponent(
                     list, 
                     resourceManager.getString(generatorType.getTypeId()+".name", new Object[0]), 
                     index, 
                     isSelected, 
                     cellHasFocus
                   );
    }
  }
  
  protected Container prepareContainer() {
    childEditorPanel = new JPanel( new GridBagLayout() );
    
    // Sort the generators alphabetically by display name
    List generatorTypes = generationManager.getGeneratorTypes();
    // Sorts the manager's list in place; String.compareTo is case-sensitive, so "Zeta" sorts
    // before "alpha".
    Collections.sort(generatorTypes, new Comparator() {
      public int compare(Object o1, Object o2) {
        return resourceManager.getString(((GeneratorType)o1).getTypeId()+".name", new Object[0]).compareTo(resourceManager.getString(((GeneratorType)o2).getTypeId()+".name", new Object[0]));
      }
    });  
    
    generatorTypeModel = new XComboBoxModel(generatorTypes);
    final JComboBox generatorTypeCombo = new JComboBox(generatorTypeModel);
    generatorTypeCombo.setBackground(Color.white);
    generatorTypeCombo.addItemListener(
        new ItemListener() 
        {
          public void itemStateChanged(ItemEvent event) 
          {
            // DESELECTED events are ignored, so each change of selection shows exactly one editor.
            if(event.getStateChange() == ItemEvent.SELECTED) 
            {
              showEditor((GeneratorType)generatorTypeCombo.getSelectedItem());
            }
          }
        }
      );
    generatorTypeCombo.setRenderer(new GeneratorTypeRenderer());

    container    = new JPanel();
    container.setLayout( new GridBagLayout() );

    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridx  = 0;
    constraints.gridy  = 0;
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.fill   = GridBagConstraints.NONE;
    // Row 0 holds the combo at its natural size, with a 5-pixel gap below it.
    constraints.insets = new Insets(0,0,5,0);
    
    container.add(generatorTypeCombo, constraints);
    
    constraints.gridy++;
    // Row 1 takes all extra space, so the child editor grows with the container.
    constraints.fill = GridBagConstraints.BOTH;
    constraints.weightx = 1;
    constraints.weighty = 1;
    constraints.insets = new Insets(0,0,0,0);
    childEditorPanel.setBorder(BorderFactory.createLineBorder(childEditorPanel.getBackground().darker()));
    container.add(childEditorPanel, constraints);

    // Shows the first type in sorted order so the panel is never empty after preparation.
    showEditor((GeneratorType)generatorTypeModel.getElementAt(0));
    
    return container;
  }
  
  /**
   * Reuses the cached bean for the type, or loads one from GenerationPreferences; the bean and
   * generator type are then passed together to the editor manager.
   */
  protected void showEditor(GeneratorType  generatorType) {
    IReflectiveBean model = (IReflectiveBean)beanByType.get(generatorType);
    if(model == null) {
      Map props = GenerationPreferences.getGeneratorPreferences(generatorType.getTypeId());
      model = new ReflectiveBean();
      model.setProperties(props);
    }
    // The editor id joins the base id and the type id, for example base "X" with type "gen" gives
    // "X.gen".
    IEditor editor = editorManager.getEditorFor(
                                     new Object[] { model, generatorType },
                                     generationPreferencedFormEditorTypeId, 
                                     generationPreferencedFormEditorTypeId+'.'+generatorType.getTypeId()
                                   );
    // startup runs every time a type is shown, including for editors already in the list.
    editor.startup();

    // The manager may return the same editor again, so duplicates are filtered before storing.
    if(!editors.contains(editor)) {
      editors.add(editor);
    }
    if(!beanByType.containsKey(generatorType)) {
      beanByType.put(generatorType, model);
    }

    // Only one child editor is visible at a time; the previous one is removed from the panel but
    // not disposed until shutdown.
    childEditorPanel.removeAll();
    	
    Container  editorContainer = editor.getContainer();
    GridBagConstraints cnst = new GridBagConstraints();
    cnst.fill    = GridBagConstraints.BOTH;
    cnst.weightx = 1.0;
    cnst.weighty = 1.0;
    cnst.anchor  = GridBagConstraints.NORTHWEST;
    container.invalidate();
    container.doLayout();
    container.validate();
    
    childEditorPanel.add(editorContainer, cnst);
    childEditorPanel.invalidate();
    childEditorPanel.doLayout();
    childEditorPanel.validate();
    // Before the editor is placed in a window, the container has no parent and no repaint is
    // requested.
    if(container.getParent() != null) {
      container.getParent().repaint();
    }
  }

  public String getGenerationPreferencedFormEditorTypeId() {
    return generationPreferencedFormEditorTypeId;
  }


  public void setGenerationPreferencedFormEditorTypeId(String string) {
    generationPreferencedFormEditorTypeId = string;
  }

}
