/*
 * Wraps one model entity or a list of them for clipboard and drag-and-drop transfer, storing each
 * offered flavor as a key in dataMap that points at the object handed back. Every flavor uses the
 * JVM-local object-reference MIME type, so receivers get the same object references rather than
 * copies. init must run before the flavors are stored, because it builds the shared entity and
 * list flavors. If anything in a constructor throws, the trace is printed and the map keeps
 * whatever was stored before the failure.
 */
package com.ixleria.designer.platform.model.api;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EntityTransferable implements Transferable
{
	protected Map dataMap = new HashMap();
	protected DataFlavor entityFlavor = null;
	protected DataFlavor listFlavor = null;

	
	public EntityTransferable(IModelEntity entity)
	{
		super();
		
		try
		{
			init();
			dataMap.put(entityFlavor, entity);
			// A flavor for the entity's concrete class, with its type id as the presentable name;
			// DataFlavor equality ignores that name.
			DataFlavor type = new DataFlavor("application/x-java-jvm-local-objectref;class=" + entity.getClass().getName(), entity.getTypeId(), getClass().getClassLoader());
			dataMap.put(type, entity);

			List arr = new ArrayList();
			arr.add(entity);
			dataMap.put(listFlavor, arr);
		}
		catch (Exception e)
		{
			e.printStackTrace();	
		}
	}

	public EntityTransferable(List entities)
	{
		super();
		
		try
		{
			init();
			// The list constructor offers the list flavor and per-class flavors, but not the
			// generic IModelEntity flavor.
			dataMap.put(listFlavor, entities);
			
			// Because flavors compare by MIME type and class only, entities of the same class
			// share one key: for two entities of one class, the map ends up with the list flavor
			// plus one class flavor mapped to the second entity.
			for (int i = 0; i < entities.size(); i++)
			{
				DataFlavor type = new DataFlavor("application/x-java-jvm-local-objectref;class=" + entities.get(i).getClass().getName(), ((IModelEntity)entities.get(i)).getTypeId(), getClass().getClassLoader());
				dataMap.put(type, entities.get(i));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();	
		}
	}
	
	protected void init() throws Exception
	{
		entityFlavor = new DataFlavor("application/x-java-jvm-local-objectref;class=" + IModelEntity.class.getName(), "", getClass().getClassLoader());
		listFlavor = new DataFlavor("application/x-java-jvm-local-objectref;class=" + List.class.getName(), "", getClass().getClassLoader());
	}
	
	public DataFlavor[] getTransferDataFlavors()
	{
		// The order follows the HashMap's key set, so flavor order is not fixed.
		DataFlavor[] flavour = new DataFlavor[dataMap.size()];
		Iterator e = dataMap.keySet().iterator();
		
		for (int i = 0; i < flavour.length; i++)
			flavour[i] = (DataFlavor)e.next();

		return flavour;
	}

	public boolean isDataFlavorSupported(DataFlavor flavour)
	{
		// True when the flavor's representation class is IModelEntity or List or one of their
		// supertypes, whether or not that flavor is a key in dataMap.
		if (flavour.getDefaultRepresentationClass().isAssignableFrom(IModelEntity.class))
			return true;
		else if (flavour.getDefaultRepresentationClass().isAssignableFrom(List.class))
			return true;
		else
			return false;
	}

	public Object getTransferData(DataFlavor flavour) throws UnsupportedFlavorException, IOException
	{
		// Returns null, not an exception, for a flavor that was never stored.
		return dataMap.get(flavour);
	}
}
