package com.ixleria.core.application.api;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import javax.swing.JComponent;
import javax.swing.JProgressBar;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalProgressBarUI;

/**
 * A Metal progress bar UI that paints a white fill and outline on a black background.
 */
class IxleriaBlackAndWhiteProgressBarUI
	extends MetalProgressBarUI
{
	public static ComponentUI createUI(JComponent c) {
		return new IxleriaBlackAndWhiteProgressBarUI();
	}

	public void paintDeterminate(Graphics g, JComponent c) {
		// A non-Graphics2D context paints nothing.
		if (!(g instanceof Graphics2D)) {
			return;
		}
	
		Insets b = progressBar.getInsets(); // area for border
		int barRectWidth  = progressBar.getWidth();
		int barRectHeight = progressBar.getHeight();
	
		int cellLength = getCellLength();
		int cellSpacing = getCellSpacing();
	
		// amount of progress to draw
		int amountFull = getAmountFull(new Insets(1, 1, 1, 1), barRectWidth,
									   barRectHeight);
	
		// draw the cells
		Graphics2D g2 = (Graphics2D)g;
	
		if (progressBar.getOrientation() == JProgressBar.HORIZONTAL) {
			g2.setColor(Color.white);
	
			Rectangle oldClip = progressBar.getBounds();
	
			g2.setColor(Color.black);
			// Black background first, then the white outline and the white fill from the left
			// edge.
			g2.fillRect(0, 0, barRectWidth, barRectHeight);
			
			g.setColor(Color.white);
			g2.drawRect(0, 0, barRectWidth - 1, barRectHeight - 1);

			g2.fillRect(0, 0, amountFull, barRectHeight);
		}
		else { // VERTICAL
			if ((cellSpacing == 0) && (amountFull > 0)) {
				g2.setStroke(new BasicStroke((float)barRectWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL));
			} else {
				g2.setStroke(new BasicStroke((float)barRectWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0, new float[] {cellLength, cellSpacing}, 0));
			}
			g2.setColor(Color.black);
			g2.fillRect(0, 0, barRectWidth, barRectHeight);
			g2.setColor(Color.white);
			g2.fillRect(0, barRectHeight - amountFull, barRectWidth, amountFull);
		}
	
		// Deal with possible text painting
		if (progressBar.isStringPainted()) {
			paintString(g, b.left, b.top,
						barRectWidth, barRectHeight,
						amountFull, b);
		}
	} // paintDeterminate

	/**
	 * Paints the progress string.
	 *
	 * @param g A graphics context.
	 * @param x The x location of the bounding box to draw the string into.
	 * @param y The y location of the bounding box to draw the string into.
	 * @param width The width of the bounding box to draw the string into.
	 * @param height The height of the bounding box to draw the string into.
	 */
	protected void paintString(Graphics g, int x, int y,
							   int width, int height,
							   int amountFull, Insets b)
	{
		// A vertical fill grows upward, so it starts at y + height - amountFull. For example, with
		// y 0, height 100 and a fill of 30, it starts at 70.
		if (progressBar.getOrientation() == JProgressBar.HORIZONTAL)
			paintString(g, x, y, width, height, x, amountFull, b);
		else
			paintString(g, x, y, width, height, y + height - amountFull, amountFull, b);
	}

	private Rectangle bounds;

	private Rectangle stringBounds;

	protected void paintString(Graphics g, int x, int y,
							   int width, int height,
							   int fillStart, int amountFull, Insets b)
	{
		if (!(g instanceof Graphics2D)) {
			return;
		}

		Graphics2D g2 = (Graphics2D)g;
	
		String progressString = progressBar.getString();
		g2.setFont(progressBar.getFont());
		Point renderLocation = getStringPlacement(g2, progressString, x, y, width, height);
		Rectangle oldClip = g2.getClipBounds();
	
		// The text is drawn white across the whole bar, then black clipped to the filled part, so
		// it contrasts with both areas. The x position is fixed at 5 and the baseline is raised 2
		// pixels.
		if (progressBar.getOrientation() == JProgressBar.HORIZONTAL) {
			g2.setColor(Color.white);
			g2.drawString(progressString, 5, renderLocation.y - 2);
	
			g2.setColor(Color.black);
	
			g2.clipRect(fillStart, y, amountFull, height);
			g.drawString(progressString, 5, renderLocation.y - 2);
		}
		else { // VERTICAL
			g2.setColor(getSelectionBackground());
			AffineTransform rotate =
				AffineTransform.getRotateInstance(Math.PI/2);
			g2.setFont(progressBar.getFont().deriveFont(rotate));
			renderLocation = getStringPlacement(g2, progressString,
												x, y, width, height);
			g2.drawString(progressString, renderLocation.x, renderLocation.y);
	
			g2.setColor(getSelectionForeground());
			g2.clipRect(x, fillStart, width, amountFull);
			g2.drawString(progressString, renderLocation.x, renderLocation.y);
		}

		// Restores the clip so later painting is not limited to the fill area.
		g2.setClip(oldClip);
	} // paintString
}
