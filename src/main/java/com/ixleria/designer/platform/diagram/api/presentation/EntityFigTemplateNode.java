/*
 * Builds a diagram node that shows the icon and display name of the entity type whose id is kept
 * in the node's property map under TEMPLATE_TYPE_ID. startup and resume build the content through
 * setupFig, but only once the base class reports the node started. setupFig takes the entity type
 * from the model manager, then the icon and name from the resource manager, and places them with a
 * border layout.
 */
package com.ixleria.designer.platform.diagram.api.presentation;

import com.ixleria.core.directory.Lookup;
import com.ixleria.core.resource.api.IResourceManager;
import com.ixleria.designer.platform.model.api.IEntityType;
import com.ixleria.designer.platform.model.api.IModelManager;
import com.ixleria.workspace.window.api.IWindowManager;

import java.awt.Color;
import java.awt.Rectangle;

import javax.swing.ImageIcon;

public class EntityFigTemplateNode extends FigNode
{
   public static final String TYPE_ID            = Fig.class.getName();
   public static final String SHORT_TYPE_ID      = "EntityFigTemplateNode";
   public static final String TEMPLATE_TYPE_ID   = SHORT_TYPE_ID + ".templateTypeId";
   
   private FigImage   image = null;
   private FigText    label = null;

   public EntityFigTemplateNode()
   {
   }
   
   public EntityFigTemplateNode(String templateTypeId)
   {
      setTemplateTypeId(templateTypeId);
   }

   public boolean startup()
   {
   
      // The fig is built only when the node was not already started and the base startup succeeds,
      // so a repeated call returns the current state without adding the image and label again.
      if (!_started && super.startup())
      {
         setupFig(getTemplateTypeId());
      }
   
      return _started;
   
   }

   public boolean resume()
   {
   
      // Same guard as startup, so resuming an already started node does not rebuild its content.
      if (!_started && super.resume())
      {
         setupFig(getTemplateTypeId());
      }
   
      return _started;
   
   }

   public void setTemplateTypeId(String templateTypeId)
   {
      // The id lives in the property map; getTemplateTypeId casts it back to String.
      setProperty(TEMPLATE_TYPE_ID, templateTypeId);
   }

   public String getTemplateTypeId()
   {
      return (String) getProperty(TEMPLATE_TYPE_ID);
   }

   public void setupFig(String templateTypeId)
   {
      
      // Does nothing before the node is started or without an id; an id the model manager does not
      // know also leaves the node without image or label.
      if (_started && templateTypeId != null)
      {
         
         int x = getX();
         int y = getY();
   
         IModelManager directory = (IModelManager) Lookup.get("com.ixleria.designer.platform.model.api.IModelManager");
         IEntityType entityType = directory.getEntityType(templateTypeId);
         
         if (entityType != null)
         {
            IWindowManager windowDirectory = (IWindowManager) Lookup.get("com.ixleria.workspace.window.api.IWindowManager");
            IResourceManager rsrcDirectory = (IResourceManager) Lookup.get("com.ixleria.core.resource.api.IResourceManager");
      
            // The stencil icon key is preferred; when the resource manager has no such key, the
            // diagram icon key is tried instead.
            String key = rsrcDirectory.lookupKey(templateTypeId, ".icon.stencil");
            if (!rsrcDirectory.containsKey(key))
               key = rsrcDirectory.lookupKey(templateTypeId, ".icon.diagram");
      
            if (key != null)
            {
               // The icon is resolved against the entity type's context provider; when that yields
               // nothing, warn.gif from the window manager is used.
               ImageIcon icon = (ImageIcon) rsrcDirectory.getIcon(key, entityType.getContextProvider());
               if (icon == null)
                  icon =(ImageIcon) rsrcDirectory.getIcon("icons/warn.gif", windowDirectory);
      
               image = new FigImage(0, 0, icon.getImage());
               image.setLineWidth(0);
            }

            key = rsrcDirectory.lookupKey(templateTypeId, ".name");
            // The label reads "Unknown" when no name key is found for the type.
            String fieldName = "Unknown";
            if (key != null) 
               fieldName = rsrcDirectory.getString(key, new Object[0]);
            
            label = new FigText(0, 0, 0, 0);
            label.setAntialiasing(false);
            label.setTextColor(Color.black);
            label.setFontSize(11);
            label.setLineWidth(0);
            label.setJustification(2);
            label.setFilled(false);
            label.setTextFilled(false);
            label.setExpandOnly(false);
            label.setText(fieldName);

            // The icon takes the centre and the name label sits below it.
            setLayout(new LayoutBorder());
            addFig(image, "Center");
            addFig(label, "South");
         }
            
      }
   }
   
   public Rectangle getBounds()
   {
      return super.getBounds();
   }
}
