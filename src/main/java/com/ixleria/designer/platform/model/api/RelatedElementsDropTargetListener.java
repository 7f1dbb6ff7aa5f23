/*
 * Drop-target handler that feeds dragged data into a related-elements table model. Drags and drops
 * are accepted as copy or move, and drop hands the transfer to pullInElement before reporting the
 * drop complete. pullInElement uses the first flavor whose representation class is a List and
 * inserts each item in list order; when no flavor is a List, it inserts the data of the first
 * flavor.
 */
package com.ixleria.designer.platform.model.api;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RelatedElementsDropTargetListener extends DropTargetAdapter 
{
	protected IRelatedElementsTableModel tableModel = null;

	protected Log log 			= LogFactory.getLog(this.getClass().getName());
	/**
	 * Strips the class-name prefix from toString, so trace lines carry only the part from the at
	 * sign on.
	 */
	protected String memRef		= this.toString().replaceFirst(this.getClass().getName()+"@", "@");

	public RelatedElementsDropTargetListener(IRelatedElementsTableModel tableModel) 
	{
		super();
		this.tableModel = tableModel;
		log.trace(memRef + " - RelatedElementsDropTargetListener(" + tableModel + ")<init>");
	}

	public void dragEnter(DropTargetDragEvent dtde) 
	{
		// accept copy or move drops
		dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
	}

	public void drop(DropTargetDropEvent dtde) 
	{
		dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
		pullInElement(dtde);
		dtde.dropComplete(true);
	}

	public void pullInElement(final DropTargetDropEvent dtde) 
	{
		log.trace(memRef + " - pullInElement(" + dtde + ")");
		Transferable transferable = dtde.getTransferable();
		DataFlavor[] flavors = transferable.getTransferDataFlavors();
		try
		{
			boolean doDefault = false;
			for (int i = 0; i < flavors.length; i++) {
				if (List.class.isAssignableFrom(flavors[i].getRepresentationClass())) {
					List values = (List)transferable.getTransferData(flavors[i]);
					for (int j = 0; j < values.size(); j++){
						tableModel.insertElement(values.get(j));
					}
					doDefault = true;
					break;
				}
			}
			if (!doDefault) {
				tableModel.insertElement(transferable.getTransferData(flavors[0]));
			}
		}
		catch (Exception ex)
		{
			// Any failure, including an empty flavor array reaching flavors[0], is logged and
			// swallowed, and drop still reports success.
			log.warn(ex.getMessage(), ex);
		}
	}
}
