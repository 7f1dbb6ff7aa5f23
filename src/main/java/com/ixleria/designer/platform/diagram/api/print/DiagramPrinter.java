/*
 * Prints an editor diagram across a grid of pages, scaling it, tiling it and stamping header and
 * footer text on each page. The constructor reserves the header and footer heights. setDiagram
 * then reads the active layer's drawing area and, when that area has changed, runs calculateScale,
 * which chains into adjustNumberOfPages and positionImage to fix the scale, the page counts stored
 * in the shared PrintOptions, and the alignment offsets. The print framework asks for the page
 * count and calls print once per page index. Each call translates and scales the whole diagram so
 * that page's tile lines up with the imageable area.
 */
package com.ixleria.designer.platform.diagram.api.print;

import com.ixleria.designer.platform.diagram.api.DiagramElement;
import com.ixleria.util.StringUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DiagramPrinter implements Pageable, Printable {

	/**
	 * Slot codes passed to printText; the three top slots are used for header text and the three
	 * bottom slots for footer text.
	 */
	private static final int TOP_LEFT = 0;
	private static final int TOP_CENTER = 1;
	private static final int TOP_RIGHT = 2;

	private static final int BOTTOM_LEFT = 3;
	private static final int BOTTOM_CENTER = 4;
	private static final int BOTTOM_RIGHT = 5;

	private DiagramElement diagram = null;
	private PrintOptions options = null;

	/**
	 * Converts diagram units to page units; set by calculateScale and reused for every page.
	 */
	private double scale = 1.0;

	/**
	 * Drawing area of the active layer when setDiagram last ran; compared on each call so the
	 * scale and layout are recomputed only when it changes.
	 */
	private Rectangle diagramBounds = null;
	
	/**
	 * Alignment shifts in page units, measured across the whole multi-page area rather than a
	 * single page; set by positionImage.
	 */
	private int horizontalOffset = 0;
	private int verticalOffset = 0;
	
	/**
	 * Heights reserved at the top and bottom of each page's imageable area, 15 each by default;
	 * calculateScale, adjustNumberOfPages and positionImage subtract both from the usable height.
	 */
	private int headerHeight = 0;
	private int footerHeight = 0;

	public DiagramPrinter(DiagramElement diagram, PrintOptions options) {
		if (diagram == null || options == null) {
			throw new NullPointerException();
		}

		this.options = options;

		// Computed before setDiagram because the scale and page-count arithmetic that setDiagram
		// triggers subtracts these heights.
		this.headerHeight = this.calculateHeaderOffsets();
		this.footerHeight = this.calculateFooterOffsets();
		
		this.setDiagram(diagram);
	}

	public void setDiagram(DiagramElement diagram) {
		if (diagram == null) {
			throw new NullPointerException();
		}

		// The printed extent is the active layer's drawing area, not the whole editor.
		Rectangle bounds = diagram.getDiagram().getEditor().getLayerManager().getActiveLayer().calcDrawingArea();
		this.diagram = diagram;

		// The first call always recalculates because diagramBounds starts null; later calls with
		// an unchanged area keep the existing scale, page counts and offsets.
		if (this.diagramBounds == null || !this.equalRectangles(this.diagramBounds, bounds)) {
			this.diagramBounds = bounds;

			this.calculateScale(this.options);
		}
	}

	/**
	 * Uses the counts as adjusted by adjustNumberOfPages; for example, 2 across by 3 down gives 6
	 * pages.
	 */
	public int getNumberOfPages() {
		return this.options.getNumHorizontalPages() * this.options.getNumVerticalPages();
	}

	/**
	 * Every page index gets the same format and this same Printable; print tells pages apart by
	 * index only.
	 */
	public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
		return this.options.getPageFormat();
	}

	public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
		return this;
	}

	public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
		int result = Printable.NO_SUCH_PAGE;

		// An index at or past the page count returns NO_SUCH_PAGE, which ends the print job.
		if (pageIndex < this.getNumberOfPages()) {
			result = Printable.PAGE_EXISTS;

			this.printPageBorder(g, pageFormat, pageIndex);

			this.printDiagram(g, pageFormat, pageIndex, this.scale);
			
			// Header and footer are drawn after the diagram so their white fills cover any diagram
			// content that runs into the reserved bands.
			this.printHeader(g, pageFormat, pageIndex);
			this.printFooter(g, pageFormat, pageIndex);
		}

		return result;
	}

	protected boolean shouldPrintHeader() {
		return true;
	}
	
	protected boolean shouldPrintFooter() {
		return true;
	}
	
	protected boolean shouldPrintPageBorder() {
		return false;
	}
	
	protected boolean shouldPrintDiagramBorder() {
		return false;
	}
	
	protected int calculateHeaderOffsets() {
		if (this.shouldPrintHeader()) {
			return 15;
		}
		else {
			return 0;
		}
	}
	
	protected int calculateFooterOffsets() {
		if (this.shouldPrintFooter()) {
			return 15;
		}
		else {
			return 0;
		}
	}
	
	/**
	 * Percentage mode multiplies the 0.7 base, so 150% gives 1.05. Fit mode takes the smaller of
	 * the width and height ratios between the page grid's usable area and the diagram. With
	 * imageable width 468 on 2 pages (936) and a diagram 1200 wide, xScale is 0.78. With imageable
	 * height 648 less 30 on 1 page (618) and a diagram 900 high, yScale is about 0.687, which
	 * wins. If neither mode is set, the base 0.7 is used.
	 */
	protected void calculateScale(PrintOptions options) {
		double scale = PrintOptions.DEFAULT_SCALE;

		if (options.scaleToPercentage()) {
			double percentage = options.getScalePercentage() / 100.0;
			scale *= percentage;
		}
		else if (options.fitToMultiplePages()) {
			double imageWidth = options.getPageFormat().getImageableWidth() * (double) options.getNumHorizontalPages();
			double imageHeight = (options.getPageFormat().getImageableHeight() - headerHeight - footerHeight) * (double) options.getNumVerticalPages();

			double xScale = imageWidth / (double) this.diagramBounds.width;
			double yScale = imageHeight / (double) this.diagramBounds.height;

			scale = Math.min(xScale, yScale);
			
			// A diagram that fits on one page is not enlarged past the base scale; with more pages
			// the fitted scale stands even when it is larger.
			if (this.getNumberOfPages() == 1 && scale > PrintOptions.DEFAULT_SCALE) {
				scale = PrintOptions.DEFAULT_SCALE;
			}
		}

		this.scale = scale;
		this.adjustNumberOfPages(options, scale);
	}

	/**
	 * Shrinks, then grows, each page count until the scaled extent fits. Pages are removed while
	 * the extent is less than the width of one page fewer, then added while it exceeds the total.
	 * Continuing the example, 1200 at 0.687 is 824, which is neither under 468 nor over 936, so 2
	 * pages stay. At scale 0.3 the extent is 360, under 468, so the count drops to 1. The setters
	 * clamp at 1 and persist the new counts.
	 */
	protected void adjustNumberOfPages(PrintOptions options, double scale) {
		int numPages = options.getNumHorizontalPages();

		while ((int) (this.diagramBounds.width * scale) < (int) (options.getPageFormat().getImageableWidth() * (numPages - 1))) {
			numPages--;
		}

		while ((int) (this.diagramBounds.width * scale) > (int) (options.getPageFormat().getImageableWidth() * numPages)) {
			numPages++;
		}

		options.setNumHorizontalPages(numPages);

		numPages = options.getNumVerticalPages();

		while ((int) (this.diagramBounds.height * scale) < (int) ((options.getPageFormat().getImageableHeight() - headerHeight - footerHeight) * (numPages - 1))) {
			numPages--;
		}

		while ((int) (this.diagramBounds.height * scale) > (int) ((options.getPageFormat().getImageableHeight() - headerHeight - footerHeight) * numPages)) {
			numPages++;
		}

		options.setNumVerticalPages(numPages);

		this.positionImage(options, scale);
	}

	/**
	 * Each offset is the slack between the page grid and the scaled diagram: right or bottom
	 * alignment takes all of it, centering takes half (integer division), and left or top takes
	 * none. With 936 wide and 824 used, centering gives 56.
	 */
	protected void positionImage(PrintOptions options, double scale) {
		if (options.getHorizontalAlignment() == PrintOptions.LEFT_ALIGNMENT) {
			this.horizontalOffset = 0;
		}
		else if (options.getHorizontalAlignment() == PrintOptions.RIGHT_ALIGNMENT) {
			this.horizontalOffset = (int) ((options.getPageFormat().getImageableWidth() * options.getNumHorizontalPages()) - (this.diagramBounds.width * scale));
		}
		else {
			this.horizontalOffset = (int) ((options.getPageFormat().getImageableWidth() * options.getNumHorizontalPages()) - (this.diagramBounds.width * scale)) / 2;	
		}

		if (options.getVerticalAlignment() == PrintOptions.TOP_ALIGNMENT) {
			this.verticalOffset = 0;
		}
		else if (options.getVerticalAlignment() == PrintOptions.BOTTOM_ALIGNMENT) {
			this.verticalOffset = (int) ((options.getPageFormat().getImageableHeight() - headerHeight - footerHeight) * options.getNumVerticalPages() - (this.diagramBounds.height * scale));
		}
		else {
			this.verticalOffset = (int) ((options.getPageFormat().getImageableHeight() - headerHeight - footerHeight) * options.getNumVerticalPages() - (this.diagramBounds.height * scale)) / 2;	
		}
	}

	/**
	 * Pages run row by row: with 2 across, index 3 is column 1 of row 1.
	 */
	protected int getXPagePosition(int pageIndex) {
		return pageIndex % this.options.getNumHorizontalPages();
	}

	protected int getYPagePosition(int pageIndex) {
		return pageIndex / this.options.getNumHorizontalPages();
	}

	/**
	 * Shifts the diagram left by one imageable width per column, moves it to the imageable origin,
	 * cancels the scaled drawing-area origin and adds the alignment offset. For column 1,
	 * imageable x 72, width 468, bounds.x 10 at scale 0.5 and offset 56, the result is -468 + 72 -
	 * 5 + 56 = -345.
	 */
	protected double getXTranslation(PageFormat pageFormat, int pageIndex, double scale, int offset) {
		return (pageFormat.getImageableWidth() * -this.getXPagePosition(pageIndex)) + pageFormat.getImageableX() - (diagramBounds.x * scale) + offset;
	}

	protected double getYTranslation(PageFormat pageFormat, int pageIndex, double scale, int offset, int headerOffset, int footerOffset) {
		int yPagePosition = this.getYPagePosition(pageIndex);
		// Rearranged, this is -row * (height - header - footer) + header plus the origin terms, so
		// each row advances by the usable height only and content starts just below the header
		// band.
		return (pageFormat.getImageableHeight() * -yPagePosition) + pageFormat.getImageableY() - (diagramBounds.y * scale) + offset + (headerOffset * (yPagePosition + 1)) + (footerOffset * yPagePosition);
	}

	protected boolean equalRectangles(Rectangle r1, Rectangle r2) {
		return r1.x == r2.x && r1.y == r2.y && r1.width == r2.width && r1.height == r2.height;
	}

	protected void printDiagram(Graphics g, PageFormat pageFormat, int pageIndex, double scale) {
		double tx = this.getXTranslation(pageFormat, pageIndex, scale, this.horizontalOffset);
		double ty = this.getYTranslation(pageFormat, pageIndex, scale, this.verticalOffset, headerHeight, footerHeight);

		this.printDiagram(this.diagram, (Graphics2D) g, tx, ty, scale);
	}

	protected void printDiagram(DiagramElement diagram, Graphics2D g2d, double tx, double ty, double scale) {
		AffineTransform oldAT = g2d.getTransform();
		// Scale, then translate: a diagram point (x, y) lands at (scale*x + tx, scale*y + ty).
		AffineTransform newAT = new AffineTransform(scale, 0, 0, scale, tx, ty);

		g2d.transform(newAT);

		// The grid is hidden for printing and its previous state is restored afterwards, so the
		// editor's on-screen setting is left as found.
		boolean gridHidden = diagram.getDiagram().getEditor().getGridHidden();

		diagram.getDiagram().getEditor().setGridHidden(true);
		diagram.getDiagram().getEditor().print(g2d);
		diagram.getDiagram().getEditor().setGridHidden(gridHidden);

		// Restoring the transform keeps header and footer drawing in plain page coordinates.
		g2d.setTransform(oldAT);
	}

	protected void printPageBorder(Graphics g, PageFormat pageFormat, int pageIndex) {
		if (this.shouldPrintPageBorder()) {
			Color oldColor = g.getColor();

			g.setColor(Color.black);
			g.drawRect((int) pageFormat.getImageableX(), (int) pageFormat.getImageableY(), (int) pageFormat.getImageableWidth(), (int) pageFormat.getImageableHeight());
			g.setColor(oldColor);
		}
	}

	protected void printDiagramBorder(Graphics g, Rectangle bounds) {
		if (this.shouldPrintDiagramBorder()) {
			Color oldColor = g.getColor();

			g.setColor(Color.black);
			g.drawRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
			g.setColor(oldColor);
		}
	}

	/**
	 * Expands placeholders: %p project name, %i diagram name, %n one-based page number, %m page
	 * count, %d date as MM/dd/yy, %t time as hh:mm a. Replacements run in that order, so
	 * placeholder text inside a substituted name is expanded by a later step.
	 */
	protected String parseText(String text, int pageIndex) {

		text = StringUtils.replaceAll(text, "%p", this.diagram.getProject().getName());
		text = StringUtils.replaceAll(text, "%i", this.diagram.getName());
		text = StringUtils.replaceAll(text, "%n", Integer.toString(pageIndex + 1));
		text = StringUtils.replaceAll(text, "%m", Integer.toString(this.getNumberOfPages()));

		SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yy");
		text = StringUtils.replaceAll(text, "%d", formatter.format(new Date()));

		formatter.applyPattern("hh:mm a");
		text = StringUtils.replaceAll(text, "%t", formatter.format(new Date()));

		return text;
	}

	protected void printHeader(Graphics g, PageFormat pageFormat, int pageIndex) {
		if (shouldPrintHeader()) {
			// The band is blanked before any text is drawn, so text never overlaps diagram
			// drawing.
			this.fillHeader(g, pageFormat, headerHeight);

			// Null slots are skipped; PrintOptions turns blank entries into null.
			String left = this.options.getLeftHeader();
			String right = this.options.getRightHeader();
			String center = this.options.getCenterHeader();

			if (left != null || right != null || center != null) {

				if (left != null) {
					this.printHeaderText(g, pageFormat, this.parseText(left, pageIndex), TOP_LEFT);
				}

				if (right != null) {
					this.printHeaderText(g, pageFormat, this.parseText(right, pageIndex), TOP_RIGHT);
				}

				if (center != null) {
					this.printHeaderText(g, pageFormat, this.parseText(center, pageIndex), TOP_CENTER);
				}
			}
		}
	}

	protected void printFooter(Graphics g, PageFormat pageFormat, int pageIndex) {
		if (this.shouldPrintFooter()) {
			this.fillFooter(g, pageFormat, footerHeight);

			String left = this.options.getLeftFooter();
			String right = this.options.getRightFooter();
			String center = this.options.getCenterFooter();

			if (left != null || right != null || center != null) {
				if (left != null) {
					this.printFooterText(g, pageFormat, this.parseText(left, pageIndex), BOTTOM_LEFT);
				}

				if (right != null) {
					this.printFooterText(g, pageFormat, this.parseText(right, pageIndex), BOTTOM_RIGHT);
				}

				if (center != null) {
					this.printFooterText(g, pageFormat, this.parseText(center, pageIndex), BOTTOM_CENTER);
				}
			}
		}
	}

	protected void printHeaderLine(Graphics g, PageFormat pageFormat, int pageIndex, int headerHeight) {
		Color oldColor = g.getColor();

		g.setColor(Color.black);
		g.drawLine((int) pageFormat.getImageableX(), (int) (pageFormat.getImageableY() + headerHeight), (int) (pageFormat.getImageableX() + pageFormat.getImageableWidth()), (int) (pageFormat.getImageableY() + headerHeight));
		g.setColor(oldColor);
	}

	protected void printFooterLine(Graphics g, PageFormat pageFormat, int pageIndex, int footerHeight) {
		Color oldColor = g.getColor();

		g.setColor(Color.black);
		g.drawLine((int) pageFormat.getImageableX(), (int) (pageFormat.getImageableY() + pageFormat.getImageableHeight() - footerHeight), (int) (pageFormat.getImageableX() + pageFormat.getImageableWidth()), (int) (pageFormat.getImageableY() + pageFormat.getImageableHeight() - footerHeight));
		g.setColor(oldColor);
	}

	protected void printHeaderText(Graphics g, PageFormat pageFormat, String text, int alignment) {
		this.printText(g, pageFormat, PrintOptions.DEFAULT_HEADER_FONT, text, alignment);
	}

	protected void printFooterText(Graphics g, PageFormat pageFormat, String text, int alignment) {
		this.printText(g, pageFormat, PrintOptions.DEFAULT_FOOTER_FONT, text, alignment);
	}

	/**
	 * Left and right text is inset 5 units from the imageable edges, and centered text is offset
	 * by half its width. Top text sits on a baseline one maximum ascent below the imageable top.
	 * Bottom text sits one maximum descent above the imageable bottom, so glyphs stay inside the
	 * imageable area.
	 */
	protected void printText(Graphics g, PageFormat pageFormat, Font font, String text, int alignment) {
		Font oldFont = g.getFont();
		Color oldColor = g.getColor();

		g.setFont(font);

		FontMetrics metrics = g.getFontMetrics(g.getFont());

		g.setColor(Color.black);

		if (alignment == TOP_LEFT) {
			g.drawString(text, (int) pageFormat.getImageableX() + 5, (int) pageFormat.getImageableY() + metrics.getMaxAscent());
		}
		else if (alignment == TOP_CENTER) {
			g.drawString(text, (int) (pageFormat.getImageableX() + (pageFormat.getImageableWidth() / 2.0) - (metrics.stringWidth(text) / 2)), (int) pageFormat.getImageableY() + metrics.getMaxAscent());
		}
		else if (alignment == TOP_RIGHT) {
			g.drawString(text, (int) (pageFormat.getImageableX() + pageFormat.getImageableWidth() - metrics.stringWidth(text) - 5.0), (int) pageFormat.getImageableY() + metrics.getMaxAscent());
		}
		else if (alignment == BOTTOM_LEFT) {
			g.drawString(text, (int) pageFormat.getImageableX() + 5, (int) (pageFormat.getImageableY() + pageFormat.getImageableHeight() - metrics.getMaxDescent()));
		}
		else if (alignment == BOTTOM_CENTER) {
			g.drawString(text, (int) (pageFormat.getImageableX() + (pageFormat.getImageableWidth() / 2.0) - (metrics.stringWidth(text) / 2)), (int) (pageFormat.getImageableY() + pageFormat.getImageableHeight() - metrics.getMaxDescent()));
		}
		else if (alignment == BOTTOM_RIGHT) {
			g.drawString(text, (int) (pageFormat.getImageableX() + pageFormat.getImageableWidth() - metrics.stringWidth(text) - 5.0), (int) (pageFormat.getImageableY() + pageFormat.getImageableHeight() - metrics.getMaxDescent()));
		}

		// Font and color are restored so later drawing on the same Graphics is unaffected.
		g.setColor(oldColor);
		g.setFont(oldFont);
	}

	/**
	 * Paints over the band using the height passed in, which callers take from headerHeight.
	 */
	protected void fillHeader(Graphics g, PageFormat pageFormat, int headerHeight) {
		Color oldColor = g.getColor();

		g.setColor(Color.white);
		g.fillRect((int) pageFormat.getImageableX(), (int) pageFormat.getImageableY(), (int) pageFormat.getImageableWidth(), headerHeight);
		g.setColor(oldColor);
	}

	protected void fillFooter(Graphics g, PageFormat pageFormat, int footerHeight) {
		Color oldColor = g.getColor();

		g.setColor(Color.white);
		g.fillRect((int) pageFormat.getImageableX(), (int) (pageFormat.getImageableY() + pageFormat.getImageableHeight() - footerHeight), (int) pageFormat.getImageableWidth(), footerHeight);
		g.setColor(oldColor);
	}
}
