/*
 * Renders a fig into a transparent ARGB image the size of the fig's bounds; the graphics are
 * shifted so the fig's top-left corner lands at pixel 0,0.
 */
package com.ixleria.designer.platform.diagram.api.presentation;

import com.ixleria.graphics.GraphicsUtils;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * FigFX - Renders figs into images.
 */
public class FigFX
{

   public static BufferedImage saveFigImage( Fig fig)
   {
      Rectangle bounds = fig.getBounds();
      BufferedImage img = new BufferedImage( bounds.width, bounds.height, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = img.createGraphics();
      try
      {
         GraphicsUtils.fillTransparent( g, 0, 0, bounds.width, bounds.height);
         // Example: bounds at (100,50) of size 40x30 give a 40x30 image, and the shift draws the
         // fig's point (100,50) at (0,0).
         g.translate( -bounds.x, -bounds.y);
         fig.paint( g);
      }
      finally
      {
         g.dispose();
      }
      return img;
   }

}
