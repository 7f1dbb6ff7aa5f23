/*
 * Draws a framed border from eight resource images found under keys built from a base URL, such as
 * "<url>.topLeft" and "<url>.top". paintBorder stretches the edge pieces to fit the bounds,
 * assembles all pieces into an ARGB image, applies a shadow and draws it. paint keeps the result
 * in an offscreen cache and rebuilds it only when dirty. Every setter that can change the picture
 * sets dirty first, and setImage and setOwner also drop the cached corner pieces.
 */
package com.ixleria.designer.platform.diagram.api.presentation;

import com.ixleria.graphics.GraphicsUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class FigImageBorder extends FigImage {

	public FigImageBorder() {
		super();
	}

	/**
	 * Only records the URL, so the bounds start at zero size.
	 */
	public FigImageBorder(int x, int y, String imageUrl) {
		super(x, y, 0, 0, null);
		_imageUrl = imageUrl;
		if (_image != null) {
			setBounds(x, y, _image.getWidth(this), _image.getHeight(this));
		}
	}

	public boolean resume() {
		dirty = true;		
		return super.resume();
	}

	/**
	 * Does not look anything up. It clears the corners so the next paintBorder fetches them again
	 * under the new URL.
	 */
	public void setImage(String imageUrl) {
		_imageUrl = imageUrl;
		dirty = true;
		topLeft = topRight = bottomRight = bottomLeft = null;
	}

	/**
	 * The owner affects both findImageUrl and the owner passed to getIcon, so the cached corners
	 * are dropped.
	 */
	public void setOwner(Object owner) {
		dirty = true;
		topLeft = topRight = bottomRight = bottomLeft = null;
		super.setOwner(owner);
	}

	public void setGroup(Fig group) {
		dirty = true;
		super.setGroup(group);
	}

	public void setFillColor(Color c) {
		dirty = true;
		super.setFillColor(c);
	}
	public void setFilled(boolean filled) {
		dirty = true;		
		super.setFilled(filled);		
	}

	/**
	 * Ignores sizes below the minimum from the last paintBorder, which is 0 before the first
	 * paint. For example, corners 10 wide and a top piece 4 wide give minWidth 24, so a width of
	 * 20 is rejected.
	 */
	void applyBounds(Rectangle r) {
		if (r.width < minWidth || r.height < minHeight) {
			return;
		}
		if (cachedImage == null || r.width != cachedWidth || r.height != cachedHeight) {
			dirty = true;
		}
		super.applyBounds(r);
	}

	// Renders into a cached image that is only rebuilt when marked dirty.
	public void paint(java.awt.Graphics g) {
		if (!_displayed) {
			return;
		}
		Rectangle b = this.getBounds();
		// The buffer is reallocated only when the size changes, and otherwise cleared to
		// transparent. Translating by -b.x, -b.y makes the superclass's absolute coordinates land
		// at the buffer's origin. eraseEdges then replaces the cache, using the fill color.
		if (dirty && b.width > 0 && b.height > 0) {
			if (b.width != cachedWidth || b.height != cachedHeight) {
				cachedImage = new BufferedImage(b.width, b.height, BufferedImage.TYPE_INT_ARGB);
				cachedHeight = b.height;
				cachedWidth = b.width;
			}
			GraphicsUtils.fillTransparent(cachedImage);
			dirty = false;
			java.awt.Graphics g2 = cachedImage.getGraphics();
			g2.translate(-b.x, -b.y);
			super.paint(g2);
			g2.dispose();
			cachedImage = (BufferedImage) GraphicsUtils.eraseEdges(cachedImage, getFillColor());
		}
		// The cache is still null if the bounds were never positive. In that case only an outline
		// is drawn.
		if (cachedImage != null) {
			g.drawImage(cachedImage, b.x, b.y, this);
		} else {
			g.setColor(getLineColor());
			g.drawRect(b.x, b.y, b.width, b.height);
		}
	}

	public void paintBackground(java.awt.Graphics2D g) {
		super.paintBackground(g);
	}

	public void paintBorder(java.awt.Graphics2D g) {

		// An explicit URL wins. Otherwise the key comes from the owner's typeId, and a figure with
		// no INode owner draws nothing.
		String imageUrl = _imageUrl == null ? findImageUrl() : _imageUrl;
		if (imageUrl == null) {
			return;
		}

		Rectangle r = getBounds();
		if (r.width <= 0 || r.height <= 0) {
			return;
		}

		// Corners are looked up once and kept until the image URL or owner changes. Edges are
		// looked up on every paint. Any missing piece draws nothing.
		if (topLeft == null) { topLeft = findImage(imageUrl + ".topLeft"); };
		if (topRight == null) { topRight = findImage(imageUrl + ".topRight"); };
		if (bottomRight == null) { bottomRight = findImage(imageUrl + ".bottomRight"); };
		if (bottomLeft == null) { bottomLeft = findImage(imageUrl + ".bottomLeft"); };
		if (topLeft == null || topRight == null || bottomRight == null || bottomLeft == null) {
			return;
		}

		Image top = findImage(imageUrl + ".top");
		Image right = findImage(imageUrl + ".right");
		Image bottom = findImage(imageUrl + ".bottom");
		Image left = findImage(imageUrl + ".left");		
		if (top == null || right == null || bottom == null || left == null) {
			return;
		}

		// The minimum uses each piece's natural size. For example, corners 10 and 12 wide with a
		// top piece 6 wide give minWidth 28.
		minWidth = topLeft.getWidth(this) + top.getWidth(this) + topRight.getWidth(this);
		minHeight = topLeft.getHeight(this) + left.getHeight(this) + bottomLeft.getHeight(this);

		// Grows the bounds to the minimum and requests a repaint instead of drawing. The border is
		// drawn on a later paint at the new size.
		if (minWidth > r.width || minHeight > r.height) {
			setBounds(r.x, r.y, Math.max(minWidth, r.width), Math.max(minHeight, r.height));
			damage();
			return;
		}

		int width = r.width;
		int height = r.height;

		// The edges are stretched to fill the gap between the corners. For example, a width of 100
		// with corners 10 and 12 wide stretches the top and bottom to 78.
		top = GraphicsUtils.scaleHorizontally(GraphicsUtils.getBufferedImage(top), width - (topLeft.getWidth(this) + topRight.getWidth(this)) );
		bottom = GraphicsUtils.scaleHorizontally(GraphicsUtils.getBufferedImage(bottom), width - (topLeft.getWidth(this) + topRight.getWidth(this)) );
		left = GraphicsUtils.scaleVertically(GraphicsUtils.getBufferedImage(left), height - (topLeft.getHeight(this) + bottomLeft.getHeight(this))) ;
		right = GraphicsUtils.scaleVertically(GraphicsUtils.getBufferedImage(right), height - (topLeft.getHeight(this) + bottomLeft.getHeight(this)) );

		// The edges are placed next to the corners they touch. Left and right start below the top
		// corners' heights, and the bottom is placed at the bottom-left corner's width.
		BufferedImage newImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		GraphicsUtils.fillTransparent(newImage);
		Graphics2D g2 = (Graphics2D) newImage.getGraphics();
		g2.drawImage(topLeft, 0, 0, this);
		g2.drawImage(top, topLeft.getWidth(this), 0, this);
		g2.drawImage(topRight, width - topRight.getWidth(this), 0, this);
		g2.drawImage(right, width - right.getWidth(this), topRight.getHeight(this), this);
		g2.drawImage(bottomRight, width - bottomRight.getWidth(this), height - bottomRight.getHeight(this), this);
		g2.drawImage(bottom, bottomLeft.getWidth(this), height - bottomLeft.getHeight(this), this);
		g2.drawImage(bottomLeft, 0, height - bottomLeft.getHeight(this), this);
		g2.drawImage(left, 0, topLeft.getHeight(this), this);
		g2.dispose();

		GraphicsUtils.shadowize(newImage);
		g.drawImage(newImage, r.x, r.y, this);

	}

	/**
	 * Left empty so that nothing from _image is drawn. The figure shows only its border pieces.
	 */
	public void paintFig(java.awt.Graphics2D g) {
	}

	/**
	 * These hold the size of cachedImage, so paint can tell when the buffer must be reallocated.
	 */
	int cachedWidth = 0;
	int cachedHeight = 0;
	boolean dirty = true;
	BufferedImage  cachedImage = null;
	Image topLeft = null;
	Image topRight = null;
	Image bottomRight = null;
	Image bottomLeft = null;
	/**
	 * These are set by paintBorder and checked by applyBounds to refuse sizes too small for the
	 * pieces.
	 */
	int minWidth = 0;
	int minHeight = 0;
}
