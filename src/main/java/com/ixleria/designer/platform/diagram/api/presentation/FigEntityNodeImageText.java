/*
 * Draws a diagram node as an image with a text label below it, both taken from the owner INode.
 * setupFigNode builds the image child, the text child and the port, places them in a border layout
 * and binds the port to the image. It runs once per owner and layer, because setOwner and setLayer
 * reset _setup, and it is reached from startup, resume, paint and getPortFigs. Text and style
 * setters store each value as a property on this fig and pass it to the matching child if that
 * child exists. Getters read the child first and fall back to the stored property. The image is
 * found through the resource manager from the owner's resource key or type id.
 */
package com.ixleria.designer.platform.diagram.api.presentation;

import com.ixleria.core.directory.Lookup;
import com.ixleria.core.resource.api.IResourceManager;
import com.ixleria.designer.platform.diagram.api.graph.INode;
import com.ixleria.designer.platform.diagram.api.graph.IPort;
import com.ixleria.designer.platform.diagram.api.layer.Layer;
import com.ixleria.designer.platform.diagram.api.util.Geometry;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.ModelElement;
import com.ixleria.workspace.window.api.IWindowManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;

public class FigEntityNodeImageText
    extends FigNode
    implements IFigText
{
   /**
    * Resource key that createFigMoveHandle looks up to get the move-handle image.
    */
   public static String MOVE_HANDLE = "com.ixleria.designer.platform.diagram.api.presentation.EntityFigNode.moveHandle";

   protected IPort _port = null;
   protected FigImage _figImage = null;
   protected FigText _figText = null;
   /**
    * True once setupFigNode has built the children for the current owner and layer; cleared by
    * setOwner and setLayer so the next setup rebuilds them.
    */
   protected boolean _setup = false;


   public FigEntityNodeImageText()
   {
      initFigNodeImageText();
   }

   public FigEntityNodeImageText(INode entity)
   {
      initFigNodeImageText();
      setOwner( entity);
   }

   /**
    * Both children are still null here, so the overridden setters only change this node's own
    * state.
    */
   protected void initFigNodeImageText()
   {
      setFilled( false);
      setLineWidth( 0);
   }

   public boolean startup()
   {
      // Builds the children only on the first start that succeeds; returns false if already
      // started or if the superclass start fails.
      if( !_started && super.startup())
      {
         setupFigNode();
         return true;
      }
      return false;
   }

   public boolean resume()
   {
      // Builds the children when this call starts the fig, and otherwise only lays it out again;
      // the result is true in either case.
      if( !_started && super.resume())
         setupFigNode();
      else
         layoutFig();
      return true;
   }

   public void paint( Graphics g)
   {
      // A fig painted before it was started is resumed first, and its children are built if they
      // are still missing, so image and text appear on the first paint.
      if( !_started && !_shutdown)
         resume();
      if( !_setup)
         setupFigNode();
      super.paint( g);
   }

   public void setOwner( Object owner)
   {
      if( log.isTraceEnabled())
         log.trace( "setOwner(" + owner + ")");
      // Setting the same owner again returns early, so the children are not rebuilt.
      if( owner == getOwner())
         return;
      _setup = false;
      super.setOwner( owner);
   }

   public void setLayer( Layer layer)
   {
      if( layer == getLayer())
         return;
      _setup = false;
      super.setLayer( layer);
   }

   public void setupFigNode()
   {
      if( _setup)
         return;
      Object owner = getOwner();
      // For any other owner _setup stays false, so later calls try the setup again.
      if( !(owner instanceof INode))
      {
         System.out.println( "Error setting up FigEntityNodeImageText.  Owner is not an INode: " + owner);
         return;
      }
      INode entity = (INode) getOwner();
      if( entity != null)
      {
         // The flag is set before the children are built, so a nested call to setupFigNode returns
         // at once instead of rebuilding.
         _setup = true;
         int x = getX(), y = getY();
         // Clears earlier children; super.addFig is used below because this class's addFig ignores
         // additions.
         removeAll();
         _figImage = createFigImage( entity);
         _figText = createFigText( entity);
         _port = createPort( entity);

         // border layout: image in the center, text below it
         setLayout( new LayoutBorder( 0, 4));
         super.addFig( _figImage, "Center");
         super.addFig( _figText, "South");
         // The first layout positions the image before the port is bound to it; the second layout
         // runs after binding.
         layoutFig();
         bindPort( _port, _figImage);
         layoutFig();
      }
   }

   public void layoutFig()
   {

      // Records the image's center before the superclass layout and then moves the node so that
      // its horizontal center is back at the old x. For example, an image at x=100 with width 40
      // gives x=120, and the node is re-centered at 120 with the y it now has. This keeps the icon
      // from sliding sideways when the label width changes. When either coordinate is 0 or less,
      // the node is not moved.
      int x = -1, y = -1;
      if( _figImage != null)
      {
         x = _figImage.getX() + _figImage.getWidth() / 2;
         y = _figImage.getY() + _figImage.getHeight() / 2;
         super.layoutFig();
         if( x > 0 && y > 0)
            setCenter( new Point( x, getCenter().y));
      }
   }

   /**
    * Ignored, so the only children are the image and text that setupFigNode adds through
    * super.addFig.
    */
   public void addFig( Fig fig)
   {
      // nothing should be added
   }

   protected FigImage createFigImage( Object owner)
   {
      FigImage fig = null;

      if( owner instanceof INode)
      {
         fig = new FigImage( 0, 0, findImage( (IModelEntity) owner, owner))
         {  // connection points from below the text's top are clipped to the text's bounds
            // Routes connections that arrive from below the label's top to the label's edges
            // instead of the image. The label box is widened by 3 px on each side. The line from p
            // to the image's point is tested against the box's bottom, then its left side, then
            // its right side, and the first edge it crosses gives the returned intersection.
            // Example: label box x=50,y=100,w=60,h=20 gives x 47..113; p=(80,200) and image point
            // (80,90) cross the bottom at y=120, so the result is (80,120). Any exception falls
            // back to the image's own point.
            public Point connectionPoint( Point p)
            {
                Point np = super.connectionPoint( p);
               try
               {
                  if( FigEntityNodeImageText.this._figText == null)
                     return np;
                  Rectangle rc = FigEntityNodeImageText.this._figText.calcBounds();
                  int x = rc.x - 3, width = rc.width + 6;
                  int y = rc.y, height = rc.height;

                  if( p.y <= y)
                     return np;

                  new Point( np.x, np.y);
                  Line2D line = new Line2D.Double( p.x, p.y, np.x, np.y);
                  Line2D.Double sideline = null;
                  if( line.intersectsLine( x, y + height, x + width, y + height))
                     sideline = new Line2D.Double( x, y + height, x + width, y + height);
                  else if( line.intersectsLine( x, y, x, y + height))
                     sideline = new Line2D.Double( x, y, x, y + height);
                  else if( line.intersectsLine( x + width, y, x + width, y + height))
                     sideline = new Line2D.Double( x + width, y, x + width, y + height);
                  if( sideline == null)
                     return np;
                  Point ip = Geometry.getIntersectionPoint( line, sideline);
                  if( ip != null)
                     return ip;
               }
               catch( Exception ex)
               {  ex.printStackTrace();  }
               return np;
            }
         };
      }
      else
      {
         fig = new FigImage();
      }
      // Copies this node's fig properties onto the image before setting its owner.
      Fig.copyFigProperties( this, fig);
      fig.setOwner( owner);
      return fig;
   }

   protected FigText createFigText( Object owner)
   {
      // When no text color is set, black is stored on the node itself.
      if( getTextColor() == null)
      {
         setTextColor( Color.black);
      }
      // The defaults are set on the child first, and copyFigTextProperties then copies this node's
      // text settings onto it.
      FigText fig = new FigText();
      fig.setTextColor( Color.black);
      fig.setLineWidth( 0);
      fig.setJustification( 2);
      fig.setFilled( false);
      fig.setExpandOnly( false);
      FigText.copyFigTextProperties( this, fig);
      // Passes on text that was stored as a property before the child existed.
      if( getText() != null)
         fig.setText( getText());
      fig.setOwner( owner);
      // Made non-editable last, after the copied properties.
      fig.setEditable( false);
      return fig;
   }

   protected FigImage createFigMoveHandle( Object owner)
   {
      // The diagram manager from Lookup is passed as the resource owner; the returned image is
      // placed at 0,0.
      Image image = findImage( MOVE_HANDLE,
           Lookup.get( "com.ixleria.designer.platform.diagram.api.IDiagramManager"));
      return new FigImage( 0, 0, image);
   }

   protected IPort createPort( Object owner)
   {
      // Uses the node's first port; other owners get no port.
      if( owner instanceof INode)
         return ((INode) owner).getPort( 0);
      return null;
   }

   public List getPortFigs()
   {
      // Builds the children first so the port figs exist before they are listed.
      if( !_setup && getOwner() != null)
         setupFigNode();
      return super.getPortFigs();
   }

   /**
    * Sets the line width for the fig.
    */
   public void setLineWidth( int width)
   {
      // Stored as a property so the value is kept before the image exists; only the image child
      // gets it, not the text.
      setProperty( "lineWidth", new Integer( width));
      if( _figImage != null)
         _figImage.setLineWidth( width);
   }


   public FigText getFigText()
   {
      return _figText;
   }

   public void setName( String name)
   {
      setText( name);
   }

   public void setText( String text)
   {
      if( _figText != null)
      {
         _figText.setText( text);
      }
      setProperty( "text", text);
      // Once started, a label change can alter the size, so the node is laid out again, repainted
      // and its edges are updated.
      if( _started)
      {
         layoutFig();
         damage();
         updateEdges();
      }
   }

   public String getText()
   {
      if( _figText != null)
      {
         return _figText.getText();
      }
      return (String) getProperty( "text");
   }

   public void setAntialiasing( boolean aa)
   {
      setProperty( "antialiasing", new Boolean( aa));
      if( _figText != null)
      {
         _figText.setAntialiasing( aa);
      }
   }

   public boolean getAntialiasing()
   {
      if( _figText != null)
      {
         return _figText.getAntialiasing();
      }
      // Defaults to true when there is no text child and no stored value.
      return getBooleanProperty( "antialiasing", true);
   }

   public Color getTextColor()
   {
      if( _figText != null)
         return _figText.getTextColor();
      return (Color) getProperty( "textColor");
   }

   public void setTextColor( Color color)
   {
      setProperty( "textColor", color);
      if( _figText != null)
      {
         _figText.setTextColor( color);
      }
   }

   public Color getTextFillColor()
   {
      if( _figText != null)
         return _figText.getTextFillColor();
      return (Color) getProperty( "textFillColor");
   }

   public void setTextFillColor( Color color)
   {
      setProperty( "textFillColor", color);
      if( _figText != null)
      {
         _figText.setTextFillColor( color);
      }
   }


   public boolean getTextFilled()
   {
      if( _figText != null)
      {
         return _figText.getTextFilled();
      }
      return getBooleanProperty( "textFilled", false);
   }

   public void setTextFilled( boolean filled)
   {
      setProperty( "textFilled", new Boolean( filled));
      if( _figText != null)
      {
         _figText.setTextFilled( filled);
      }
   }

   public boolean getEditable()
   {
      if( _figText != null)
      {
         return _figText.getEditable();
      }
      return getBooleanProperty( "editable", false);
   }

   public void setEditable( final boolean editable)
   {
      setProperty( "editable", new Boolean( editable));
      if( _figText != null)
      {
         _figText.setEditable( editable);
      }
   }

   public Font getFont()
   {
      if( _figText != null)
         return _figText.getFont();
      return (Font) getProperty( "font");
   }

   public void setFont( Font font)
   {
      setProperty( "font", font);
      if( _figText != null)
      {
         _figText.setFont( font);
      }
      // A new font changes the label size, so a started node is laid out again.
      if( _started)
      {
         layoutFig();
      }
   }

   public void setFilled( boolean b)
   {
      super.setFilled( b);
      // Fill settings go to both this node and the image, and the getters prefer the image's
      // value.
      if( _figImage != null)
         _figImage.setFilled( b);
   }

   public boolean getFilled()
   {
      if( _figImage != null)
         return _figImage.getFilled();
      return super.getFilled();
   }

   public void setFillColor( Color color)
   {
      super.setFillColor( color);
      if( _figImage != null)
         _figImage.setFillColor( color);
   }

   public Color getFillColor()
   {
      if( _figImage != null)
         return _figImage.getFillColor();
      return super.getFillColor();
   }

   public boolean getUnderline()
   {
      if( _figText != null)
         return _figText.getUnderline();
      return super.getBooleanProperty( "underline", false);
   }

   public void setUnderline( boolean value)
   {
      setProperty( "underline", new Boolean( value));
      if( _figText != null)
         _figText.setUnderline( value);
   }

   public boolean getAutoDelete()
   {
      // Always false; setAutoDelete below ignores its argument.
      return false;
   }

   public void setAutoDelete( boolean autoDelete)
   {
      // do nothing here
   }

   /**
    * Reloads the image of the Fig object from the owner's resource key.
    *
    * @param key  Not used; the key is taken from the owner.
    */
   public void setResourceKey( String key)
   {
      if( _figImage != null)
      {
         // Takes the key from the owner; if no image is found, the current image is kept.
         Image image = findImage( (IModelEntity) getOwner(), getOwner());
         if( image != null)
         {
            _figImage.setImage( image);
            updateBounds();
            damage();
         }
      }
   }


   public void setImage( Image image)
   {
      if( _figImage != null)
         _figImage.setImage( image);

      layoutFig();
      damage();

      // A new image can move the image's bounds, so each attached edge gets a new route and is
      // repainted.
      List edges = (List) getFigEdges();
      Iterator ie = edges.iterator();
      FigEdge edge;
      while( ie.hasNext())
      {
         edge = (FigEdge) ie.next();
         edge.computeRoute();
         edge.damage();
      }
      updateEdges();
   }

   protected Image findImage( IModelEntity entity, Object owner)
   {
      if( entity == null)
         return null;

      // Uses the owner's resource key, or when there is none the string form of its typeId
      // property.
      String key =  (String) entity.getProperty( ModelElement.RESOURCE_KEY);

      if( key == null)
      {
         Object typeId = entity.getProperty( "typeId");
         key = typeId + "";
      }

      return findImage( key, owner);
   }

   protected Image findImage( String key, Object owner)
   {
      IResourceManager resources =
         (IResourceManager) Lookup.get( "com.ixleria.core.resource.api.IResourceManager");

      IWindowManager wm =
         (IWindowManager) Lookup.get( "com.ixleria.workspace.window.api.IWindowManager");

      String ext = ".icon.diagram";

      String foundKey = null;
      // Tries the exact key first, then the key that lookupKey builds with the ".icon.diagram"
      // extension. Returns null when neither key is present.
      if( resources.containsKey( key))
      {
         foundKey = key;
      }
      else
      {  // try to find it with the icon extention
         key = resources.lookupKey( key, ext);
         if( resources.containsKey( key))
         {
            foundKey = key;
         }
      }

      if (foundKey != null)
      {
         // The icon is looked up by the resource's string value, not by the key itself; a missing
         // icon gives null.
         ImageIcon icon = (ImageIcon) resources.getIcon(
              resources.getString( foundKey, new Object[0]), owner);
         if( icon == null)
            return null;
         return icon.getImage();
      }

      return null;
   }

   public boolean isResizable()
   {
      return false;
   }

   /**
    * Calculates the bounding rectangle for the fig.
    */
   public Rectangle calcBounds()
   {
      // Bounds come from the image alone and leave out the label, which is why intersects also
      // tests the text child.
      if( _figImage != null)
         return _figImage.getBounds();

      return super.calcBounds();
   }

   public boolean intersects( Rectangle rect)
   {
      // A rectangle counts as a hit if it touches the node's own bounds or the label.
      boolean answer = super.intersects( rect);
      if( _figText != null)
         answer = answer || _figText.intersects( rect);
      return answer;
   }

   public String toString()
   {
      // Lists the bounds of the node, the image and the text, one per line, skipping any that are
      // null.
      StringBuffer s = new StringBuffer();
      s.append( "FigImageTextNode:");
      Rectangle rect = getBounds();
      if( rect != null)
         s. append( "\r\n - bounds:" + rect.x + "," + rect.y + "," + rect.width + "," + rect.height);

      if( _figImage != null)
      {  rect = _figImage.getBounds();
         if( rect != null)
            s. append( "\r\n - figImage:" + rect.x + "," + rect.y + "," + rect.width + "," + rect.height);
      }


      if( _figText != null)
      {  rect = _figText.getBounds();
         if( rect != null)
            s. append( "\r\n - figText:" + rect.x + "," + rect.y + "," + rect.width + "," + rect.height);
      }

      return s.toString();

   }

}
