/*
 * An entity view that exposes a Swing TreeModel and the elements beneath a folder.
 */
package com.ixleria.designer.platform.model.api;

import java.util.List;

import javax.swing.tree.TreeModel;

public interface ITreeEntityView extends IEntityView {

	public TreeModel getTreeModel();
	
	public List getAllSubelements(Folder parent);
	
}
