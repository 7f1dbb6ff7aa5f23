/*
 * Renders a diagram's drawing area into an image file or stream. doIt first moves to the event
 * thread and, for a diagram element whose editor isn't open, opens that editor around the export
 * and closes it afterwards. doIt0 resolves the editor and the target, shows a file chooser only
 * when neither a stream property nor a path is set, and then calls saveGraphics in a loop that
 * shrinks the image after out-of-memory failures. path and diagram are cleared after each run, so
 * callers set them again before the next doIt.
 */
package com.ixleria.designer.platform.diagram.api.command;

import com.ixleria.core.directory.Lookup;
import com.ixleria.core.threads.ThreadManager;
import com.ixleria.designer.platform.diagram.api.DiagramElement;
import com.ixleria.designer.platform.diagram.api.Globals;
import com.ixleria.designer.platform.diagram.api.IDiagramManager;
import com.ixleria.designer.platform.diagram.api.JDiagram;
import com.ixleria.designer.platform.diagram.api.editor.Editor;
import com.ixleria.designer.platform.diagram.api.layer.EntityLayerPerspectiveMutable;
import com.ixleria.designer.platform.diagram.api.layer.Layer;
import com.ixleria.designer.platform.editor.api.EM;
import com.ixleria.designer.platform.editor.api.IEditor;
import com.ixleria.graphics.GifEncoder;
import com.ixleria.graphics.ImageUtil;
import com.ixleria.io.FileUtils;
import com.ixleria.logging.LogUtils;
import com.ixleria.ui.components.SimpleFileFilter;
import com.ixleria.ui.components.XFileChooser;
import com.ixleria.ui.util.UIUtils;
import com.ixleria.workspace.window.api.IWindowManager;
import com.ixleria.workspace.window.api.Option;
import com.ixleria.workspace.window.api.OptionDialog;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JFileChooser;
import javax.swing.JFrame;

/**
 * Exports a diagram as an image. The target is a supplied stream, a set path, or a path picked in
 * a file chooser. The extension selects the format, by default the subclass's (else "jpg"): the
 * subclass's own format is written by its saveGraphics, "gif" otherwise uses GifEncoder and anything
 * else an ImageIO writer.
 */
public class CmdSaveGraphics extends Cmd {
  /**
   * Caps in pixels on the longer side of the exported image; doIt0 starts from them and cuts its
   * copies by 25% for each out-of-memory retry.
   */
  protected int MAX_WIDTH = 3000;
  protected int MAX_HEIGHT = 3000;

  /**
   * Target file: set by setPath or by the chooser, its extension picks the format, and doIt0
   * clears it when it finishes.
   */
  protected String path = null;
  protected JDiagram diagram = null;
  /**
   * When set, doIt makes sure this element's diagram editor is open before exporting.
   */
  protected DiagramElement element = null;
  
  public CmdSaveGraphics() {
  }

  protected CmdSaveGraphics(String name) {
    super(name);
  }

  /**
   * Stored as the "outputStream" property; doIt0 writes to this stream instead of a file and
   * closes it when done.
   */
  public void setStream(OutputStream out) {
    setProperty("outputStream", out);
  }

  public void doIt() {
    // Rendering and dialogs are done on the event thread, so a call from elsewhere reruns doIt
    // there and waits; exceptions from that are only logged.
    if (ThreadManager.isEventThread() == false) {
      try {
        ThreadManager.invokeAndWait("event", new Runnable() {
          public void run() {
            CmdSaveGraphics.this.doIt();
          }
        });
      }
      catch (Exception ex) {
        log.error(ex.getMessage(), ex);
      }
    }
    else if (element == null) {
      doIt0();
    }
    else {
      DiagramElement targetObject = element;
      String diagramObjectType = "com.ixleria.designer.platform.diagram.entityDiagram.editor";
      String targetPanelType = "com.ixleria.designer.defaultEditorWorkspacePanel";
      // The oid is built from the element and the same panel and editor types used to open it
      // below, so findEditor tells whether that editor is already open.
      String oid = EM.EM.generateEditorOid(targetObject, targetPanelType, diagramObjectType);

      IEditor editor = EM.EM.findEditor(oid);
      boolean alreadyOpen = (editor != null);
      // Receives the editor opened inside the Runnable, since the anonymous class can only use
      // final locals.
      final List openedEditors = new ArrayList();
      if (alreadyOpen == false) {
        // the editor must be open to render the diagram; open it temporarily
        try {
          ThreadManager.invokeAndWait("event", new Runnable() {
            public void run() {
              IEditor editor = EM.EM.openAndFocusEditor(element, "com.ixleria.designer.defaultEditorWorkspacePanel",
                  "com.ixleria.designer.platform.diagram.entityDiagram.editor", null, null);
              if (editor != null) {
                openedEditors.add(editor);
                System.out.println("openEditor: " + editor.getOid());
              }
            }
          });
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }
        if (openedEditors.size() > 0) {
          editor = (IEditor) openedEditors.get(0);
        }
      }
      doIt0();
      // Only an editor opened here is closed, and that happens later on the event thread, after
      // the export has finished.
      if (alreadyOpen == false && editor != null) {
        ThreadManager.invokeLater("event", new Runnable() {
          public void run() {
            IEditor editor = (IEditor) openedEditors.get(0);
            System.out.println("closing: " + editor.getOid());
            EM.EM.closeEditor(editor);
          }
        });
      }
    }
  }

  protected void doIt0() {
    Editor editor = null;
    boolean oldShowGrid = false;
    OutputStream out = null;
    // the format of a subclass (".png" gives "png"), else JPEG
    String extension = getFileExtension().length() > 1 ? getFileExtension().substring(1) : "jpg";
    boolean success = false;
    // A set path overrides that default with its own extension; a leading dot is stripped next,
    // and a missing or empty extension becomes jpg.
    if (this.path != null) {
      extension = FileUtils.getFileExtension(path);
    }
    if (extension != null && extension.startsWith(".")) {
      extension = extension.substring(1, extension.length());
    }
    if (extension == null || extension.length() <= 0) {
      extension = "jpg";
    }

    int width = MAX_WIDTH, height = MAX_HEIGHT;
    try {
      // Without a set diagram the current editor is used and its diagram recorded, which the
      // chooser needs for the proposed file name.
      if (diagram != null) {
        editor = diagram.getEditor();
      }
      else {
        editor = Globals.getCurrentEditor();
        diagram = editor.getDiagram();
      }
      // The grid state is saved so the finally block can restore it after the grid is hidden for
      // rendering.
      oldShowGrid = editor.getGridHidden();

      out = (OutputStream) getProperty("outputStream");

      // The first EntityLayerPerspectiveMutable layer supplies the drawing area; a mismatch with
      // the active layer is only logged.
      List layers = editor.getLayerManager().getLayers();
      Layer dmLayer = null;
      for (int i = 0; i < layers.size(); i++) {
        if (layers.get(i) instanceof EntityLayerPerspectiveMutable) {
          dmLayer = (Layer) layers.get(i);
          break;
        }
      }
      if (dmLayer != editor.getLayerManager().getActiveLayer()) {
        LogUtils.logToFile("CmdSaveGraphics: active layer != diagram layer");
      }

      Rectangle area = dmLayer.calcDrawingArea();
      // Enlarges the exported area by 30 units at the bottom.
      area.height += 30;

      // The chooser appears only when neither a stream nor a path is given.
      if (out == null && path == null) {
        JFileChooser fileChooser = new XFileChooser();
        fileChooser.setCurrentDirectory(new File(UIUtils.getLastFileChooserDirectory()));

        DiagramElement diagramElement = ((IDiagramManager) Lookup.get("com.ixleria.designer.platform.diagram.api.IDiagramManager")).getDiagramElement(diagram);
        String proposeFileName = FileUtils.encodeFileName(diagramElement.getName());
        // Appends .jpg unless a dot sits four characters from the end: "Orders" becomes
        // "Orders.jpg", while "Orders.png" stays as it is.
        if (proposeFileName.lastIndexOf('.') != (proposeFileName.length() - 4)) {
          proposeFileName += ".jpg";
        }
        fileChooser.setSelectedFile(new File(proposeFileName));

        int returnVal = 0;
        SimpleFileFilter fileFilter = null;
        JFrame frame = ((IWindowManager) Lookup.get("com.ixleria.workspace.window.api.IWindowManager")).getMainFrame();
        if (path == null) {
          fileChooser.setAcceptAllFileFilterUsed(true);
          fileFilter = new SimpleFileFilter(".jpg", "JPEG (*.JPEG, *.JPG)");
          fileFilter.addExtension(".jpeg");
          fileChooser.addChoosableFileFilter(fileFilter);
          fileChooser.addChoosableFileFilter(new SimpleFileFilter(".gif", "GIF (*.GIF)"));
          fileChooser.addChoosableFileFilter(new SimpleFileFilter(".png", "PNG (*.PNG)"));
          fileChooser.setFileFilter(fileFilter);
          fileChooser.setDialogTitle("Save Image");
          fileChooser.setApproveButtonText("Save");

          boolean chooseFileAgain;
          // The dialog repeats until a file is approved and may be written, or the dialog is
          // cancelled; any other result, such as an error, shows it again.
          do {
            returnVal = fileChooser.showOpenDialog(frame);
            chooseFileAgain = false;
            if (returnVal == JFileChooser.APPROVE_OPTION) {
              // A chosen format filter sets the extension; with the accept-all filter the earlier
              // one stays, so in the base class a chosen "chart.bmp" becomes "chart.bmp.jpg".
              if (fileChooser.getFileFilter() instanceof SimpleFileFilter) {
                fileFilter = (SimpleFileFilter) fileChooser.getFileFilter();
                extension = fileFilter.getExtension();
              }
              if (extension.startsWith(".")) {
                extension = extension.substring(1, extension.length());
              }
              File file = fileChooser.getSelectedFile();
              path = FileUtils.getCanonicalPath(file);

              if (!path.endsWith("." + extension)) {
                path = path + "." + extension;
                file = new File(path);
              }
              // Declining the overwrite clears path and shows the chooser again.
              if (file.exists()) {
                Option option = OptionDialog.confirmYesNo("File " + file.getName() + " already exists.\r\n" + "Would you like to overwrite it?",
                    "Overwrite?", new Object[]{});
                if (OptionDialog.YES != option) {
                  chooseFileAgain = true;
                  path = null;
                }
              }
            }
            else if (returnVal == JFileChooser.CANCEL_OPTION) {
              // Cancel counts as success so the finally block logs at debug level, and the null
              // path ends doIt0 before anything is written.
              path = null;
              success = true;
            }
            else {
              chooseFileAgain = true;
            }
          }
          while (chooseFileAgain);

          if (path != null) {
            UIUtils.setLastFileChooserDirectory(path);
          }
        }
        // Reached only once the chooser has set a path, since path was null on entering this
        // block; creates the parent directories of the target file.
        if (path != null) {
          try {
            if (!path.endsWith("." + extension)) {
              path = path + "." + extension;
            }
            File file = new File(path);
            file = new File(file.getParent());
            file.mkdirs();
          }
          catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      }

      // Nothing to write after a cancelled chooser; the finally block still restores the grid.
      if (path == null && out == null) {
        return;
      }

      int loopcnt = 0;
      float scale = 1;
      // retry with a smaller image size while encoding runs out of memory
      while (loopcnt < 10) {
        loopcnt++;

        // A stream closed after a failed attempt is reopened on path, and FileOutputStream
        // truncates the partial file.
        if (out == null) {
          File file = new File(path);
          file = new File(file.getParent());
          file.mkdirs();
          out = new BufferedOutputStream(new FileOutputStream(path));
        }
        editor.setGridHidden(true);

        int AW = area.width;
        int AH = area.height;

        // The longer side is scaled down to its cap, and scale only changes when that side exceeds
        // it: a 4000 by 2000 area gives 3000/4000 = 0.75, and after one retry 2250/4000 = 0.5625.
        if (AW >= AH) {
          if (AW > width) {
            scale = (float) width / (float) AW;
          }
        }
        if (AH > AW) {
          if (AH > height) {
            scale = (float) height / (float) AH;
          }
        }

        try {
          // the subclass for the chosen format writes the image with its own encoder
          if (("." + extension).equals(getFileExtension())) {
            saveGraphics(out, editor, area, scale);
          }
          else {
            saveGraphics(out, editor, area, scale, extension);
          }

          success = true;
          break;
        }
        catch (Throwable ex) {
          log.error("Image Encoder failed: ", ex);
          out.close();
          out = null;

          // Only an OutOfMemoryError while writing to a path leads to a retry; any other failure
          // pushes loopcnt past 10 to end the loop. Each failure cuts both caps by 25%: 3000, 2250, 1687.
          if (!(ex instanceof OutOfMemoryError) || path == null) {
            loopcnt = 100;
          }
          width = (int) (width * 0.75);
          height = (int) (height * 0.75);
        }
      }
      out.flush();
      out.close();
    }
    catch (Throwable ex) {
      // Flushes what was written before logging the failure; a failing flush only triggers a
      // garbage collection.
      try {
        out.flush();
      }
      catch (Exception exx) {
        System.gc();
      }
      log.error("Error while exporting Graphics:", ex);
    }
    finally {
      if (success) {
        log.debug("doIt(" + path + ") -> " + success);
      }
      else {
        log.error("doIt(" + path + ") -> " + success);
      }
      if (out != null) {
        try {
          out.close();
        }
        catch (Exception ex) {

        }
      }
      // Restores the grid visibility saved before rendering.
      editor.setGridHidden(oldShowGrid);
      // With path and diagram reset, a later run without setPath or setDiagram uses the chooser
      // and the current editor again.
      path = null;
      diagram = null;
      System.gc();
    }
  }


  /**
   * Empty here, so the base class defaults to jpg; subclasses return their extension with a
   * leading dot, such as ".gif".
   */
  protected String getFileExtension() {
    return "";
  }

  /**
   * Writes the image in the format of getFileExtension(). The subclasses write their format with
   * their own encoders.
   */
  protected void saveGraphics(OutputStream out, Editor editor, Rectangle area, float scale) throws IOException {
    // doIt0 calls this only when the extension with a dot equals getFileExtension(), which never
    // holds for the base class's empty value, so substring(1) always has a dot to strip.
    saveGraphics(out, editor, area, scale, getFileExtension().substring(1));
  }

  /**
   * Paints the area of the editor, scaled, into an image and writes it to out: "gif" with
   * GifEncoder, any other extension with the first ImageIO writer for it.
   */
  protected void saveGraphics(OutputStream out, Editor editor, Rectangle area, float scale, String extension) throws IOException {
    Image image = null;
    Graphics2D g = null;
    try {
      // The image size is the area times scale, while the white fill and the clip use unscaled
      // area sizes because g is already scaled.
      image = new BufferedImage((int) (area.width * scale), (int) (area.height * scale), BufferedImage.TYPE_INT_RGB);
      g = (Graphics2D) image.getGraphics();
      g.scale(scale, scale);
      g.setColor(Color.white);
      g.fillRect(0, 0, area.width, area.height);
      g.setClip(new Rectangle(0, 0, area.width, area.height));
      // Shifts the area's top-left corner to the image origin so only that region is painted.
      g.translate(-area.x, -area.y);
      editor.print(g);

      if (extension.equals("gif")) {
        // GIF holds at most 256 palette colours, so the RGB image is reduced first.
        image = ImageUtil.reduceImage(image, 256);
        GifEncoder encoder = new GifEncoder(image, out);
        encoder.encode();
      }
      else {
        // If no ImageIO writer handles the suffix, next() throws NoSuchElementException, which
        // doIt0 logs without retrying.
        ImageWriter writer = (ImageWriter) ImageIO.getImageWritersBySuffix(extension).next();
        writeImage(writer, (BufferedImage) image, out);
      }
    }
    finally {
      if (g != null) g.dispose();
      if (image != null) image.flush();
    }
  }

  /**
   * Writes the image to out with the writer, then disposes of the writer and closes the image
   * stream, which flushes it to out and drops its cache; out itself stays open.
   */
  protected static void writeImage(ImageWriter writer, BufferedImage image, OutputStream out) throws IOException {
    ImageOutputStream ios = ImageIO.createImageOutputStream(out);
    try {
      writer.setOutput(ios);
      writer.write(image);
    }
    finally {
      writer.dispose();
      if (ios != null) {
        ios.close();
      }
    }
  }

  public void undoIt() {
    System.out.println("Undo does not make sense for CmdSavePS");
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  /**
   * The element's diagram takes precedence, since doIt0 clears the diagram field after each run.
   */
  public JDiagram getDiagram() {
     if(element!=null){
       return element.getDiagram();
     } else 
    return diagram;
  }

  public void setDiagram(JDiagram diagram) {
    this.diagram = diagram;
  }

  public void setDiagramElement(DiagramElement element) {
    this.element = element;
    // Also takes the element's diagram, so doIt0 renders through that diagram's editor.
    this.diagram = element.getDiagram();
  }
  
}
