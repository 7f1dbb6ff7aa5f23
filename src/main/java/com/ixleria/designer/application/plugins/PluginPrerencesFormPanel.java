/*
 * Shows one row per plugin group in a single-column, headerless table, with each row a panel
 * holding a checkbox and an HTML label. buildUI picks a representative plugin from each group,
 * sorts the chosen plugins by name and builds one row panel per plugin. Each row height is set to
 * that panel's preferred height. Toggling a checkbox passes the plugin's group id and the new
 * state to pluginManager.allowPlugin.
 */
package com.ixleria.designer.application.plugins;

import com.ixleria.core.directory.Lookup;
import com.ixleria.core.plugin.api.IPluginManager;
import com.ixleria.core.plugin.api.Plugin;
import com.ixleria.ui.table.TableCellEditorAdapter;
import com.ixleria.workspace.window.api.WorkspacePanel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;

/**
 *  <p>Title:PlugInPreferencesFormPanel </p>
 *  <p>Description: displays the loaded plugIns form</p>
 */
public class PluginPrerencesFormPanel extends WorkspacePanel{

    /**
     * the table of plugIns
     */
    protected JTable pluginTable = null;

    /**
     * the table scroll pane
     */
    protected JScrollPane scrollPane = null;

    /**
     * Field initialisers run before the constructor body, so this is already set when buildUI uses
     * it.
     */
    IPluginManager pluginManager =(IPluginManager) Lookup.get(IPluginManager.class.getName());

    /**
     * constructs the form panel
     */
    public PluginPrerencesFormPanel() {
	    buildUI();
    }

    /**
     * builds the display panels
     */
    public void buildUI() {
	    //get the plugin groups
            List plugInGroups = pluginManager.getPluginGroups();
	    //per group take the first plugin with a description, or else the first plugin
            List enabledPlugIns = new ArrayList();
	    List groups = null;
	    Plugin plugIn = null;
	    boolean addCurrent = false;
	    // Each group contributes its first plugin with a non-empty description, or else its first
	    // plugin. For example, [A(no description), B("x")] gives B, and [A, C] with no
	    // descriptions gives A. An empty group makes groups.get(0) throw.
	    for(int i=0; i < plugInGroups.size(); i++){
		addCurrent = false;
		groups = (List)plugInGroups.get(i);
	    	for(int j=0; j < groups.size(); j++){
		    String desc = ((Plugin)groups.get(j)).getDescription();
            		if (desc!= null && !"".equals(desc)){
                		enabledPlugIns.add(groups.get(j));
				addCurrent = true;
				break;
            		}
		}
		if(!addCurrent){
		    enabledPlugIns.add(groups.get(0));
		}
	    }

	    // Appending "" turns a null name into "null" for the comparison; a pair that is not both
	    // Plugin compares as equal.
	    Collections.sort(enabledPlugIns,new Comparator(){
	    		public int compare(Object o1, Object o2){
				if(!(o1 instanceof Plugin) || !(o2 instanceof Plugin)){
					return 0;
				}
				return (((Plugin)o1).getName()+"").compareTo(((Plugin)o2).getName()+"");
			}
	    });
	    //setup the table
	    pluginTable = new JTable(buildItems(enabledPlugIns));

	    //connect the cell editor and render
	    TableCellEditorAdapter cellEditor =
	    new TableCellEditorAdapter() {
	      // The model stores the row panel itself as the cell value, so the value is cast to
	      // Component and the row is resized to fit it.
	      public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		table.setRowHeight(row, ((Component) value).getPreferredSize().height);
		return super.getTableCellEditorComponent(table, value, isSelected, row, column);
	      }

	      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
		boolean hasFocus, int row, int column) {
		table.setRowHeight(row, ((Component) value).getPreferredSize().height);
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	      }
	    };
	    pluginTable.getColumnModel().getColumn(0).setCellRenderer(cellEditor);
	    pluginTable.getColumnModel().getColumn(0).setCellEditor(cellEditor);

	    //scan table rows setting pref heights
	    for(int h=0; h < pluginTable.getRowCount(); h++){
		// Row heights are set once up front, before any cell has been rendered.
		pluginTable.setRowHeight(h,((Component) pluginTable.getValueAt(h,0)).getPreferredSize().height);
	    }

	    //table controls
	    pluginTable.setShowGrid(false);
	    pluginTable.setTableHeader(null);

	    //build the view Panel
	    this.setLayout(new GridBagLayout());
	    GridBagConstraints c0 = new GridBagConstraints();
	    c0.weightx = 1;
	    c0.weighty = 1;
	    c0.fill =    c0.BOTH;
	    c0.anchor = c0.NORTHWEST;
	    scrollPane = new JScrollPane(pluginTable);
            this.add(scrollPane, c0);
    }

    /**
     * build items for the given plugIns
     * @param enabledPlugIns list of plugIns
     * @return the table items
     */
    protected DefaultTableModel buildItems(List enabledPlugIns) {
	List displayList = new ArrayList();
	for(int i=0; i < enabledPlugIns.size(); i++){
	    displayList.add(buildPanel((Plugin)enabledPlugIns.get(i)));
	}
	Object[][] elements = new Object[displayList.size()][1];
	for (int i=0; i < elements.length; i++) {
	  elements[i][0] = displayList.get(i);
	}
	// setValueAt does nothing, so an edit never replaces the stored panel; the checkbox acts
	// through its own listener.
	return new DefaultTableModel(elements, new Object[]{"Plugins"}){
	  public void setValueAt(Object value, int row, int column) {
	  }
	};
    }

    /**
     * builds the list panel
     * @return the list panel
     */
    protected JPanel buildPanel(final Plugin enabledPlugIn) {
      JPanel entry = new JPanel(new GridBagLayout());
      entry.setBackground(UIManager.getColor("List.background"));

	JCheckBox select = new JCheckBox();
	select.setBackground(UIManager.getColor("List.textBackground"));
      	select.setForeground(UIManager.getColor("List.textForeground"));
	// The listener is added before setSelected, so if the plugin is allowed, the initial
	// setSelected(true) fires it and calls allowPlugin(groupId, true).
	select.addItemListener(new ItemListener(){
            public void itemStateChanged(ItemEvent e){
                boolean selected = ((JCheckBox)e.getSource()).isSelected();
                try {
                  pluginManager.allowPlugin(enabledPlugIn.getGroupId(), selected);
                } catch (Exception ex) {
		  ex.printStackTrace();
                }
	    }
	});
	select.setSelected(pluginManager.pluginIsAllowed(enabledPlugIn.getGroupId()));

	// A null name shows as "null". The description line is added only when the description is
	// non-blank after trimming.
	String label = "<html><b>Name: </b>"+enabledPlugIn.getName();
	label += "<br>";
	if (enabledPlugIn.getDescription() != null  && !"".equals(enabledPlugIn.getDescription().trim())){
            label += "<b>Description: </b>"+enabledPlugIn.getDescription();
        }
	label += "</html>";

	JLabel   name = new JLabel(label);
	name.setBackground(UIManager.getColor("List.textBackground"));
      	name.setForeground(UIManager.getColor("List.textForeground"));
	//build entry panel - h grid bag 2 components
	//component
	GridBagConstraints c = new GridBagConstraints();
	c.gridx = 0;
	c.gridy = 0;
	c.anchor = GridBagConstraints.NORTHWEST;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.weightx = 0;
	c.weighty = 0;
	c.insets  = new Insets(2,3,3,3);
	entry.add(select, c);

	//component
	c.gridx  = 0;
	c.gridy  = 0;
	c.weightx =1;
	c.gridx++;
	c.insets  = new Insets(3,3,10,2);
	entry.add(name, c);
	return entry;
    }
}
