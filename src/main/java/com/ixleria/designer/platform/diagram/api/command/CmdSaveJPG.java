package com.ixleria.designer.platform.diagram.api.command;

import com.ixleria.designer.platform.diagram.api.editor.Editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;

/**
 * This is a command which actually save the graph from the active document window into a JPG image.
 * It is just a subclass of CmdSaveGraphics.
 */

public class CmdSaveJPG extends CmdSaveGraphics
{
    /**
     * Constructor of the command.
     */
    public CmdSaveJPG()
    {
        // The name passed here identifies the command; the file extension comes from
        // getFileExtension.
        super("SaveJPG");
    }

    /**
     * Override the method defined in the superclass to actually save the graph into a JPG image file.
     * It uses an ImageIO writer to write the graph into the associated stream.
     */
    protected void saveGraphics(OutputStream destinationOutputStream, Editor editor, Rectangle drawingArea, float scale)
    throws IOException {
        BufferedImage bufferedImage = null;
        Graphics2D g = null;
        try {
        	int imageType = BufferedImage.TYPE_INT_RGB;
        	// The image size is the drawing area times scale, truncated to int; for example, a
        	// 1000x500 area at scale 0.5 gives a 500x250 image. TYPE_INT_RGB has no alpha, so the
        	// output is always opaque.
        	bufferedImage = new BufferedImage((int)(drawingArea.width*scale), (int)(drawingArea.height*scale), imageType);
            g = (Graphics2D)bufferedImage.getGraphics();
        	// Scaling is applied first, so the fill and clip below are given in unscaled
        	// drawing-area units and still cover the whole image.
        	g.scale(scale, scale);
            g.setColor(Color.white);
            g.fillRect(0, 0, drawingArea.width, drawingArea.height);
            g.setClip(new Rectangle(0, 0, drawingArea.width, drawingArea.height));
            // The translate comes after the clip so that the clip stays anchored at the image
            // origin, while the area's top-left corner is drawn at 0,0.
            g.translate(-drawingArea.x, -drawingArea.y);
        	editor.print(g);
        	
            // If no writer exists, next() throws; that is caught below along with every other
            // failure.
            ImageWriter writer = (ImageWriter)ImageIO.getImageWritersByFormatName("jpg").next();
            writeImage(writer, bufferedImage, destinationOutputStream);
        } catch (Throwable t) {
            // Errors are logged and rethrown, so the caller learns that rendering or encoding
            // failed.
            log.error("JPGEncoder failed: ", t);
            if (t instanceof IOException) {
                throw (IOException) t;
            }
            if (t instanceof Error) {
                throw (Error) t;
            }
            throw new IOException("JPGEncoder failed", t);
        } finally {
             // This runs on every path, so the graphics context and the image buffers are released
             // even after a failure.
             if (g != null) {
            	 g.dispose();
            	 g = null;
             }
             if (bufferedImage != null) {
            	 bufferedImage.flush();
            	 bufferedImage = null;
             }
       }
    }

    /**
     *  Override the scale method defined in the superclass.
     * It is to avoid too large scaling.
     */
    protected Dimension scale(Dimension size)
    {
        System.out.println("scale("+ size.width +"," + size.height +")");
        int user = 3000;
        int max = 3000;
        // On equal sides this is false, so the height branch caps the square.
        boolean width = size.width > size.height ? true : false;

        int w = size.width;
        int h = size.height;

        // The longer side is capped at 3000 while the aspect ratio is kept; for example, 6000x3000
        // becomes 3000x1500, and 4000x4000 becomes 3000x3000.
        if (width && size.width > user) {
            w = user;
            h = (int)(w * ((float) size.height / size.width));
        }

        if (!width && size.height > max) {
            h = max;
            w = (int)(h *  ((float) size.width / size.height));
        }
        // The given Dimension is changed in place and returned.
        size.width = w;
        size.height = h;
        return size;
    }

    protected String getFileExtension()
    {
        return ".jpg";
    }

}
