package com.ixleria.designer.platform.model.impl;

import com.ixleria.designer.platform.model.api.IModelEntity;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the transfer medium for IModelEntity objects transfered through Drag and Drop.
 */
public class EntityTransferable implements Transferable
{
	// Member vars
	protected DataFlavor[] flavors = null;
	/**
	 * Holds one entry per flavor; the constructor stores the entity list under its single flavor.
	 */
	protected Map dataByFlavor = new HashMap();

	// Ctor
	public EntityTransferable(List entitys)
	{
		String mimeType = null;
		DataFlavor flavor = null;

		// If building the flavor fails, the exception is only printed and flavors stays null.
		try
		{
			// A jvm-local-objectref flavor passes the list of entities by reference within the same
			// JVM, under a List flavor, so drop targets read it as a list.
			mimeType =  "application/x-java-jvm-local-objectref; class=" + List.class.getName();
			flavor = new DataFlavor(mimeType, "IModelEntity", getClass().getClassLoader());
			this.flavors = new DataFlavor[] {flavor};
			this.dataByFlavor.put(flavor, entitys);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Return the transfer data with exact data flavor. If there is no exact data flavor is
	 * found, return the transfer data which Class is a subclass of
	 * argument data flavors.
	 *
	 * @param getFlavor	DataFlavor - Data Flavor for transfer
	 * 
	 * @return	If there is a transfered data in class The flavor's representation class, return it.
	 *          Otherwise, return a transfered data in subclass the flavor's, return it.
	 *          If there is no such transfer data, return null.
	 */
	public Object getTransferData(DataFlavor getFlavor)
		throws UnsupportedFlavorException, IOException
	{
		Object data = null;

		data = this.dataByFlavor.get(getFlavor);
		if (data == null)
		{
			for (int i=0; i<this.flavors.length; i++)
			{
				// Fallback for a non-exact flavor: a request whose representation class is a
				// supertype matches. For example, a flavor for Object matches the IModelEntity
				// flavor.
				if (getFlavor.getRepresentationClass().isAssignableFrom(this.flavors[i].getRepresentationClass()))
				{
					data = this.dataByFlavor.get(this.flavors[i]);
					return data;
				}
			}
		}
		else
		{
			return data;
		}

		return data;
	}

	/**
	 * Getter method
	 * 
	 * @return	an array of supported data flavors.
	 */
	public DataFlavor[] getTransferDataFlavors()
	{
		return this.flavors;
	}

	/**
	 * To find the argument data flavour
	 * 
	 * @param  testFlavor	DataFlavor - Data Flavor for transfer
	 * 
	 * @return true, if an argument data flavor is found in Flavors. false otherwise.
	 */
	public boolean isDataFlavorSupported(DataFlavor testFlavor)
	{
		// To find the argument Data Flavor in member Data Flavor
		for (int i=0; i<this.flavors.length; i++)
		{
			// This uses the same assignability test as getTransferData, so any flavor reported as
			// supported can be served.
			if (testFlavor.getRepresentationClass().isAssignableFrom(this.flavors[i].getRepresentationClass()))
			{
				return true;
			}
		}

		return false;
	}
}
