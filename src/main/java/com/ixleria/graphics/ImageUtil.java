package com.ixleria.graphics;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Image helpers.
 */
public class ImageUtil {

	/**
	 * Reduces an image to an indexed image of at most the given number of colours. An image with
	 * few enough colours keeps them exactly; otherwise each pixel takes the nearest colour of an
	 * even colour cube, or of an even grey ramp when fewer than 8 colours are allowed.
	 * Transparency is dropped.
	 *
	 * @param image the image
	 * @param maxColors the most colours allowed, 2 to 256
	 * @return the indexed image
	 */
	public static Image reduceImage(Image image, int maxColors) {
		BufferedImage src = GraphicsUtils.getBufferedImage(image);
		int w = src.getWidth();
		int h = src.getHeight();
		int[] pixels = src.getRGB(0, 0, w, h, null, 0, w);
		maxColors = Math.max(2, Math.min(256, maxColors));

		// Gather the colours while there are few enough of them.
		Map palette = new LinkedHashMap();
		for (int i = 0; i < pixels.length && palette.size() <= maxColors; i++) {
			Integer rgb = Integer.valueOf(pixels[i] & 0xFFFFFF);
			if (!palette.containsKey(rgb)) {
				palette.put(rgb, Integer.valueOf(palette.size()));
			}
		}

		byte[] r, g, b;
		byte[] indexes = new byte[pixels.length];
		if (palette.size() <= maxColors) {
			int n = Math.max(2, palette.size());
			r = new byte[n];
			g = new byte[n];
			b = new byte[n];
			for (Map.Entry e : (Iterable<Map.Entry>) palette.entrySet()) {
				int rgb = ((Integer) e.getKey()).intValue();
				int index = ((Integer) e.getValue()).intValue();
				r[index] = (byte) (rgb >> 16);
				g[index] = (byte) (rgb >> 8);
				b[index] = (byte) rgb;
			}
			for (int i = 0; i < pixels.length; i++) {
				indexes[i] = (byte) ((Integer) palette.get(Integer.valueOf(pixels[i] & 0xFFFFFF))).intValue();
			}
		} else if (maxColors < 8) {
			int n = maxColors;
			r = new byte[n];
			g = new byte[n];
			b = new byte[n];
			for (int i = 0; i < n; i++) {
				r[i] = g[i] = b[i] = (byte) (i * 255 / (n - 1));
			}
			for (int i = 0; i < pixels.length; i++) {
				int grey = (((pixels[i] >> 16) & 0xFF) + ((pixels[i] >> 8) & 0xFF) + (pixels[i] & 0xFF)) / 3;
				indexes[i] = (byte) Math.round(grey * (n - 1) / 255f);
			}
		} else {
			int levels = 2;
			while ((levels + 1) * (levels + 1) * (levels + 1) <= maxColors) {
				levels++;
			}
			int n = levels * levels * levels;
			r = new byte[n];
			g = new byte[n];
			b = new byte[n];
			for (int i = 0; i < n; i++) {
				r[i] = (byte) ((i / (levels * levels)) * 255 / (levels - 1));
				g[i] = (byte) (((i / levels) % levels) * 255 / (levels - 1));
				b[i] = (byte) ((i % levels) * 255 / (levels - 1));
			}
			for (int i = 0; i < pixels.length; i++) {
				int ri = Math.round(((pixels[i] >> 16) & 0xFF) * (levels - 1) / 255f);
				int gi = Math.round(((pixels[i] >> 8) & 0xFF) * (levels - 1) / 255f);
				int bi = Math.round((pixels[i] & 0xFF) * (levels - 1) / 255f);
				indexes[i] = (byte) ((ri * levels + gi) * levels + bi);
			}
		}

		IndexColorModel model = new IndexColorModel(8, r.length, r, g, b);
		BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED, model);
		result.getRaster().setDataElements(0, 0, w, h, indexes);
		return result;
	}
}
