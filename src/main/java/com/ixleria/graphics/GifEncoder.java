package com.ixleria.graphics;

import java.awt.Image;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Writes an image as a GIF to a stream, through ImageIO. The image should hold at most 256
 * colours (see {@link ImageUtil#reduceImage}).
 */
public class GifEncoder {

	/**
	 * The image to write.
	 */
	protected Image image;

	/**
	 * Where the GIF goes.
	 */
	protected OutputStream out;

	/**
	 * Constructs an encoder.
	 *
	 * @param image the image to write
	 * @param out where the GIF goes; it is not closed
	 */
	public GifEncoder(Image image, OutputStream out) {
		this.image = image;
		this.out = out;
	}

	/**
	 * Writes the GIF.
	 *
	 * @throws IOException when writing fails or no GIF writer is installed
	 */
	public void encode() throws IOException {
		if (!ImageIO.write(GraphicsUtils.getBufferedImage(image), "gif", out)) {
			throw new IOException("no GIF writer available");
		}
		out.flush();
	}
}
