package com.ixleria.designer.platform.diagram.api.presentation;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;

/**
 * A fig showing one or more lines of text ("\n" separates lines). Unless it is a FigTextArea, the
 * bounds fit the text whenever the text or font changes; with expandOnly they only grow. While
 * editing (startEditing, as ModeEditText does), typed keys change the text: backspace deletes,
 * Enter or Escape ends the edit.
 */
public class FigText extends Fig implements IFigText, KeyListener, MouseListener {

	/**
	 * Size of the font a new text fig gets.
	 */
	public static int DEFAULT_FONT_SIZE = 12;

	/**
	 * Family of the font a new text fig gets.
	 */
	public static String DEFAULT_FONT_FAMILY = "SansSerif";

	public static final int JUSTIFY_LEFT = 0;
	public static final int JUSTIFY_RIGHT = 1;
	public static final int JUSTIFY_CENTER = 2;

	/**
	 * Space between the text and the left or right side.
	 */
	protected int sideMargin = 2;

	/**
	 * Space between the text and the top or bottom side.
	 */
	protected int topMargin = 1;

	/**
	 * True while typed keys edit the text.
	 */
	protected transient boolean _editing = false;

	/**
	 * Measures text when no component is at hand.
	 */
	private static final Graphics2D measure = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();

	public FigText() {
		super();
		FigText0();
	}

	public FigText(int x, int y, int w, int h) {
		super(x, y, w, h);
		FigText0();
	}

	/**
	 * @param expandOnly when true, text changes only ever make the fig larger
	 */
	public FigText(int x, int y, int w, int h, boolean expandOnly) {
		this(x, y, w, h);
		doSetProperty("expandOnly", Boolean.valueOf(expandOnly));
	}

	public FigText(int x, int y, int w, int h, Color textColor, String fontFamily, int fontSize, boolean bold) {
		this(x, y, w, h);
		doSetProperty("textColor", textColor);
		doSetProperty("font", new Font(fontFamily, bold ? Font.BOLD : Font.PLAIN, fontSize));
	}

	public FigText(int x, int y, int w, int h, Color textColor, Font font) {
		this(x, y, w, h);
		doSetProperty("textColor", textColor);
		doSetProperty("font", font);
	}

	/**
	 * Defaults: black text in the default font.
	 */
	protected void FigText0() {
		doSetProperty("textColor", Color.black);
		doSetProperty("font", new Font(DEFAULT_FONT_FAMILY, Font.PLAIN, DEFAULT_FONT_SIZE));
	}

	// Text properties

	public String getText() {
		return (String) getProperty("text");
	}

	public void setText(String text) {
		setProperty("text", text);
		updateBounds();
		damage();
	}

	public Font getFont() {
		return (Font) getProperty("font");
	}

	public void setFont(Font font) {
		setProperty("font", font);
		updateBounds();
		damage();
	}

	/**
	 * Keeps the family and style of the current font.
	 */
	public void setFontSize(int size) {
		Font font = getFont();
		if (font == null)
			font = new Font(DEFAULT_FONT_FAMILY, Font.PLAIN, size);
		setFont(font.deriveFont((float) size));
	}

	public Color getTextColor() {
		return (Color) getProperty("textColor");
	}

	public void setTextColor(Color color) {
		setProperty("textColor", color);
		damage();
	}

	public Color getTextFillColor() {
		Color c = (Color) getProperty("textFillColor");
		return c != null ? c : Color.white;
	}

	public void setTextFillColor(Color color) {
		setProperty("textFillColor", color);
		damage();
	}

	/**
	 * When true the box behind the text is filled with the text fill colour.
	 */
	public boolean getTextFilled() {
		return getBooleanProperty("textFilled", false);
	}

	public void setTextFilled(boolean filled) {
		setProperty("textFilled", Boolean.valueOf(filled));
		damage();
	}

	public boolean getUnderline() {
		return getBooleanProperty("underline", false);
	}

	public void setUnderline(boolean underline) {
		setProperty("underline", Boolean.valueOf(underline));
		damage();
	}

	public boolean getEditable() {
		return getBooleanProperty("editable", true);
	}

	public void setEditable(boolean editable) {
		setProperty("editable", Boolean.valueOf(editable));
	}

	public boolean getAntialiasing() {
		return getBooleanProperty("antialiasing", true);
	}

	public void setAntialiasing(boolean antialiasing) {
		setProperty("antialiasing", Boolean.valueOf(antialiasing));
		damage();
	}

	public boolean getAutoDelete() {
		return getBooleanProperty("autoDelete", false);
	}

	/**
	 * When set, the fig deletes itself when an edit leaves its text empty.
	 */
	public void setAutoDelete(boolean autoDelete) {
		setProperty("autoDelete", Boolean.valueOf(autoDelete));
	}

	/**
	 * JUSTIFY_LEFT (0), JUSTIFY_RIGHT (1) or JUSTIFY_CENTER (2).
	 */
	public int getJustification() {
		return getIntProperty("justification", JUSTIFY_LEFT);
	}

	public void setJustification(int justification) {
		setProperty("justification", new Integer(justification));
		damage();
	}

	public boolean getExpandOnly() {
		return getBooleanProperty("expandOnly", false);
	}

	public void setExpandOnly(boolean expandOnly) {
		setProperty("expandOnly", Boolean.valueOf(expandOnly));
	}

	/**
	 * Copies the text style (font, colours, fill, underline, antialiasing) of one text fig to
	 * another. Unset colours and fonts are not copied.
	 */
	public static void copyFigTextProperties(IFigText source, FigText target) {
		if (source.getFont() != null)
			target.setFont(source.getFont());
		if (source.getTextColor() != null)
			target.setTextColor(source.getTextColor());
		if (source.getTextFillColor() != null)
			target.setTextFillColor(source.getTextFillColor());
		target.setTextFilled(source.getTextFilled());
		target.setUnderline(source.getUnderline());
		target.setAntialiasing(source.getAntialiasing());
	}

	// Size

	/**
	 * The bounds that fit the text at the current location; with expandOnly never smaller than
	 * now.
	 */
	public Rectangle calcBounds() {
		String[] lines = getLines();
		FontMetrics fm = getFontMetrics();
		int w = 0;
		for (int i = 0; i < lines.length; i++)
			w = Math.max(w, fm.stringWidth(lines[i]));
		w += 2 * sideMargin;
		int h = lines.length * fm.getHeight() + 2 * topMargin;
		if (getExpandOnly()) {
			w = Math.max(w, getWidth());
			h = Math.max(h, getHeight());
		}
		return new Rectangle(getX(), getY(), w, h);
	}

	protected FontMetrics getFontMetrics() {
		Font font = getFont();
		synchronized (measure) {
			return measure.getFontMetrics(font != null ? font : new Font(DEFAULT_FONT_FAMILY, Font.PLAIN, DEFAULT_FONT_SIZE));
		}
	}

	/**
	 * The lines of the text; no text is one empty line.
	 */
	protected String[] getLines() {
		String text = getText();
		return (text == null ? "" : text).split("\n", -1);
	}

	// Painting

	public void paintFig(Graphics2D g) {
		Rectangle b = getBounds();
		if (getTextFilled()) {
			g.setColor(getTextFillColor());
			g.fillRect(b.x, b.y, b.width, b.height);
		}
		Font font = getFont();
		if (font != null)
			g.setFont(font);
		Object oldHint = g.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, getAntialiasing()
				? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		FontMetrics fm = g.getFontMetrics();
		Color color = getTextColor();
		g.setColor(color != null ? color : Color.black);
		String[] lines = getLines();
		int y = b.y + topMargin + fm.getAscent();
		int lineX = b.x;
		for (int i = 0; i < lines.length; i++) {
			int lw = fm.stringWidth(lines[i]);
			switch (getJustification()) {
				case JUSTIFY_RIGHT :
					lineX = b.x + b.width - sideMargin - lw;
					break;
				case JUSTIFY_CENTER :
					lineX = b.x + (b.width - lw) / 2;
					break;
				default :
					lineX = b.x + sideMargin;
			}
			g.drawString(lines[i], lineX, y);
			if (getUnderline() && lw > 0)
				g.drawLine(lineX, y + 1, lineX + lw, y + 1);
			if (_editing && i == lines.length - 1)
				g.drawLine(lineX + lw + 1, y - fm.getAscent(), lineX + lw + 1, y + fm.getDescent());
			y += fm.getHeight();
		}
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, oldHint);
	}

	// Editing

	/**
	 * Start editing the text with the keyboard, if it is editable.
	 */
	public void startEditing() {
		if (getEditable()) {
			_editing = true;
			damage();
		}
	}

	/**
	 * End editing. An emptied text deletes the fig when autoDelete is set.
	 */
	public void stopEditing() {
		if (!_editing)
			return;
		_editing = false;
		damage();
		String text = getText();
		if (getAutoDelete() && (text == null || text.length() == 0))
			delete();
		else if (getLayer() != null)
			getLayer().figChanged(this);
	}

	public void keyTyped(KeyEvent e) {
		if (!_editing)
			return;
		char c = e.getKeyChar();
		String text = getText() == null ? "" : getText();
		if (c == KeyEvent.VK_ESCAPE || c == '\n' || c == '\r')
			stopEditing();
		else if (c == '\b') {
			if (text.length() > 0)
				setText(text.substring(0, text.length() - 1));
		}
		else if (c >= ' ' && c != KeyEvent.VK_DELETE && c != KeyEvent.CHAR_UNDEFINED)
			setText(text + c);
		else
			return;
		e.consume();
	}

	/**
	 * Keys act when typed (keyTyped).
	 */
	public void keyPressed(KeyEvent e) {
	}

	/**
	 * Keys act when typed (keyTyped).
	 */
	public void keyReleased(KeyEvent e) {
	}

	/**
	 * Editing is started by the select mode (ModeEditText), not by the fig's own mouse events.
	 */
	public void mouseClicked(MouseEvent e) {
	}

	/**
	 * Editing is started by the select mode, not by the fig's own mouse events.
	 */
	public void mousePressed(MouseEvent e) {
	}

	/**
	 * Editing is started by the select mode, not by the fig's own mouse events.
	 */
	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * Editing is started by the select mode, not by the fig's own mouse events.
	 */
	public void mouseEntered(MouseEvent e) {
	}

	/**
	 * Editing is started by the select mode, not by the fig's own mouse events.
	 */
	public void mouseExited(MouseEvent e) {
	}
}
