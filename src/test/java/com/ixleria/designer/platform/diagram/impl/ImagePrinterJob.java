package com.ixleria.designer.platform.diagram.impl;

import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.List;

/**
 * A printer job for the tests that prints each page into an image, as a printer does on paper.
 */
class ImagePrinterJob extends PrinterJob {

	/** The pages printed, as BufferedImages. */
	final List pages = new ArrayList();

	Pageable doc;

	/** Whether an image holds pure red, the colour the tests give a figure. */
	static boolean hasRed(BufferedImage img) {
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < img.getHeight(); y++)
				if ((img.getRGB(x, y) & 0xffffff) == 0xff0000)
					return true;
		return false;
	}

	public void setPageable(Pageable document) { doc = document; }
	public boolean printDialog() { return true; }
	public void print() throws java.awt.print.PrinterException {
		for (int i = 0; i < doc.getNumberOfPages(); i++) {
			PageFormat f = doc.getPageFormat(i);
			BufferedImage page = new BufferedImage((int) f.getWidth(), (int) f.getHeight(), BufferedImage.TYPE_INT_RGB);
			doc.getPrintable(i).print(page.getGraphics(), f, i);
			pages.add(page);
		}
	}
	public void setPrintable(Printable painter) {}
	public void setPrintable(Printable painter, PageFormat format) {}
	public PageFormat pageDialog(PageFormat page) { return page; }
	public PageFormat defaultPage(PageFormat page) { return page; }
	public PageFormat validatePage(PageFormat page) { return page; }
	public void setCopies(int copies) {}
	public int getCopies() { return 1; }
	public String getUserName() { return null; }
	public void setJobName(String jobName) {}
	public String getJobName() { return null; }
	public void cancel() {}
	public boolean isCancelled() { return false; }
}
