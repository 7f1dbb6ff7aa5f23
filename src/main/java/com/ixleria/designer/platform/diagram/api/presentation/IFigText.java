package com.ixleria.designer.platform.diagram.api.presentation;

import java.awt.Color;
import java.awt.Font;

/**
 * A fig showing text. The font commands work on every fig of this type.
 */
public interface IFigText extends IFig {

	public String getText();

	public void setText(String text);

	public Font getFont();

	public void setFont(Font font);

	public Color getTextColor();

	public void setTextColor(Color color);

	public Color getTextFillColor();

	public void setTextFillColor(Color color);

	public boolean getTextFilled();

	public void setTextFilled(boolean filled);

	public boolean getUnderline();

	public void setUnderline(boolean underline);

	public boolean getEditable();

	public void setEditable(boolean editable);

	public boolean getAntialiasing();

	public void setAntialiasing(boolean antialiasing);

	/**
	 * True when the fig deletes itself once its text has been edited to nothing.
	 */
	public boolean getAutoDelete();

	public void setAutoDelete(boolean autoDelete);
}
