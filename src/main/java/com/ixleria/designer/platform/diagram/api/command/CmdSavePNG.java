package com.ixleria.designer.platform.diagram.api.command;

import com.ixleria.designer.platform.diagram.api.editor.Editor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;

/**
 * This is a command which actually save the graph from the active document window into a PNG image.
 * It is just a subclass of CmdSaveGraphics.
 */
public class CmdSavePNG extends CmdSaveGraphics
{

    public CmdSavePNG()
    {
        super("SavePNG");
    }

    /**
     * Override the method defined in the superclass to actually save the graph into a PNG image file.
     * It uses an ImageIO writer to write the graph into the associated stream.
     */
    protected void saveGraphics(OutputStream destinationOutputStream, Editor editor, Rectangle drawingArea, float scale)
    throws IOException {
        BufferedImage bufferedImage = null;
        Graphics2D g = null;
 
        try {
        	int imageType = BufferedImage.TYPE_INT_RGB;
        	// The image is the drawing area times scale, truncated to int. TYPE_INT_RGB has no
        	// alpha, so the white fill below gives an opaque background.
        	bufferedImage = new BufferedImage((int)(drawingArea.width*scale), (int)(drawingArea.height*scale), imageType);
            g = (Graphics2D)bufferedImage.getGraphics();
        	// Scaling comes before the fill and clip, so those use unscaled drawing-area units.
        	g.scale(scale, scale);
        	g.setColor(Color.white);
        	g.fillRect(0, 0, drawingArea.width, drawingArea.height);
        	g.setClip(new Rectangle(0, 0, drawingArea.width, drawingArea.height));
        	// This maps the area's top-left corner to the image origin after the clip is fixed
        	// there.
        	g.translate(-drawingArea.x, -drawingArea.y);
        	editor.print(g);
        	
            ImageWriter writer = (ImageWriter)ImageIO.getImageWritersByFormatName("png").next();
            writeImage(writer, bufferedImage, destinationOutputStream);
        } catch (Exception e) {
            // Failures, including a missing PNG writer, are printed and rethrown to the caller
            // as an IOException.
            System.out.println("PNGEncoder failed: " + e);
            e.printStackTrace();
            if (e instanceof IOException) {
                throw (IOException)e;
            }
            throw new IOException("PNGEncoder failed: " + e, e);
        } finally {
        	// This runs on every path to release the graphics context and the image buffers.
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

    protected String getFileExtension()
    {
        return ".png";
    }

}
