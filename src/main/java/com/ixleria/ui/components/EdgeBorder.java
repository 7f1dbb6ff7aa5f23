package com.ixleria.ui.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.TitledBorder;

/**
 * A border with a line of its own width and colour on each edge (top, left, bottom, right); a
 * width of 0 or a null colour leaves that edge open. The titled form writes a title at the top,
 * with the top line running beside it.
 */
public class EdgeBorder extends AbstractBorder {

	/**
	 * The line widths: top, left, bottom, right.
	 */
	protected int top, left, bottom, right;

	/**
	 * The line colours: top, left, bottom, right.
	 */
	protected Color topColor, leftColor, bottomColor, rightColor;

	/**
	 * The title, or null.
	 */
	protected String title;

	/**
	 * Where the title sits: TitledBorder.LEFT, CENTER, RIGHT, LEADING, TRAILING or
	 * DEFAULT_JUSTIFICATION (leading).
	 */
	protected int titleJustification;

	/**
	 * Constructs a border with a line per edge.
	 *
	 * @param top the top line width
	 * @param topColor the top line colour
	 * @param left the left line width
	 * @param leftColor the left line colour
	 * @param bottom the bottom line width
	 * @param bottomColor the bottom line colour
	 * @param right the right line width
	 * @param rightColor the right line colour
	 */
	public EdgeBorder(int top, Color topColor, int left, Color leftColor, int bottom, Color bottomColor, int right, Color rightColor) {
		this(null, TitledBorder.DEFAULT_JUSTIFICATION, top, topColor, left, leftColor, bottom, bottomColor, right, rightColor);
	}

	/**
	 * Constructs a titled border with a line per edge.
	 *
	 * @param title the title written at the top
	 * @param titleJustification a TitledBorder justification
	 * @param top the top line width
	 * @param topColor the top line colour
	 * @param left the left line width
	 * @param leftColor the left line colour
	 * @param bottom the bottom line width
	 * @param bottomColor the bottom line colour
	 * @param right the right line width
	 * @param rightColor the right line colour
	 */
	public EdgeBorder(String title, int titleJustification, int top, Color topColor, int left, Color leftColor, int bottom,
		Color bottomColor, int right, Color rightColor) {
		this.title = title;
		this.titleJustification = titleJustification;
		this.top = top;
		this.topColor = topColor;
		this.left = left;
		this.leftColor = leftColor;
		this.bottom = bottom;
		this.bottomColor = bottomColor;
		this.right = right;
		this.rightColor = rightColor;
	}

	/**
	 * @return the font of the title
	 */
	protected Font getTitleFont(Component c) {
		Font font = UIManager.getFont("TitledBorder.font");
		return font != null ? font : c.getFont();
	}

	/**
	 * @see javax.swing.border.AbstractBorder#getBorderInsets(java.awt.Component, java.awt.Insets)
	 */
	public Insets getBorderInsets(Component c, Insets insets) {
		insets.top = top;
		insets.left = left;
		insets.bottom = bottom;
		insets.right = right;
		if (title != null && getTitleFont(c) != null) {
			insets.top = Math.max(top, c.getFontMetrics(getTitleFont(c)).getHeight() + 2);
		}
		return insets;
	}

	/**
	 * @see javax.swing.border.AbstractBorder#getBorderInsets(java.awt.Component)
	 */
	public Insets getBorderInsets(Component c) {
		return getBorderInsets(c, new Insets(0, 0, 0, 0));
	}

	/**
	 * Paints the edge lines and the title.
	 */
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Color old = g.getColor();
		int lineY = y;
		if (title != null && getTitleFont(c) != null) {
			Font font = getTitleFont(c);
			FontMetrics fm = c.getFontMetrics(font);
			int textWidth = fm.stringWidth(title);
			boolean ltr = c.getComponentOrientation().isLeftToRight();
			int textX;
			switch (titleJustification) {
				case TitledBorder.CENTER:
					textX = x + (width - textWidth) / 2;
					break;
				case TitledBorder.RIGHT:
					textX = x + width - textWidth - right - 2;
					break;
				case TitledBorder.TRAILING:
					textX = ltr ? x + width - textWidth - right - 2 : x + left + 2;
					break;
				case TitledBorder.LEFT:
					textX = x + left + 2;
					break;
				default:
					textX = ltr ? x + left + 2 : x + width - textWidth - right - 2;
			}
			Color titleColor = UIManager.getColor("TitledBorder.titleColor");
			g.setColor(titleColor != null ? titleColor : c.getForeground());
			g.setFont(font);
			g.drawString(title, textX, y + fm.getAscent() + 1);
			// The top line runs through the middle of the title, beside the text.
			lineY = y + (fm.getHeight() + 2 - top) / 2;
			if (top > 0 && topColor != null) {
				g.setColor(topColor);
				if (textX - 2 > x) {
					g.fillRect(x, lineY, textX - 2 - x, top);
				}
				if (textX + textWidth + 2 < x + width) {
					g.fillRect(textX + textWidth + 2, lineY, x + width - (textX + textWidth + 2), top);
				}
			}
		} else if (top > 0 && topColor != null) {
			g.setColor(topColor);
			g.fillRect(x, y, width, top);
		}
		if (left > 0 && leftColor != null) {
			g.setColor(leftColor);
			g.fillRect(x, lineY, left, y + height - lineY);
		}
		if (bottom > 0 && bottomColor != null) {
			g.setColor(bottomColor);
			g.fillRect(x, y + height - bottom, width, bottom);
		}
		if (right > 0 && rightColor != null) {
			g.setColor(rightColor);
			g.fillRect(x + width - right, lineY, right, y + height - lineY);
		}
		g.setColor(old);
	}
}
