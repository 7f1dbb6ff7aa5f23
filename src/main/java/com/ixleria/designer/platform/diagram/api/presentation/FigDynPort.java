/*
 * A rectangular fig carrying two integer fields: a position set by each constructor, and a dynamic
 * vector position that stays zero until setDynVectorPos is called. Both fields are public, so they
 * can change without going through the accessors, and nothing here checks their range.
 */
package com.ixleria.designer.platform.diagram.api.presentation;

import java.awt.Color;
import java.io.Serializable;

public class FigDynPort extends FigRect implements Serializable
{
   public int _pos;
   public int _dynVectorPos;
   
   /**
    * Creates new FigDynPort
    */
   public FigDynPort(int x, int y, int w, int h, int position)
   {
      super(x, y, w, h);
      setPosition(position);
   }

   /**
    * Creates new FigDynPort
    */
   public FigDynPort(int x, int y, int w, int h, Color fillColor, Color lineColor, int position)
   {
      super(x, y, w, h, fillColor, lineColor);
      setPosition(position);
   }

   public int getPosition()
   {
      return _pos;
   }

   public void setPosition(int position)
   {
      _pos = position;
   }
   
   public int getDynVectorPos()
   {
      return _dynVectorPos;
   }

   public void setDynVectorPos(int position)
   {
      _dynVectorPos = position;
   }

}
