package com.ixleria.util;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

/**
 * Helpers for icons.
 */
public class IconUtils {

	/**
	 * Returns the small system icon for the named file, or the look and feel's generic file (or
	 * folder) icon when the file does not exist or the name is null. The result is always an
	 * ImageIcon, or null when the look and feel has no file icon.
	 */
	public static Icon getSmallFileIcon(String fileName) {
		Icon icon = null;
		File file = fileName == null ? null : new File(fileName);
		if (file != null && file.exists()) {
			try {
				icon = FileSystemView.getFileSystemView().getSystemIcon(file);
			} catch (Exception ex) {
				icon = null;
			}
		}
		if (icon == null)
			icon = UIManager.getIcon(file != null && file.isDirectory() ? "FileView.directoryIcon" : "FileView.fileIcon");
		return toImageIcon(icon);
	}

	/**
	 * Loads an image icon from the URL; null when the URL is null or the image cannot be loaded.
	 */
	public static ImageIcon getImageIcon(URL url) {
		if (url == null)
			return null;
		ImageIcon icon = new ImageIcon(url);
		if (icon.getImageLoadStatus() == MediaTracker.ERRORED || icon.getIconWidth() <= 0)
			return null;
		return icon;
	}

	/**
	 * Wraps the image in an ImageIcon; null for a null image.
	 */
	public static ImageIcon getImageIcon(Image image) {
		return image == null ? null : new ImageIcon(image);
	}

	private static ImageIcon toImageIcon(Icon icon) {
		if (icon == null || icon instanceof ImageIcon)
			return (ImageIcon) icon;
		BufferedImage image = new BufferedImage(Math.max(1, icon.getIconWidth()), Math.max(1, icon.getIconHeight()), BufferedImage.TYPE_INT_ARGB);
		Graphics g = image.createGraphics();
		try {
			icon.paintIcon(new JLabel(), g, 0, 0);
		} finally {
			g.dispose();
		}
		return new ImageIcon(image);
	}

}
