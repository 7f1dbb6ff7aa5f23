/*
 * Builds a tree-table of the files a generator reports it would produce, with a combo-box column
 * for choosing each file's write preference. setEditedObjects has to run before prepareContainer,
 * because createTree reads the bean and generatorType that it stores. createTree groups
 * GeneratedContent leaves under folder nodes beneath a root labelled with the bean's
 * "outputLocation" property. createTree also releases the generator once its content list has been
 * turned into nodes. Choosing a value in column 1 writes the same preference key into the
 * GeneratedContent and into the bean, under the content's full path.
 */
package com.ixleria.designer.application.generate;

import com.ixleria.beans.IReflectiveBean;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.resource.api.IResourceManager;
import com.ixleria.designer.platform.editor.api.DefaultEditor;
import com.ixleria.designer.platform.editor.api.IEditor;
import com.ixleria.designer.platform.editor.api.IEditorManager;
import com.ixleria.designer.platform.generate.api.GeneratedContent;
import com.ixleria.designer.platform.generate.api.GenerationPreferences;
import com.ixleria.designer.platform.generate.api.GeneratorType;
import com.ixleria.designer.platform.generate.api.IGenerationManager;
import com.ixleria.designer.platform.generate.api.IGenerator;
import com.ixleria.designer.platform.model.api.Folder;
import com.ixleria.ui.tree.JTreeTable;
import com.ixleria.ui.tree.TreeNodeFactory;
import com.ixleria.ui.tree.TreeNodeTreeTableModel;
import com.ixleria.ui.tree.TreeTableModel;
import com.ixleria.ui.tree.TreeUtils;
import com.ixleria.util.IconUtils;
import com.ixleria.workspace.project.api.IProject;
import com.ixleria.workspace.project.api.IProjectManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * the editor for the write preferences of generated content
 */
public class GenerationWritePreferencesEditor extends DefaultEditor{

	/**
	 * resource manager
	 */
	IResourceManager resourceManager = (IResourceManager)Lookup.get(IResourceManager.class.getName());

	/**
	 * the generation manager
	 */
	IGenerationManager generationManager = (IGenerationManager)Lookup.get(IGenerationManager.class.getName());

	/**
	 * the editor manager
	 */
	IEditorManager editorManager = (IEditorManager)Lookup.get(IEditorManager.class.getName());

	/**
	 * the project manager
	 */
	IProjectManager projectManager = (IProjectManager)Lookup.get(IProjectManager.class.getName());

	/**
	 * the bean we are editing
	 */
	IReflectiveBean bean = null;

    /**
     * call super startup method
     */
    public boolean startup(){
    	// Returns whatever the superclass reports; no startup work of its own is done here.
    	if (super.startup()) return true;
    	return false;
    }


    /**
     * call super shutdown method
     */
    public boolean shutdown(){
    	if (super.shutdown()) return true;
        return false;
    }

	/**
	 * the project
	 */
	IProject project = null;

	/**
	 * type of generator
	 */
	GeneratorType generatorType = null;

    /**
     * check if the object is applicable to this editor, expected object Object[2] with Object[1] as
     * a generator type
     *
     * @param editedObject object to edit
     * @return true if applicable
     */
    public boolean isApplicableFor(Object editedObject) {
		// Only the array length and the type of element 1 are checked; element 0 is cast to
		// IReflectiveBean later, in setEditedObjects.
		if (editedObject instanceof Object[] && ((Object[]) editedObject).length == 2 && ((Object[]) editedObject)[1] instanceof GeneratorType){
			return true;
		}
    	return false;
    }

    /**
     * set the object being edited (super.setEditedObjects()), then sets the bean and the type of generator
     *
     * @param editedObject array of objects
     */
	public void setEditedObjects(Object editedObject) {
		super.setEditedObjects(editedObject);
		// These two fields must be set before prepareContainer runs, since createTree dereferences
		// both of them.
		bean = (IReflectiveBean) ((Object[])editedObject)[0];
		generatorType = (GeneratorType) ((Object[])editedObject)[1];
	}


    /**
     * does nothing
     * @param childEditor to add as child
     */
	public void addChildEditor(IEditor childEditor) {
	}

	/**
	 * prepare the container
	 */
	protected Container prepareContainer(){
		// create a treetable
		JComponent treeTableComponent = createTreeTable(createTree());
		// prepare container - with h grid bag - only one component to add
		container = new JPanel();
		// container is the field inherited from DefaultEditor, so the panel built here is the one
		// the editor exposes.
		container.setLayout(new GridBagLayout());

		// constraints for the only child
		GridBagConstraints c = new GridBagConstraints();
		// With both weights at 1 and fill BOTH, the scroll pane takes the whole panel and grows
		// with it on resize.
		c.gridx     = 0;
		c.gridy     = 0;
		c.anchor    = GridBagConstraints.NORTHWEST;
		c.fill      = GridBagConstraints.BOTH;
		c.weightx   = 1;
		c.weighty   = 1;
		container.add(treeTableComponent, c);
		return container;
	}

	protected TreeNode createTree() {
		// The root's user object is the output location value, so the tree shows it as the root's
		// text.
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(bean.getProperty("outputLocation"));
		IGenerator generator = generationManager.getGenerator(generatorType.getTypeId());
		List<GeneratedContent> content = null;
		try {
			// A failure here is printed and content stays null, which gives size 0 and an empty
			// tree under the root.
			content = generator.getContentList();
		} catch (Exception ex) {ex.printStackTrace();}
		TreeNodeFactory factory = new FolderNodeFactory();
		DefaultMutableTreeNode node	= null;
		String path					= null;
		DefaultMutableTreeNode temRoot = null;
		DefaultMutableTreeNode currentParent = null;
		DefaultMutableTreeNode parent = null;
		int size = content == null ? 0 : content.size();
		// sort the content
		if (size > 0) {
			// Sorting on path plus file name keeps the files of one folder together and in
			// alphabetical order; for example, "src/" + "A.java" comes before "src/" + "B.java".
			Collections.sort(content, new Comparator() {
				public int compare(Object arg0, Object arg1) {
					return (((GeneratedContent) arg0).getFilePath()+((GeneratedContent) arg0).getFileName()).compareTo((((GeneratedContent) arg1).getFilePath()+((GeneratedContent) arg1).getFileName()));
				}
			});
		}
		for (int i = 0; i < size; i++) {
			GeneratedContent ct = (GeneratedContent) content.get(i);
			try {
				path		= ct.getFilePath();
				// createPath yields a path whose last component is the folder node for this file's
				// path; each file becomes a leaf under that node.
				temRoot = (DefaultMutableTreeNode) TreeUtils.createPath(root, path, factory).getLastPathComponent();
				temRoot.add(new DefaultMutableTreeNode(ct));
			} catch (Exception ex) {}
		}
		// The GeneratedContent objects stay referenced by the leaves after this call, and
		// setValueAt later edits them in place.
		generationManager.disposeGenerator(generator);
		return root;
	}

	protected JComponent createTreeTable(TreeNode root){
		GenerationPreferencesTreeNodeTreeTableModel model = new GenerationPreferencesTreeNodeTreeTableModel(root);
		JTreeTable treeTable = new JTreeTable(model);
		treeTable.setTreeCellRenderer(new DefaultTreeCellRenderer(){
            // The superclass call sets the text and the selection colours; only the icon is
            // replaced afterwards. File leaves pick their icon from the file name, and all other
            // nodes pick it from their string form.
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
                super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
				String strValue = value + "";
				Object userObject = TreeUtils.getUserObject(value);
				if (userObject instanceof GeneratedContent) {
					strValue = ((GeneratedContent) userObject).getFileName();
				}
                setIcon(IconUtils.getSmallFileIcon(strValue));
                return this;
            }

		});
		{
			// This editor is registered for the JComboBox column class, which columnClasses gives
			// to column 1 only.
			JComboBox comboBox = new JComboBox(GenerationPreferences.OPTIONS);
			treeTable.setDefaultEditor(JComboBox.class, new DefaultCellEditor(comboBox));
		}
		treeTable.putClientProperty("JTree.lineStyle", "Angled");
		// Setting the same min and max width fixes the preference column at 125 px, so the tree
		// column takes all the remaining width.
		treeTable.getColumnModel().getColumn(1).setMinWidth(125);
		treeTable.getColumnModel().getColumn(1).setMaxWidth(125);
		treeTable.getColumnModel().getColumn(0).setResizable(false);
		treeTable.getColumnModel().getColumn(1).setResizable(false);
		treeTable.getTableHeader().setReorderingAllowed(false);
		treeTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		treeTable.setRowHeight(22);
		JScrollPane scrollPane = new JScrollPane(treeTable);
		scrollPane.getViewport().setBackground(Color.white);
		return scrollPane;
	}

//inner classes
	class FolderNodeFactory implements TreeNodeFactory {
		/**
		 * Wraps whatever object createPath hands over in a plain node; getChildNodes supplies no
		 * children.
		 */
		public MutableTreeNode getRootNode(Object obj) {
			return new DefaultMutableTreeNode(obj);
		}

		public MutableTreeNode[] getChildNodes(TreeNode obj) {
			return null;
		}
	}

	/**
	 * Two-column model: column 0 is the tree, and column 1 holds the write preference of file
	 * leaves.
	 */
	class GenerationPreferencesTreeNodeTreeTableModel extends TreeNodeTreeTableModel{

		public GenerationPreferencesTreeNodeTreeTableModel(TreeNode root) {
			super(root, null);
		}

		public String[] getColumnNames() {
			return columnNames;
		}

		public Class[] getColumnClasses() {
			return columnClasses;
		}

		public void setValueAt(Object value, Object node, int column) {
			// Only column 1 of a GeneratedContent node has any effect. The value is turned into
			// text and then into a key, which is stored first in the content and then in the bean.
			// If the bean call throws, the content keeps the new key, and the exception is only
			// printed.
			Object nodeObject = ((DefaultMutableTreeNode) node).getUserObject();
			Object obj = null;
			try {
				if (nodeObject ==null) {
				} else if (nodeObject instanceof GeneratedContent) {
					GeneratedContent content =(GeneratedContent)nodeObject;
					switch (column){
						case 0:
							break;
						case 1:
							content.setWritePreference(GenerationPreferences.getWritePrefereneKey(value+""));
							bean.setProperty((String)content.getFullPath(),GenerationPreferences.getWritePrefereneKey(value+""));
							break;
					}
				}
			} catch (Exception ex) {ex.printStackTrace();}
		}

		public Object getValueAt(Object node, int column) {
			// Column 1 shows the display name for the content's stored key. Nodes with a null user
			// object, and nodes that are neither Folder nor GeneratedContent, show an empty string
			// in every column.
			Object nodeObject = ((DefaultMutableTreeNode) node).getUserObject();
			Object obj = null;
			try {
				if (nodeObject ==null) {
					return "";
				} else if (nodeObject instanceof Folder) {
					Folder folder =(Folder)nodeObject;
					switch (column){
						case 0:
							return folder.toString();
						default:
							return "";
					}
				} else if (nodeObject instanceof GeneratedContent) {
					GeneratedContent content =(GeneratedContent)nodeObject;
					switch (column){
						case 0:
							return content.getFileName();
						case 1:
							return GenerationPreferences.getWritePreferenceName(content.getWritePreference());
						default:
							return "";
					}
				} else {
					return "";
				}
			} catch (Exception ex) {
				ex.printStackTrace();return "";
			}
		}

		/**
		 * Column 0 is editable for every node with a non-null user object. Column 1 is editable
		 * only on GeneratedContent leaves, so folders get no combo box.
		 */
		public boolean isCellEditable(Object node, int column) {
			Object nodeObject = ((DefaultMutableTreeNode) node).getUserObject();
			Object obj = null;
			try {
				if (nodeObject ==null) {
					return false;
				} else if (nodeObject instanceof Folder) {
					Folder folder =(Folder)nodeObject;
					switch (column){
						case 0:
							return true;
						default:
							return false;
					}
				} else if (nodeObject instanceof GeneratedContent) {
					GeneratedContent content =(GeneratedContent)nodeObject;
					switch (column){
						case 0:
							return true;
						case 1:
							return true;
						default:
							return false;
					}
				} else {
					switch (column){
						case 0:
							return true;
						default:
							return false;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
		}

		/**
		 * Both arrays are indexed by column number, in the same way as the switches above.
		 * TreeTableModel.class marks column 0 as the tree column, and JComboBox.class routes
		 * column 1 to the combo editor.
		 */
		String[] columnNames    = {"File", "Write Pref."};
		Class[] columnClasses   = {TreeTableModel.class,JComboBox.class};
	}


}
