/*
 * Holds the page setup used by DiagramPrinter: scaling mode, page grid, alignment and six header
 * and footer text slots. The constructor loads any stored values over the field defaults. Each
 * setter writes its value back as a property under the print.setup.option. prefix on the diagram
 * manager module found through Lookup, so settings carry over to later instances. DiagramPrinter
 * also writes back the page counts it computes, through the same setters.
 */
package com.ixleria.designer.platform.diagram.api.print;

import com.ixleria.core.directory.Lookup;
import com.ixleria.core.module.api.DefaultModule;
import com.ixleria.designer.platform.diagram.api.IDiagramManager;

import java.awt.Font;
import java.awt.print.PageFormat;

public class PrintOptions {

	private static final String PROPERTY_PREFIX = "print.setup.option.";

	private static final String SCALE_TO_PERCENTAGE = PROPERTY_PREFIX + "scaleToPercentage";
	private static final String SCALE_PERCENTAGE = PROPERTY_PREFIX + "scalePercentage";
	private static final String FIT_TO_MULTIPLE_PAGES = PROPERTY_PREFIX + "fitToMultiplePages";
	private static final String NUM_HORIZONTAL_PAGES = PROPERTY_PREFIX + "numHorizontalPages";
	private static final String NUM_VERTICAL_PAGES = PROPERTY_PREFIX + "numVerticalPages";
	private static final String HORIZONTAL_ALIGNMENT = PROPERTY_PREFIX + "horizontalAlignment";
	private static final String VERTICAL_ALIGNMENT = PROPERTY_PREFIX + "verticalAlignment";
	private static final String LEFT_HEADER = PROPERTY_PREFIX + "leftHeader";
	private static final String CENTER_HEADER = PROPERTY_PREFIX + "centerHeader";
	private static final String RIGHT_HEADER = PROPERTY_PREFIX + "rightHeader";
	private static final String LEFT_FOOTER = PROPERTY_PREFIX + "leftFooter";
	private static final String CENTER_FOOTER = PROPERTY_PREFIX + "centerFooter";
	private static final String RIGHT_FOOTER = PROPERTY_PREFIX + "rightFooter";

	/**
	 * Base scale for printing: percentage mode multiplies it, and fit mode never exceeds it on a
	 * single page.
	 */
	public static final double DEFAULT_SCALE = 0.7;

	public static final Font DEFAULT_HEADER_FONT = new Font("dialog", Font.PLAIN, 10);
	public static final Font DEFAULT_FOOTER_FONT = new Font("dialog", Font.PLAIN, 8);

	/**
	 * Horizontal and vertical alignment share one numbering; horizontal accepts RIGHT, LEFT or
	 * CENTER, and vertical accepts TOP, BOTTOM or CENTER.
	 */
	public static final int TOP_ALIGNMENT = 0;
	public static final int RIGHT_ALIGNMENT = 1;
	public static final int BOTTOM_ALIGNMENT = 2;
	public static final int LEFT_ALIGNMENT = 3;
	public static final int CENTER_ALIGNMENT = 4;

	/**
	 * This flag is per instance, so each instance reads stored properties once when created,
	 * over the field defaults below.
	 */
	private boolean initialized = false;

	private PageFormat pageFormat = null;
	private boolean scaleToPercentage = false;
	private int scalePercentage = 100;
	/**
	 * By default the diagram is fitted to a 1 by 1 grid, centered horizontally and placed at the
	 * top.
	 */
	private boolean fitToMultiplePages = true;
	private int numHorizontalPages = 1;
	private int numVerticalPages = 1;
	private int horizontalAlignment = CENTER_ALIGNMENT;
	private int verticalAlignment = TOP_ALIGNMENT;
	private String leftHeader = null;
	private String centerHeader = null;
	private String rightHeader = null;
	private String leftFooter = null;
	private String centerFooter = null;
	private String rightFooter = null;

	/**
	 * Stored properties are read from the diagram manager during construction, so a registered
	 * manager is needed at this point.
	 */
	public PrintOptions(PageFormat pageFormat) {
		this.pageFormat = pageFormat;

		if (!initialized) {
			initialized = initialize();
		}
	}

	public void setPageFormat(PageFormat pageFormat) {
		this.pageFormat = pageFormat;
	}

	public PageFormat getPageFormat() {
		return this.pageFormat;
	}

	public boolean scaleToPercentage() {
		return this.scaleToPercentage;
	}

	public void setScaleToPercentage(boolean scaleToPercentage) {
		// Only a change is persisted; setting the same value again writes nothing.
		if (this.scaleToPercentage != scaleToPercentage) {
			this.scaleToPercentage = scaleToPercentage;
			saveProperty(SCALE_TO_PERCENTAGE, new Boolean(this.scaleToPercentage).toString());
		}
	}

	public int getScalePercentage() {
		return this.scalePercentage;
	}

	public void setScalePercentage(int scalePercentage) {
		if (this.scalePercentage != scalePercentage) {
			this.scalePercentage = scalePercentage;
			saveProperty(SCALE_PERCENTAGE, Integer.toString(this.scalePercentage));
		}
	}

	public void setFitToMultiplePages(boolean fitToMultiplePages) {
		if (this.fitToMultiplePages != fitToMultiplePages) {
			this.fitToMultiplePages = fitToMultiplePages;
			saveProperty(FIT_TO_MULTIPLE_PAGES, new Boolean(this.fitToMultiplePages).toString());
		}
	}

	public boolean fitToMultiplePages() {
		return this.fitToMultiplePages;
	}

	public void setNumHorizontalPages(int numPages) {
		if (this.numHorizontalPages != numPages) {
			// The comparison uses the raw argument, so passing 0 while the count is 1 still stores
			// 1 and saves it.
			this.numHorizontalPages = Math.max(1, numPages);
			saveProperty(NUM_HORIZONTAL_PAGES, Integer.toString(this.numHorizontalPages));
		}
	}

	public int getNumHorizontalPages() {
		return this.numHorizontalPages;
	}

	public void setNumVerticalPages(int numPages) {
		if (this.numVerticalPages != numPages) {
			this.numVerticalPages = Math.max(1, numPages);
			saveProperty(NUM_VERTICAL_PAGES, Integer.toString(this.numVerticalPages));
		}
	}

	public int getNumVerticalPages() {
		return this.numVerticalPages;
	}

	public void setAlignment(int horizontal, int vertical) {
		if (this.horizontalAlignment != horizontal) {
			this.horizontalAlignment = horizontal;

			// Values outside the horizontal set fall back to center. For example, setAlignment(2,
			// 1) stores CENTER horizontally and TOP vertically, since 2 means bottom and 1 means
			// right.
			if (this.horizontalAlignment != RIGHT_ALIGNMENT && this.horizontalAlignment != LEFT_ALIGNMENT && this.horizontalAlignment != CENTER_ALIGNMENT) {
				this.horizontalAlignment = CENTER_ALIGNMENT;
			}

			saveProperty(HORIZONTAL_ALIGNMENT, Integer.toString(this.horizontalAlignment));
		}

		if (this.verticalAlignment != vertical) {
			this.verticalAlignment = vertical;

			if (this.verticalAlignment != TOP_ALIGNMENT && this.verticalAlignment != BOTTOM_ALIGNMENT && this.verticalAlignment != CENTER_ALIGNMENT) {
				this.verticalAlignment = TOP_ALIGNMENT;
			}

			saveProperty(VERTICAL_ALIGNMENT, Integer.toString(this.verticalAlignment));
		}
	}

	public int getHorizontalAlignment() {
		return this.horizontalAlignment;
	}

	public int getVerticalAlignment() {
		return this.verticalAlignment;
	}

	public void setLeftHeader(String header) {
		// The header and footer setters save on every call, changed or not; blank text is stored
		// as null after cleaning.
		this.leftHeader = this.cleanString(header);
		saveProperty(LEFT_HEADER, this.leftHeader);
	}

	public String getLeftHeader() {
		return this.leftHeader;
	}

	public void setCenterHeader(String header) {
		this.centerHeader = this.cleanString(header);
		saveProperty(CENTER_HEADER, this.centerHeader);
	}

	public String getCenterHeader() {
		return this.centerHeader;
	}

	public void setRightHeader(String header) {
		this.rightHeader = this.cleanString(header);
		saveProperty(RIGHT_HEADER, this.rightHeader);
	}

	public String getRightHeader() {
		return this.rightHeader;
	}

	public void setLeftFooter(String footer) {
		this.leftFooter = this.cleanString(footer);
		saveProperty(LEFT_FOOTER, this.leftFooter);
	}

	public String getLeftFooter() {
		return this.leftFooter;
	}

	public void setCenterFooter(String footer) {
		this.centerFooter = this.cleanString(footer);
		saveProperty(CENTER_FOOTER, this.centerFooter);
	}

	public String getCenterFooter() {
		return this.centerFooter;
	}

	public void setRightFooter(String footer) {
		this.rightFooter = this.cleanString(footer);
		saveProperty(RIGHT_FOOTER, this.rightFooter);
	}

	public String getRightFooter() {
		return this.rightFooter;
	}

	/**
	 * Trims text and maps empty results to null: "  Page %n " becomes "Page %n" and "   " becomes
	 * null, so DiagramPrinter skips that slot.
	 */
	protected String cleanString(String s) {
		if (s != null) {
			s = s.trim();
			if (s.equals("")) {
				s = null;
			}
		}

		return s;
	}

	/**
	 * Each property that is present overwrites its default, and an unparsable number leaves the
	 * default in place. A boolean is true only for the text true in any letter case. Values are
	 * taken as stored, without the trimming, clamping or alignment fallback that the setters
	 * apply.
	 */
	protected boolean initialize() {
		String s = this.getProperty(SCALE_TO_PERCENTAGE);
		if (s != null) {
			this.scaleToPercentage = Boolean.valueOf(s).booleanValue();
		}

		s = this.getProperty(SCALE_PERCENTAGE);
		if (s != null) {
			try {
				this.scalePercentage = Integer.parseInt(s);
			}
			catch (NumberFormatException nfe) {
			}
		}

		s = this.getProperty(FIT_TO_MULTIPLE_PAGES);
		if (s != null) {
			this.fitToMultiplePages = Boolean.valueOf(s).booleanValue();
		}

		s = this.getProperty(NUM_HORIZONTAL_PAGES);
		if (s != null) {
			try {
				this.numHorizontalPages = Integer.parseInt(s);
			}
			catch (NumberFormatException nfe) {
			}
		}

		s = this.getProperty(NUM_VERTICAL_PAGES);
		if (s != null) {
			try {
				this.numVerticalPages = Integer.parseInt(s);
			}
			catch (NumberFormatException nfe) {
			}
		}

		s = this.getProperty(HORIZONTAL_ALIGNMENT);
		if (s != null) {
			try {
				this.horizontalAlignment = Integer.parseInt(s);
			}
			catch (NumberFormatException nfe) {
			}
		}

		s = this.getProperty(VERTICAL_ALIGNMENT);
		if (s != null) {
			try {
				this.verticalAlignment = Integer.parseInt(s);
			}
			catch (NumberFormatException nfe) {
			}
		}

		s = this.getProperty(LEFT_HEADER);
		if (s != null) {
			this.leftHeader = s;
		}

		s = this.getProperty(CENTER_HEADER);
		if (s != null) {
			this.centerHeader = s;
		}

		s = this.getProperty(RIGHT_HEADER);
		if (s != null) {
			this.rightHeader = s;
		}

		s = this.getProperty(LEFT_FOOTER);
		if (s != null) {
			this.leftFooter = s;
		}

		s = this.getProperty(CENTER_FOOTER);
		if (s != null) {
			this.centerFooter = s;
		}

		s = this.getProperty(RIGHT_FOOTER);
		if (s != null) {
			this.rightFooter = s;
		}

		// Returning true marks this instance as having read the properties.
		return true;
	}

	public IDiagramManager getDiagramManager() {
		// Resolved by interface name on every call rather than cached.
		return (IDiagramManager) Lookup.get("com.ixleria.designer.platform.diagram.api.IDiagramManager");
	}

	/**
	 * The manager is cast to DefaultModule, so the registered implementation must extend it; reads
	 * also cast each stored value to String.
	 */
	public void saveProperty(String property, Object value) {
		((DefaultModule) this.getDiagramManager()).setProperty(property, value);
	}

	public String getProperty(String property) {
		return (String) ((DefaultModule) this.getDiagramManager()).getProperty(property);
	}
}
