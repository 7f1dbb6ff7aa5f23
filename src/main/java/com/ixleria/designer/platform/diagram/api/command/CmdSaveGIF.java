/*
 * Writes a diagram area as a GIF: it paints the area at the given scale onto a white RGB image,
 * reduces it to MAX_COLORS colours and encodes it to the stream with GifEncoder.
 * CmdSaveGraphics.doIt0 calls this method when the chosen extension matches ".gif", and supplies
 * out, area and scale.
 */
package com.ixleria.designer.platform.diagram.api.command;

import com.ixleria.designer.platform.diagram.api.editor.Editor;
import com.ixleria.graphics.GifEncoder;
import com.ixleria.graphics.ImageUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

public class CmdSaveGIF extends CmdSaveGraphics {
  public static final int TRANSPARENT_BG_COLOR = 0xEFEFEF;
  public static final int MAX_COLORS = 256;

  public CmdSaveGIF() {
    super("SaveGIF");
  }

  protected void saveGraphics(OutputStream out, Editor editor, Rectangle area, float scale) throws IOException {
    Image image = null;
    Graphics2D g = null;
    try {
      image = new BufferedImage((int) (area.width * scale), (int) (area.height * scale), BufferedImage.TYPE_INT_RGB);
      g = (Graphics2D) image.getGraphics();
      g.scale(scale, scale);
      g.setColor(Color.white);
      g.fillRect(0, 0, area.width, area.height);
      g.setClip(new Rectangle(0, 0, area.width, area.height));
      g.translate(-area.x, -area.y);
      editor.print(g);
      // GIF stores at most 256 palette colours, so the RGB image is reduced before encoding.
      image = ImageUtil.reduceImage(image, MAX_COLORS);

      GifEncoder encoder = new GifEncoder(image, out);
      encoder.encode();
    }
    catch (Throwable ex) {
      log.error("GIFEncoder failed: ", ex);
      // IOExceptions and Errors are rethrown unchanged, so an OutOfMemoryError still reaches the
      // shrink-and-retry loop in doIt0; anything else is wrapped in an IOException.
      if (ex instanceof IOException) throw (IOException) ex;
      if (ex instanceof Error) throw (Error) ex;
      throw new IOException("GIF encoding failed", ex);
    }
    finally {
      if (g != null) g.dispose();
      if (image != null) image.flush();
      image = null;
      g = null;
    }
  }

  protected String getFileExtension() {
    return ".gif";
  }
}
