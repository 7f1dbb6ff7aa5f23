/*
 * Draws an AWT image stretched to the figure's bounds, or outlines the bounds in the line color
 * when there is no image. An image is given directly or found by resource key through the
 * IResourceManager got from Lookup. findImage() and findImageUrl build that key from the INode
 * owner, which findOwner finds by walking up the enclosing groups. The figure is also the
 * ImageObserver for its own image's sizes and loading.
 */
package com.ixleria.designer.platform.diagram.api.presentation;

import com.ixleria.core.directory.Lookup;
import com.ixleria.core.resource.api.IResourceManager;
import com.ixleria.designer.platform.diagram.api.graph.INode;
import com.ixleria.workspace.window.api.IWindowManager;

import java.awt.Graphics2D;
import java.awt.Rectangle;

public class FigImage extends Fig implements IFigImage, java.awt.image.ImageObserver {

	public FigImage() {
		super();
		FigImage0();
	}

	public FigImage(int x, int y, int w, int h, java.awt.Image i) {
		super(x, y, w, h);
		_image = i;
		FigImage0();
	}

	public FigImage(int x, int y, java.awt.Image i) {
		this(x, y, 0, 0, i);
		if (i != null) {
			setWidth(i.getWidth(this));
			setHeight(i.getHeight(this));
		}
		FigImage0();
	}

	/**
	 * With a null URL the bounds keep the zero size from the superclass. A URL that resolves to no
	 * image also gives zero size.
	 */
	public FigImage(int x, int y, String imageUrl) {
		super(x, y, 0, 0);
		_imageUrl = imageUrl;
		if (imageUrl != null) {
			_image = findImage(imageUrl);
			if (_image != null) {
				setBounds(x, y, _image.getWidth(this), _image.getHeight(this));
			} else {
				setBounds(x, y, 0, 0);
			}
		}
		FigImage0();
	}

	/**
	 * Sets every image figure to unfilled with zero line width. All constructors call this last,
	 * so these values override anything set earlier.
	 */
	public void FigImage0() {
		doSetProperty("filled", new Boolean(false));
		doSetProperty("lineWidth", new Integer(0));
	}

	/**
	 * Moves the figure to the drag's start point. The dragged width and height are ignored, so the
	 * size still comes from the image.
	 */
	public void createDrag(int x, int y, int w, int h, int startX, int startY) {
		setLocation(startX, startY);
	}

	// Keep receiving updates until the image is complete or has failed.
	public boolean imageUpdate(java.awt.Image img, int infoflags, int x, int y, int width, int height) {
		return (infoflags & (ALLBITS | FRAMEBITS | ERROR)) == 0;
	}

	public void setImage(java.awt.Image image) {
		_image = image;
	}

	/**
	 * The URL is stored even when the lookup fails. The image then becomes null and paintFig falls
	 * back to drawing the outline.
	 */
	public void setImage(String imageUrl) {
		_imageUrl = imageUrl;
		setImage(findImage(imageUrl));
	}

	public String getImageUrl() {
		return _imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		setImage(imageUrl);
	}

	public java.awt.Image getImage() {
		return _image;
	}

	/**
	 * Tries the owner's resourceKey property first, then its typeId. The "" + prefix turns a null
	 * property into the key "null" rather than passing null.
	 */
	public java.awt.Image findImage() {
		Object owner = findOwner();
		java.awt.Image image = null;
		if (owner instanceof INode) {
			image = findImage("" + ((INode) owner).getProperty("resourceKey"));
			if (image == null) {
				image = findImage("" + ((INode) owner).getProperty("typeId"));
			}
		}
		return image;
	}

	/**
	 * Checks the typeId itself, then typeId + ".icon.diagram", then the key from lookupKey. If
	 * none is present it still returns the plain typeId, so callers always get a key for an INode
	 * owner.
	 */
	public String findImageUrl() {
		Object owner = findOwner();
		if (owner instanceof INode) {
			IResourceManager resources = (IResourceManager) Lookup.get("com.ixleria.core.resource.api.IResourceManager");
			String key = "" + ((INode) owner).getProperty("typeId");
			if (resources.containsKey(key)) {
				return key;
			} else if (resources.containsKey(key + ".icon.diagram")) {
				return key + ".icon.diagram";
			} else if (resources.containsKey(resources.lookupKey(key, ".icon.diagram"))) {
				return resources.lookupKey(key, ".icon.diagram");
			} else return key;

		} else {
			return null;
		}
	}

	/**
	 * Climbs the group chain until some level has an owner or the chain ends. The self-reference
	 * check stops a group that is its own group from looping forever.
	 */
	public Object findOwner() {
		Object owner = getOwner();
		Fig group = getGroup();
		while (owner == null && group != null) {
			owner = group.getOwner();
			if (group.getGroup() == group) {
				break;
			} else {
				group = group.getGroup();
			}
		}
		return owner;
	}

	/**
	 * The matched key is resolved twice: getString maps it to a value, and that value, with the
	 * owner, is passed to getIcon.
	 */
	public java.awt.Image findImage(String key) {
		Object owner = findOwner();
		IResourceManager resources = (IResourceManager) Lookup.get("com.ixleria.core.resource.api.IResourceManager");
		IWindowManager windowMgr = (IWindowManager) Lookup.get("com.ixleria.workspace.window.api.IWindowManager");
		javax.swing.ImageIcon icon = null;
		String imageKey = null;
		if (resources.containsKey(key)) {
			imageKey = key;
		} else {
			imageKey = resources.lookupKey(key, ".icon.diagram");
			if (!resources.containsKey(imageKey)) {
				imageKey = null;
			}
		}
		if (imageKey != null) {
			icon = (javax.swing.ImageIcon) resources.getIcon(resources.getString(imageKey, new Object[0]), owner);
		}
		return icon != null ? icon.getImage() : null;
	}

	public void paintFig(Graphics2D g) {
		Rectangle b = getBounds(_sharedBounds);
		if (_image != null) {
			g.drawImage(_image, b.x, b.y, b.width, b.height, this);
		} else {
			g.setColor(getLineColor());
			g.drawRect(b.x, b.y, b.width, b.height);
		}
	}

	/**
	 * Transient, so after deserialization this is null until setImage is called again.
	 */
	protected transient java.awt.Image _image;
	protected String _imageUrl = null;
}
