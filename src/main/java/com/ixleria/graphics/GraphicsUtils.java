package com.ixleria.graphics;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Helpers for drawing into images.
 */
public class GraphicsUtils {

	/**
	 * The offset of the shadow drawn by {@link #shadowize}, in pixels down and right.
	 */
	protected static final int SHADOW_OFFSET = 3;

	/**
	 * The colour of the shadow drawn by {@link #shadowize}.
	 */
	protected static final int SHADOW_ARGB = 0x40000000;

	/**
	 * Clears a rectangle to full transparency.
	 *
	 * @param g the graphics of an image with an alpha channel
	 * @param x the left edge
	 * @param y the top edge
	 * @param width the width
	 * @param height the height
	 */
	public static void fillTransparent(Graphics2D g, int x, int y, int width, int height) {
		Composite old = g.getComposite();
		g.setComposite(AlphaComposite.Clear);
		g.fillRect(x, y, width, height);
		g.setComposite(old);
	}

	/**
	 * Clears a whole image to full transparency.
	 *
	 * @param image an image with an alpha channel
	 */
	public static void fillTransparent(BufferedImage image) {
		Graphics2D g = image.createGraphics();
		fillTransparent(g, 0, 0, image.getWidth(), image.getHeight());
		g.dispose();
	}

	/**
	 * Gets an image as a BufferedImage: the image itself when it is one, otherwise a copy.
	 *
	 * @param image the image; it is loaded fully first
	 * @return the BufferedImage
	 */
	public static BufferedImage getBufferedImage(Image image) {
		if (image instanceof BufferedImage) {
			return (BufferedImage) image;
		}
		image = new ImageIcon(image).getImage();
		BufferedImage result = new BufferedImage(Math.max(1, image.getWidth(null)), Math.max(1, image.getHeight(null)),
			BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = result.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return result;
	}

	/**
	 * Stretches an image to another width, keeping its height.
	 *
	 * @param image the image
	 * @param width the new width; at least 1 is used
	 * @return the stretched image
	 */
	public static Image scaleHorizontally(BufferedImage image, int width) {
		return scale(image, Math.max(1, width), image.getHeight());
	}

	/**
	 * Stretches an image to another height, keeping its width.
	 *
	 * @param image the image
	 * @param height the new height; at least 1 is used
	 * @return the stretched image
	 */
	public static Image scaleVertically(BufferedImage image, int height) {
		return scale(image, image.getWidth(), Math.max(1, height));
	}

	/**
	 * @return the image drawn at the given size
	 */
	protected static BufferedImage scale(BufferedImage image, int width, int height) {
		BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = result.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, width, height, null);
		g.dispose();
		return result;
	}

	/**
	 * Makes the fill colour around the edges transparent: every pixel of the fill colour that is
	 * joined to an edge through pixels of the fill colour is cleared. This takes away the fill
	 * outside shaped borders such as round corners.
	 *
	 * @param image an image with an alpha channel; it is changed
	 * @param fill the fill colour; null leaves the image as it is
	 * @return the image
	 */
	public static Image eraseEdges(BufferedImage image, Color fill) {
		if (fill == null) {
			return image;
		}
		int w = image.getWidth();
		int h = image.getHeight();
		int rgb = fill.getRGB();
		int[] argb = image.getRGB(0, 0, w, h, null, 0, w);
		int[] stack = new int[w * h + 2];
		int top = 0;
		for (int x = 0; x < w; x++) {
			stack[top++] = x;
			stack[top++] = (h - 1) * w + x;
			top = push(argb, stack, top - 2, rgb);
		}
		for (int y = 0; y < h; y++) {
			stack[top++] = y * w;
			stack[top++] = y * w + w - 1;
			top = push(argb, stack, top - 2, rgb);
		}
		while (top > 0) {
			int i = stack[--top];
			int x = i % w;
			int y = i / w;
			if (x > 0) {
				top = mark(argb, stack, top, i - 1, rgb);
			}
			if (x < w - 1) {
				top = mark(argb, stack, top, i + 1, rgb);
			}
			if (y > 0) {
				top = mark(argb, stack, top, i - w, rgb);
			}
			if (y < h - 1) {
				top = mark(argb, stack, top, i + w, rgb);
			}
		}
		image.setRGB(0, 0, w, h, argb, 0, w);
		return image;
	}

	/**
	 * Keeps the two just pushed edge pixels on the stack only where they are of the fill colour,
	 * and clears those.
	 */
	private static int push(int[] argb, int[] stack, int top, int rgb) {
		int a = stack[top];
		int b = stack[top + 1];
		top = mark(argb, stack, top, a, rgb);
		return mark(argb, stack, top, b, rgb);
	}

	/**
	 * Clears a pixel of the fill colour and pushes it, so its neighbours are looked at.
	 */
	private static int mark(int[] argb, int[] stack, int top, int i, int rgb) {
		if (argb[i] == rgb) {
			argb[i] = 0;
			stack[top++] = i;
		}
		return top;
	}

	/**
	 * Draws a soft shadow of the image's opaque shape, down and to the right, into the image's
	 * transparent pixels.
	 *
	 * @param image an image with an alpha channel; it is changed
	 */
	public static void shadowize(BufferedImage image) {
		int w = image.getWidth();
		int h = image.getHeight();
		int[] argb = image.getRGB(0, 0, w, h, null, 0, w);
		for (int y = SHADOW_OFFSET; y < h; y++) {
			for (int x = SHADOW_OFFSET; x < w; x++) {
				int i = y * w + x;
				int caster = (y - SHADOW_OFFSET) * w + (x - SHADOW_OFFSET);
				if ((argb[i] >>> 24) == 0 && (argb[caster] >>> 24) != 0) {
					image.setRGB(x, y, SHADOW_ARGB);
				}
			}
		}
	}
}
