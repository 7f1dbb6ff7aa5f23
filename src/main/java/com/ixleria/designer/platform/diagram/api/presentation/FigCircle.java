/*
 * Draws an ellipse filling the fig bounds, fill first and then outline, and can paint it dashed.
 * contains first checks the bounding rectangle and then the ellipse equation with a small
 * tolerance. connectionPoint sorts the start point into one of nine regions around the centre and
 * picks a point on or inside the ellipse facing it.
 */
package com.ixleria.designer.platform.diagram.api.presentation;

import com.ixleria.designer.platform.diagram.api.util.Geometry;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;

public class FigCircle extends Fig
{
   public static final double CIRCLE_ADJUST_RADIUS = 0.1;
   
   public FigCircle()
   {
   }

   public FigCircle(int x, int y, int width, int height)
   {
      super(x, y, width, height);
   }

   public FigCircle(int x, int y, int width, int height, Color fillColor, Color lineColor)
   {
      super(x, y, width, height, lineColor, fillColor);
   }

   public void paint(Graphics g)
   {
   
      int x = getX();
      int y = getY();
      int w = getWidth();
      int h = getHeight();
      boolean filled = getFilled();
      Color fillColor = getFillColor();
      int lineWidth = getLineWidth();
      Color lineColor = getLineColor();

      // The dashed path needs Graphics2D for setStroke; other Graphics objects always get the
      // solid drawing.
      if (getDashed() && (g instanceof Graphics2D))
      {
         Graphics2D g2d = (Graphics2D) g;
         Stroke oldStroke = g2d.getStroke();
         // Dashes and gaps of 10 units each, on a stroke 1 unit wide.
         float dashPattern[] = {10f, 10f};
         Stroke newStroke = new BasicStroke( 1f,
                                             BasicStroke.CAP_BUTT,        //buttEnd cap
                                             BasicStroke.JOIN_MITER,      //miter join
                                             1f, dashPattern, 0f);
                                             
         g2d.setStroke(newStroke);
         
         if (filled && fillColor != null)
         {
            g.setColor(fillColor);
            g.fillOval(x, y, w, h);
         }
         
         if (lineWidth > 0 && lineColor != null)
         {
            g.setColor(lineColor);
            // In dashed mode the outline shrinks by the line width: with 40x40 bounds and line
            // width 2, the oval is drawn 38x38.
            g.drawOval(x, y, w - lineWidth, h - lineWidth);
         }
         
         // Restores the caller's stroke so later painting on the same Graphics is not dashed.
         g2d.setStroke(oldStroke);
      }
      else
      {
         if (filled && fillColor != null)
         {
            g.setColor(fillColor);
            g.fillOval(x, y, w, h);
         }
         
         if (lineWidth > 0 && lineColor != null)
         {
            g.setColor(lineColor);
            g.drawOval(x, y, w, h);
         }
      }
   }

   // tests whether the point lies inside the ellipse, with a small tolerance

   public boolean contains(int x, int y)
   {
   
      int nx = getX();
      int ny = getY();
      int nw = getWidth();
      int nh = getHeight();
   
      // Points outside the bounding rectangle are rejected before any floating-point work.
      if (super.contains(x, y))
      {
         // Offsets from the centre, scaled so the ellipse edge is 1. With bounds (0,0,100,50), the
         // point (95,5) gives x -0.9 and y 0.8, so the sum is 1.45 and the point is outside,
         // although it lies in the rectangle.
         double xradius = ((double)(nx + nw/2 - x)*2) / (double)nw;
         double yradius = ((double)(ny + nh/2 - y)*2) / (double)nh;
   
         // 1.01 accepts points up to about half a percent beyond the curve.
         return  (xradius * xradius + yradius * yradius) <= 1.01;
      }   
      else
         return false;
   }   

   public Point connectionPoint(Point start)
   {
   
      Point connectionPoint = new Point();
      Point center          = getCenter();
   
      int halfWidth         = getWidth()  / 2;
      int halfHeight        = getHeight() / 2;
   
      // All four bounds equal the centre, so the regions split only along the centre lines.
      // Columns add 0, 1 or 2 and rows add 0, 3 or 6; a start left of and below the centre gives
      // 0+6=6.
      int left              = center.x;
      int top               = center.y;
      int right             = center.x;
      int bottom            = center.y;
      int where             = 0;
      
      if (start.x < left)
         where += 0;
      else if (start.x > right)
         where += 2;
      else
         where += 1;
         
      if (start.y < top)
         where += 0;
      else if (start.y > bottom)
         where += 6;
      else
         where += 3;
      
      switch (where)
      {
         case 0: // upper left
               // The diagonal cases scale cos and sin of the segment angle by the half extents,
               // and the int cast truncates toward zero. The y offset is added in all four cases,
               // so its sign comes from the angle.
               double theta = Geometry.segmentAngle(center, start);
               int xangle = (int) (halfWidth * Math.cos(theta));
               int yangle = (int) (halfHeight * Math.sin(theta));
               connectionPoint.x = center.x - xangle;
               connectionPoint.y = center.y + yangle;
            break;
         case 1: // top
               // A start straight above or below the centre, or level with it, gets the ellipse's
               // extreme point on that axis.
               connectionPoint.x = center.x;
               connectionPoint.y = center.y - halfHeight;
            break;
         case 2: // upper right
            theta = Geometry.segmentAngle(center, start);
            xangle = (int) (halfWidth * Math.cos(theta));
            yangle = (int) (halfHeight * Math.sin(theta));
            connectionPoint.x = center.x + xangle;
            connectionPoint.y = center.y + yangle;
            break;
         case 3: // left
            connectionPoint.x = center.x - halfWidth;
            connectionPoint.y = center.y;
          break;
         case 4: // Center
            // A start exactly at the centre returns the centre itself.
            connectionPoint.x = center.x;
            connectionPoint.y = center.y;
          break;
         case 5: // right
            connectionPoint.x = center.x + halfWidth;
            connectionPoint.y = center.y;
          break;
         case 6: // lower left
            theta = Geometry.segmentAngle(center, start);
            xangle = (int) (halfWidth * Math.cos(theta));
            yangle = (int) (halfHeight * Math.sin(theta));
            connectionPoint.x = center.x - xangle;
            connectionPoint.y = center.y + yangle;
            break;
         case 7: // bottom
            connectionPoint.x = center.x;
            connectionPoint.y = center.y + halfHeight;
            break;
         case 8: // lower right 
            theta = Geometry.segmentAngle(center, start);
            xangle = (int) (halfWidth * Math.cos(theta));
            yangle = (int) (halfHeight * Math.sin(theta));
            connectionPoint.x = center.x + xangle;
            connectionPoint.y = center.y + yangle;
            break;
      }
   
      return connectionPoint;
   }
   
}
