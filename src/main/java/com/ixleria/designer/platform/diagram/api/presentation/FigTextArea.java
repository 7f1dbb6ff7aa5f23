/*
 * Shows a figure's text through a hidden Swing text component (an HTML rich text pane or a
 * word-wrapping JTextArea) placed on the first editor's component of the figure's layer. When not
 * editing, paintFig draws a cached transparent image of that component, inset 3 pixels.
 * startEditing shows the live component, and stopEditing copies its text back. Outside editing,
 * mouse and key events the component receives are passed on to the editor's component. Changes to
 * text, font, colour or size set _dirty so the image is rebuilt on the next paint, and autoSize
 * resizes the figure, or its group, to fit the text.
 */
package com.ixleria.designer.platform.diagram.api.presentation;

import com.ixleria.designer.platform.diagram.api.editor.Editor;
import com.ixleria.designer.platform.diagram.api.layer.Layer;
import com.ixleria.workspace.richtext.HTMLRichTextPane;
import com.ixleria.workspace.window.plaf.basic.BasicFocusUtils;

import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * This class implements an editable text area.
 */
public class FigTextArea extends FigText implements MouseMotionListener {
    // constants
    public static int MAX_WIDTH = 2000;
    /**
     * Non-final, but MAX_SIZE below copies these values once at class initialisation, so later
     * changes to them do not alter what getMaximumSize returns.
     */
    public static int MAX_HEIGHT = 2000;
    public static Dimension MAX_SIZE = new Dimension(MAX_WIDTH, MAX_HEIGHT);

    // minimum size constraints
    public static final int MIN_AUTOSIZE_WIDTH = 100;
    /**
     * Lower bounds for getPreferredSize, and the size autoSize resets to when shrinkToFit is on
     * and the text is empty.
     */
    public static final int MIN_AUTOSIZE_HEIGHT = 75;

    // members
    protected JTextComponent textPane = null;
    /**
     * Cached ARGB rendering of textPane, drawn by paintFig whenever editing is false; rebuilt only
     * when it is null or _dirty is set.
     */
    protected Image textPaneImage = null;
    /**
     * Assigned in paintFig when textPane is attached; proxyEvent forwards events to this editor's
     * component only once it is non-null.
     */
    protected Editor editor = null;
    /**
     * Re-entrancy guard for proxyEvent, so an event that comes back to this fig while it is being
     * dispatched to the editor is not forwarded a second time.
     */
    protected boolean notifying = false;

    /**
     * True between startEditing and stopEditing; while set, paintFig draws nothing, the visible
     * pane paints itself, and proxyEvent forwards nothing.
     */
    protected boolean editing = false;
    /**
     * Set for the duration of autoSize, so bounds changes it causes neither re-enter autoSize nor
     * mark the image dirty in applyBounds.
     */
    protected boolean autoSizing = false;
    /**
     * Alpha 0, so the pane's background adds nothing to the image and the fill beneath shows
     * through.
     */
    protected static Color TRANSPARENT_WHITE = new Color(255, 255, 255, 0);
    /**
     * Fig size when the image was last rebuilt; applyBounds compares new bounds with these to
     * decide whether a redraw is needed.
     */
    protected int _lastWidth = 0;
    protected int _lastHeight = 0;
    /**
     * Starts true so the first paint builds the image.
     */
    protected boolean _dirty = true;
    protected boolean shrinkToFit = false;
    /**
     * Read only in FigTextArea0: true builds an HTMLRichTextPane that keeps its own formatting, so
     * setFont and setTextColor do not touch it; false builds a JTextArea that follows both.
     */
    protected boolean useRichText = true;
    protected boolean autosize = true;
    protected boolean autosizeHeight = true;
    protected boolean autosizeWidth = true;


    /**
     * Gap on each side between the fig bounds and the pane bounds in applyBounds; paintFig uses a
     * literal 3 for the same inset.
     */
    protected int edgeBuffer = 3;


    /**
     * Every constructor calls FigTextArea0 after the superclass constructor, so any setText or
     * setFont run during superclass construction finds textPane null and skips the pane.
     */
    public FigTextArea() {
        FigTextArea0();
    }

    public FigTextArea(int x, int y, int w, int h,
                       Color text_color,
                       String font_name,
                       int font_size,
                       boolean bold) {
        super(x, y, w, h, text_color, font_name, font_size, bold);
        FigTextArea0();
    }

    public FigTextArea(int x, int y, int w, int h,
                       Color text_color,
                       String font_name,
                       int font_size) {
        super(x, y, w, h, text_color, font_name, font_size, false);
        FigTextArea0();
    }

    public FigTextArea(int x, int y, int w, int h,
                       Color text_color,
                       Font font) {
        super(x, y, w, h, text_color, font);
        FigTextArea0();
    }

    public FigTextArea(int x, int y, int w, int h) {
        super(x, y, w, h);
        FigTextArea0();
    }

    public FigTextArea(int x, int y, int w, int h, boolean recurse) {
        super(x, y, w, h, recurse);
        FigTextArea0();
    }


    /**
     * Builds and configures textPane; it must run before the pane-dependent methods have any
     * effect, and it ends by pushing the current text into the new pane.
     */
    protected void FigTextArea0() {
        setOpaque(true);
        if (useRichText) {
            textPane = new HTMLRichTextPane() {
                public void paintComponent(Graphics g) {
                    // Fractional metrics are forced to the default for painting and then restored,
                    // matching the hint updateImage sets, so on-screen editing and the cached
                    // image lay text out the same way.
                    Object oldFracMetrics = ((Graphics2D)g).getRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS);
                    ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                            RenderingHints.VALUE_FRACTIONALMETRICS_DEFAULT);
                    super.paintComponent(g);
                    ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, oldFracMetrics);
                }
            };
            ((HTMLRichTextPane)textPane).setAutosize(false);
        }
        else {
            textPane = new JTextArea() {
                public void paintComponent(Graphics g) {
                    Object oldFracMetrics = ((Graphics2D)g).getRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS);
                    ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                            RenderingHints.VALUE_FRACTIONALMETRICS_DEFAULT);
                    super.paintComponent(g);
                    ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, oldFracMetrics);
                }
            };
        }
        // resize while typing
        textPane.addKeyListener(new KeyAdapter() {
            // Grows the fig as characters are typed; autoSize returns at once unless the fig is
            // started, on a layer and the pane is visible, so this only acts during editing.
            public void keyTyped(KeyEvent e) {
                autoSize();
            }
        });
        textPane.setBackground(TRANSPARENT_WHITE);
        textPane.setOpaque(false);
        textPane.setBorder(null);
        // Read-only until startEditing; the fig is edited only through that path.
        textPane.setEditable(false);
        if(textPane instanceof JTextArea) {
            ((JTextArea)textPane).setLineWrap(true);
            ((JTextArea)textPane).setWrapStyleWord(true);
        }

        // dispatch events through to the fig which is an observer
        textPane.addMouseListener(this);
        // The fig listens to its own pane, and each handler hands the event to proxyEvent.
        textPane.addMouseMotionListener(this);
        textPane.addKeyListener(this);
        // With the rich pane, or when no font is set yet, the fig's font is reset to the default
        // family and size; setFont then stores it without applying it to the rich pane.
        Font font = getFont();
        if(font != null && !useRichText) {
            textPane.setFont(font);
        }
        else {
            setFont(new Font(DEFAULT_FONT_FAMILY, Font.PLAIN,
                    DEFAULT_FONT_SIZE));
        }
        // Hidden until startEditing; updateImage shows it briefly only to paint it.
        textPane.setVisible(false);
        setFilled(false);
        setLineWidth(1);
        setText(getText());
    }

    /**
     * autoSize runs only on the call that moves the fig from not started to started.
     */
    public boolean startup() {
        if (!_started && super.startup()) {
            autoSize();
        }
        return _started;
    }

    public boolean resume() {
        if (!_started && super.resume()) {
        }
        return _started;
    }

    public void setText(String text) {

        // Captured before super.setText so the property change reports the previous value.
        String old_text = getText();

        super.setText(text);
        if (textPane != null) {
            // Read back after super.setText so the pane gets exactly what was stored; the pane is
            // rewritten and resized only when its content differs, and null empties it.
            text = getText();
            if (text != null) {
                if (!text.equals(textPane.getText())) {
                    textPane.setText(text);
                    autoSize();
                }
            } else {
                textPane.setText("");
                autoSize();
            }
        }
        firePropertyChanged("text", old_text, text);
        _dirty = true;
        damage();
    }

    public void setFont(Font font) {
        setProperty("font", font);
        // Only the plain JTextArea follows the fig font; the rich pane keeps its own formatting.
        if (textPane != null && !useRichText) {
            textPane.setFont((Font)getProperty("font"));
        }
        _dirty = true;
        damage();
    }

    public void setTextColor(Color color) {
        setProperty("textColor", color);
        if (textPane != null && !useRichText) {
            textPane.setForeground((Color)getProperty("textColor"));
            String text = textPane.getText();
            textPane.setText(text); // To make sure the foreground color is applied
        }
        _dirty = true;
        damage();
    }

    public void setFillColor(Color fillColor) {
        super.setFillColor(fillColor);
    }


    public void setLayer(Layer layer) {
        // When the fig moves to a different layer, the pane is detached from the old layer's first
        // editor component; with no parent, the next paintFig attaches it to the new layer's
        // editor.
        if (getLayer() != null && layer != getLayer()) {
            ((Editor) getLayer().getEditors().get(0)).getJComponent().remove(textPane);
        }
        super.setLayer(layer);
    }

    //overrides in order to nab and pass the event
    public void keyTyped(KeyEvent e) {
        // Forwarded before Escape is checked; while editing, proxyEvent forwards nothing, so
        // Escape then only ends editing.
        proxyEvent(e);
        // exit edit on escape
        if (e.getKeyChar() == KeyEvent.VK_ESCAPE) {
            stopEditing();
        }
    }

    public void keyPressed(KeyEvent e) {
        proxyEvent(e);
    }

    public void keyReleased(KeyEvent e) {
        proxyEvent(e);
    }

    public void mouseClicked(java.awt.event.MouseEvent e) {
        proxyEvent((e));
    }

    public void mousePressed(java.awt.event.MouseEvent e) {
        proxyEvent(e);
    }

    public void mouseReleased(java.awt.event.MouseEvent e) {
        proxyEvent(e);
    }

    public void mouseEntered(java.awt.event.MouseEvent e) {
        proxyEvent(e);
    }

    public void mouseExited(java.awt.event.MouseEvent e) {
        proxyEvent(e);
    }

    public void mouseDragged(java.awt.event.MouseEvent e) {
        proxyEvent(e);
    }

    public void mouseMoved(java.awt.event.MouseEvent e) {
        proxyEvent(e);
    }

    /**
     * Forwards an event only when not editing, the editor is known and the pane is its source;
     * other events are ignored.
     */
    protected void proxyEvent(AWTEvent e) {
        if (notifying) {
            return;
        }

        notifying = true;
        try {
            if (!editing && editor != null && (e.getSource() == textPane)) {
                Point point = null;
                int x = 0;
                int y = 0;
                if (e instanceof MouseEvent) {
                    x = ((MouseEvent) e).getX();
                    y = ((MouseEvent) e).getY();
                    // Mouse coordinates are moved from pane space to editor space and restored
                    // after dispatch so other listeners see the original values. Example: pane at
                    // (103, 53) in the editor, click at (10, 5), dispatched as (113, 58), then
                    // reset to (10, 5).
                    point = SwingUtilities.convertPoint((Component)e.getSource(), x, y, editor.getJComponent());
                    // tweak the point
                    ((MouseEvent) e).translatePoint(point.x - x, point.y - y);
                }
                editor.getJComponent().dispatchEvent(e);
                if (e instanceof MouseEvent) {
                    ((MouseEvent) e).translatePoint(x - point.x, y - point.y);
                }
            }
        } finally {
            // Cleared in finally so an exception during dispatch does not block all later
            // forwarding.
            notifying = false;
        }
    }


    public void startEditing() {
        if (getEditable()) {
            // Nothing happens unless getEditable is true.
            editing = true;
            String text = getText();
            if (text != null)
                textPane.setText(text);
            textPane.setEditable(true);
            textPane.setVisible(true);
            BasicFocusUtils.findFocus(textPane);
            textPane.setCaretPosition(0);
            BasicFocusUtils.findFocus(textPane);
            // The damage repaints the area so the cached image stops being drawn while the live
            // pane is shown.
            _dirty = true;
            damage();
        }
    }

    public void stopEditing() {
        try {
            textPane.setEditable(false);
            // setText runs while the pane is still visible, so the autoSize inside it can run;
            // after setVisible(false), autoSize would return early.
            setText(textPane.getText());
            textPane.setVisible(false);
            if (getLayer() != null) {
                getLayer().figChanged(this);
            }
        } finally {
            editing = false;
        }
        _dirty = true;
        damage();
    }


    protected void updateImage() {
        // Does nothing until the pane has a parent, so textPaneImage stays null and paintFig draws
        // nothing before the pane is attached.
        if (!(textPane == null || textPane.getParent() == null)) {
            // temporarily make the textPane visible so that it paints
            boolean old_editing = editing;
            editing = true;
            boolean old_visible = textPane.isVisible();
            textPane.setVisible(true);
            textPane.repaint(0);

            int w = textPane.getWidth();
            int h = textPane.getHeight();

            // Both sizes are clamped to at least 1 because BufferedImage rejects zero or negative
            // dimensions, as for a pane that has not been laid out yet.
            if (w < 1) {
                w = 1;
            }

            if (h <= 1) {
                h = 1;
            }

            textPaneImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D bufferedImageGraphics = (Graphics2D) ((BufferedImage) textPaneImage).createGraphics();
            bufferedImageGraphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                    RenderingHints.VALUE_FRACTIONALMETRICS_DEFAULT);
            bufferedImageGraphics.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
                    RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
            Composite oldcomp = bufferedImageGraphics.getComposite();
            // Clearing with the CLEAR composite leaves every pixel fully transparent before the
            // text is painted, then the previous composite is restored.
            bufferedImageGraphics.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR,
                    0));
            bufferedImageGraphics.fill(new Rectangle2D.Double(0, 0, w, h));
            bufferedImageGraphics.setComposite(oldcomp);
            // Paints the pane straight into the image, giving text on a transparent background;
            // editing and visibility are then set back to their earlier values.
            textPane.paint(bufferedImageGraphics);
            bufferedImageGraphics.dispose();
            editing = old_editing;
            textPane.setVisible(old_visible);
        }
    }


    public void paintFig(Graphics2D g) {
        // Attaches the pane to the first editor of the layer if it has no parent yet, and records
        // that editor for proxyEvent.
        if (!(textPane == null || textPane.getParent() != null)) {
            // attach the text pane to the editor component
            Layer layer = getLayer();
            if (layer != null) {
                editor = (Editor) getLayer().getEditors().get(0);
                editor.getJComponent().add(textPane);
            }
        }
        if (!editing) {

            Rectangle rect = getBounds();
            // The image is rebuilt only when missing or dirty; the size recorded here lets
            // applyBounds tell a real resize from a move.
            if ((textPaneImage == null) || _dirty) {
                if (textPaneImage == null) {
                    ;
                }
                updateImage();
                _dirty = false;
                _lastWidth = rect.width;
                _lastHeight = rect.height;
            }

            if (editor != null) {
                JComponent jComponent = editor.getJComponent();

                if (!editing) {
                    if (textPaneImage != null) {
                        // Draws the image inset 3 pixels and cropped to the bounds minus 6.
                        // Example: bounds 200×100 and image 194×94 draw fully; a 250-wide image is
                        // cut to 194.
                        int x = rect.x + 3;
                        int y = rect.y + 3;
                        int w = Math.min(textPaneImage.getWidth(jComponent), rect.width - 6);
                        int h = Math.min(textPaneImage.getHeight(jComponent), rect.height - 6);
                        g.drawImage(textPaneImage, x, y, x + w, y + h, 0, 0, w, h, jComponent);
                    }
                }
            }
        }
    }

    /**
     * Returns the stored bounds unchanged, with no measuring of the text.
     */
    public Rectangle calcBounds() {
        return getBounds();
    }

    /**
     * Height is the root view's minimum vertical span plus 10; width is a fixed 20.
     */
    public Dimension getMinimumSize() {
        int heightNoScrollBar = (int) textPane.getUI().getRootView(textPane).getMinimumSpan(1) + 10;
        return new Dimension(20, heightNoScrollBar);
    }


    public Dimension getMaximumSize() {
        return MAX_SIZE;
    }


    /**
     * Text spans are raised to at least 100×75. Example: spans 40 wide and 20 tall give 40 and 30,
     * raised to 100×75.
     */
    public Dimension getPreferredSize() {
        int heightNoScrollBar = (int) textPane.getUI().getRootView(textPane).getMinimumSpan(1) + 10;
        int widthNoScrollBar = (int) textPane.getUI().getRootView(textPane).getMinimumSpan(0);

        int h = Math.max(heightNoScrollBar, MIN_AUTOSIZE_HEIGHT);
        int w = Math.max(widthNoScrollBar, MIN_AUTOSIZE_WIDTH);
        return new Dimension(w, h);
    }

    public void setBounds(Rectangle r) {
        super.setBounds(r);
    }

    void applyBounds(Rectangle r) {
        super.applyBounds(r);
        if (textPane != null) {
            // The pane is inset by edgeBuffer and its minimum, maximum and preferred sizes are
            // fixed to that size. Example: fig (100, 50, 200, 100) gives pane (103, 53, 194, 94).
            Rectangle newBnds = new Rectangle();
            newBnds.x = r.x + edgeBuffer;
            newBnds.y = r.y + edgeBuffer;
            newBnds.width = r.width - 2*edgeBuffer;
            newBnds.height = r.height - 2*edgeBuffer;
            textPane.setBounds(newBnds);
            Dimension dim = new Dimension(newBnds.width, newBnds.height);
            textPane.setMinimumSize(dim);
            textPane.setMaximumSize(dim);
            textPane.setPreferredSize(dim);
        }
        // Only a size change marks the image dirty; a pure move does not, because the image does
        // not depend on position.
        if (!editing && !autoSizing && (r.width != _lastWidth || r.height != _lastHeight)) {
            _dirty = true;
            damage();
        }
    }

    /**
     * Resizes the whole group when the fig belongs to one, laying it out first. The extra size the
     * group has beyond this fig is kept, so the pane itself ends up fitting the text.
     */
    protected void autoSize() {
        if (!autosize) return;
        if (!_started) {
            return;
        }
        if (textPane == null || !textPane.isVisible()) {
            return;
        }
        else if(autoSizing) {
            return;
        }
        else if(getLayer() == null) {
            return;
        }

        try {
            autoSizing = true;
            Fig fig = getGroup();
            if (fig == null) {
                fig = this;
            }
            // This is the group layout fig.
            if (fig instanceof FigGroup) {
                ((FigGroup) fig).layoutFig();
            }
            Rectangle bounds = fig.getBounds();
            // With shrinkToFit on, empty text resets the fig or group to the minimum autosize
            // width and height.
            if (shrinkToFit && ((textPane.getText() == null) || "".equals(textPane.getText()))) {
                _dirty = true;
                fig.setBounds(bounds.x, bounds.y, MIN_AUTOSIZE_WIDTH, MIN_AUTOSIZE_HEIGHT);
                fig.damage();
            } else {
                if (autosizeWidth) {
                    int widthNoScrollBar = 0;
                    if (!useRichText)
                        widthNoScrollBar = (int) textPane.getUI().getRootView(textPane).getPreferredSpan(0);
                    else
                        widthNoScrollBar = (int) textPane.getUI().getRootView(textPane).getMinimumSpan(0);
                    // Width only grows, to the text span plus 20, plus whatever width the group has
                    // beyond this fig. It is never reduced here.
                    if (textPane.getWidth() < widthNoScrollBar) {
                        bounds.width = widthNoScrollBar + 20 + (fig.getWidth() - getWidth());
                        fig.setBounds(bounds);
                        _dirty = true;
                        fig.damage();
                    }
                }

                // Height grows to the text span plus one line height whenever the span reaches the
                // pane height.
                if (autosizeHeight) {
                    Font font = textPane.getFont();
                    int padding = textPane.getFontMetrics(font).getHeight();
                    int heightNoScrollBar = (int) textPane.getUI().getRootView(textPane).getPreferredSpan(1);
                    int hPane = textPane.getHeight();
                    if (heightNoScrollBar >= hPane) {
                        bounds.height = heightNoScrollBar + padding + (fig.getHeight() - getHeight());
                        fig.setBounds(bounds);
                        _dirty = true;
                        fig.damage();
                    } else if (shrinkToFit && ((heightNoScrollBar + (2 * padding)) <= hPane)) {
                        fig.setBounds(bounds.x, bounds.y, bounds.width, (bounds.height -
                                ((hPane - (heightNoScrollBar + padding)))));
                        _dirty = true;
                        fig.damage();
                    }
                }
            }
        } finally {
            // Cleared in finally so an exception during resizing does not turn autosizing off for
            // good.
            autoSizing = false;
        }
    }

    public boolean isShrinkToFit() {
        return shrinkToFit;
    }

    /**
     * Takes effect on the next autoSize; setting it neither resizes nor repaints.
     */
    public void setShrinkToFit(boolean shrinkToFit) {
        this.shrinkToFit = shrinkToFit;
    }
}
