/*
 * Renders diagram pages into one offscreen image and shows them scaled to the screen in a label,
 * with first, previous, next and last buttons and an editable page number. The constructor builds
 * a DiagramPrinter, then the image panel, which allocates the buffer from the first page's format,
 * then the navigation panel, and only then loads page 1, because loading needs the buffer, label
 * and field. Every navigation path ends in loadPreviewPage, which checks the range, redraws into
 * the shared previewGraphics, rescales, and updates currentPage, the field text and button
 * enablement. A successful shutdown releases the image and graphics and nulls the fields.
 */
package com.ixleria.designer.platform.diagram.api.print;

import com.ixleria.core.directory.Lookup;
import com.ixleria.core.resource.api.IResourceManager;
import com.ixleria.designer.platform.diagram.api.DiagramElement;
import com.ixleria.logging.LogUtils;
import com.ixleria.util.IconUtils;
import com.ixleria.workspace.window.api.WorkspaceDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PrintPreviewerWorkspaceDialog extends WorkspaceDialog {
	/**
	 * Resource keys for the navigation button icons, resolved through getIcon.
	 */
	private static final String FIRST_ICON_KEY = "print.preview.first.icon.button";
	private static final String PREVIOUS_ICON_KEY = "print.preview.previous.icon.button";
	private static final String NEXT_ICON_KEY = "print.preview.next.icon.button";
	private static final String LAST_ICON_KEY = "print.preview.last.icon.button";
	/**
	 * Passed to loadPreviewImage both as the Pageable that supplies page formats and as the
	 * Printable that draws.
	 */
	private DiagramPrinter printer = null;
	private JLabel previewLabel = null;
	/**
	 * One-based page number; the printer is indexed from zero, so loadPreviewPage subtracts one
	 * before drawing.
	 */
	private int currentPage = 1;
	/**
	 * Full-size buffer in page units, reused for every page; previewGraphics draws into it and a
	 * scaled copy is what the label shows.
	 */
	private Image previewImage = null;
	private int previewWidth = 0;
	private int previewHeight = 0;
	private Graphics2D previewGraphics = null;
	private JTextField pageField = null;
	private JButton firstButton = null;
	private JButton previousButton = null;
	private JButton nextButton = null;
	private JButton lastButton = null;
	
	protected static Log log = LogFactory.getLog(PrintPreviewerWorkspaceDialog.class);

	public PrintPreviewerWorkspaceDialog(Frame parent, String title, boolean modal, DiagramElement de, PrintOptions options) {
		super(parent, title, modal);
		printer = new DiagramPrinter(de, options);
		initPreviewPanel();
		loadPreviewPage(currentPage);
	}

	public boolean startup() {
		boolean success = super.startup();
		return success;
	}

	/**
	 * Resources are released only when the superclass reports success; otherwise the dialog keeps
	 * its state.
	 */
	public boolean shutdown() {
		boolean success = super.shutdown();
		if (success) {
			previewImage.flush();
			previewImage = null;
			previewWidth = 0;
			previewHeight = 0;
			previewGraphics.dispose();
			previewGraphics = null;
			previewLabel.setIcon(null);
			previewLabel = null;
			printer = null;
			currentPage = 1;
			pageField = null;
			firstButton = null;
			previousButton = null;
			nextButton = null;
			lastButton = null;
		}
		return success;
	}

	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
	}

	protected int getCurrentPageNumber() {
		return currentPage;
	}

	protected int getTotalPageCount() {
		return printer.getNumberOfPages();
	}

	/**
	 * Row 0 holds the image panel with weight 1 so it takes any extra space; row 1 holds the
	 * navigation bar with weight 0 so it keeps its preferred height. pack then sizes the dialog to
	 * these preferred sizes.
	 */
	protected JPanel initPreviewPanel() {
		JPanel root = (JPanel)getContentPane();
		root.setLayout(new GridBagLayout());

		JPanel subpanel = null;
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.gridx = 0;
		gbc.gridy = 0;

		subpanel = getImagePanel();
		root.add(subpanel, gbc);

		gbc.weightx = 0;
		gbc.weighty = 0;
		++gbc.gridy;

		subpanel = getNavButtonPanel();
		root.add(subpanel, gbc);

		pack();

		return root;
	}

	/**
	 * The buffer size is fixed here from the first page's format and is not changed when other
	 * pages are loaded.
	 */
	protected JPanel getImagePanel() {
		PageFormat pageFormat = printer.getPageFormat(0);
		int width = (int)pageFormat.getWidth();
		int height = (int)pageFormat.getHeight();
		// The fallback is 11 by 8.5 inches at 72 units per inch, giving a landscape 792 by 612
		// buffer.
		if (width < 1 || height < 1) {
			log.warn("Unable to determine printer page size.  Using 8.5 * 11 Landscape.  Please check your printer settings.");
			width = (int)(11 * 72);
			height = (int)(8.5f * 72);
		}
		previewImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		previewWidth = width;
		previewHeight = height;
		previewGraphics = (Graphics2D)previewImage.getGraphics();
		previewGraphics.setClip(0, 0, width, height);

		previewLabel = new JLabel();

		Dimension d = new Dimension(width, height);
		d = scale(d);

		JPanel imageView = new JPanel(new BorderLayout());
		imageView.add(previewLabel, BorderLayout.CENTER);
		imageView.setPreferredSize(d);
		return imageView;

	}

	/**
	 * Shrinks the given dimension in place, keeping its aspect ratio, so it fits within three
	 * quarters of the screen. Landscape sizes are limited by width only, all others by height, and
	 * a square counts as not landscape. Smaller sizes are returned unchanged. On a 1920 by 1080
	 * screen the limits are 1440 by 810: 612 by 792 stays as is, while 2000 by 1000 becomes 1440
	 * by 720.
	 */
	protected Dimension scale(Dimension size) {
		System.out.println("scale(" + size.width + "," + size.height + ")");
		boolean landscape = (size.width > size.height);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		// limit the preview to three quarters of the screen
		int w2 = screenSize.width - (screenSize.width / 4);
		int h2 = screenSize.height - (screenSize.height / 4);

		int w = size.width;
		int h = size.height;

		if (landscape && size.width > w2) {
			w = w2;
			h = (int)(w * (size.height / (float)size.width));
		}
		if (!landscape && size.height > h2) {
			h = h2;
			w = (int)(h * (size.width / (float)size.height));
		}
		size.width = w;
		size.height = h;
		System.out.println("<- " + size.width + "," + size.height);
		return size;
	}

	/**
	 * Nine cells in one row: two buttons, a strut, the prefix label, the page field, the suffix
	 * label with the total, a strut and two more buttons.
	 */
	protected JPanel getNavButtonPanel() {
		JPanel root = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(2, 3, 2, 3);
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridx = 0;
		gbc.gridy = 0;

		firstButton = new JButton(getIcon(FIRST_ICON_KEY));
		firstButton.setMargin(new Insets(0, 0, 0, 0));
		root.add(firstButton, gbc);

		++gbc.gridx;
		previousButton = new JButton(getIcon(PREVIOUS_ICON_KEY));
		previousButton.setMargin(new Insets(0, 0, 0, 0));
		root.add(previousButton, gbc);

		++gbc.gridx;
		root.add(Box.createHorizontalStrut(5), gbc);

		++gbc.gridx;
		root.add(new JLabel(getResource("print.preview.current.page.prefix") + " "), gbc);

		++gbc.gridx;
		pageField = new JTextField("1", 2);
		root.add(pageField, gbc);

		++gbc.gridx;
		// The total page count is read once here, so this label does not change later.
		root.add(new JLabel(" " + getResource("print.preview.current.page.suffix") + " " + getTotalPageCount()), gbc);

		++gbc.gridx;
		root.add(Box.createHorizontalStrut(5), gbc);

		++gbc.gridx;
		nextButton = new JButton(getIcon(NEXT_ICON_KEY));
		nextButton.setMargin(new Insets(0, 0, 0, 0));
		root.add(nextButton, gbc);

		++gbc.gridx;
		lastButton = new JButton(getIcon(LAST_ICON_KEY));
		lastButton.setMargin(new Insets(0, 0, 0, 0));
		root.add(lastButton, gbc);

		// Must run after all four buttons and the field exist, since both calls use them.
		addNavButtonListeners();
		updateControls();

		return root;
	}

	/**
	 * The buttons compute their target from the current page; loadPreviewPage ignores targets
	 * outside 1..total, and updateControls disables the buttons at either end.
	 */
	protected void addNavButtonListeners() {
		firstButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadPreviewPage(1);
			}
		});
		previousButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadPreviewPage(getCurrentPageNumber() - 1);
			}
		});
		nextButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadPreviewPage(getCurrentPageNumber() + 1);
			}
		});
		lastButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadPreviewPage(getTotalPageCount());
			}
		});

		// Empty text passes, while non-numeric text or a number outside 1..total fails, and a
		// failing verifier makes Swing keep focus in the field.
		pageField.setInputVerifier(new InputVerifier() {
			public boolean verify(JComponent component) {
				if (component instanceof JTextField) {
					JTextField tf = (JTextField)component;
					String s = tf.getText().trim();
					if (!s.equals("")) {
						int n = 0;
						try {
							n = Integer.parseInt(s);
						} catch (NumberFormatException nfe) {
							return false;
						}
						if (n < 1 || n > getTotalPageCount()) {
							return false;
						}
					}
				}
				return true;
			}
		});
		// Enter and focus loss both commit the typed page.
		pageField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.VK_ENTER) {
					updateCurrentPage();
				}
			}
		});
		pageField.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				updateCurrentPage();
			}
		});
	}

	/**
	 * Empty text passes the verifier but then throws in parseInt, which is caught, so the page
	 * stays unchanged. Valid numbers are checked against the range again before loading.
	 */
	protected void updateCurrentPage() {
		if (pageField != null && pageField.getInputVerifier().verify(pageField)) {
			String s = pageField.getText().trim();
			int n = 0;
			try {
				n = Integer.parseInt(s);
				if (n > 0 && n <= getTotalPageCount()) {
					loadPreviewPage(n);
				}
			} catch (NumberFormatException nfe) {
			}
		}
	}

	/**
	 * The page field is disabled when the diagram has a single page, since there is nothing to
	 * navigate to.
	 */
	protected void updateControls() {
		firstButton.setEnabled(getCurrentPageNumber() > 1);
		previousButton.setEnabled(getCurrentPageNumber() > 1);
		nextButton.setEnabled(getCurrentPageNumber() < getTotalPageCount());
		lastButton.setEnabled(getCurrentPageNumber() < getTotalPageCount());
		pageField.setEnabled(getTotalPageCount() > 1);
	}

	/**
	 * Returns true only when the page was drawn and displayed; any failure leaves currentPage, the
	 * field and the buttons as they were. For example, page 3 is drawn with printer index 2, then
	 * the whole buffer is scaled again for the label.
	 */
	protected boolean loadPreviewPage(int pageNumber) {
		if (pageNumber > 0 && pageNumber <= getTotalPageCount()) {
			try {
				if (!loadPreviewImage(previewGraphics, printer, printer, pageNumber - 1))
					return false;

				int w = previewWidth;
				int h = previewHeight;
				Dimension size = new Dimension(w, h);
				size = scale(size);
				Image img = previewImage.getScaledInstance(size.width, size.height, 0);
				previewLabel.setIcon(IconUtils.getImageIcon(img));
				currentPage = pageNumber;
				pageField.setText(Integer.toString(currentPage));
				updateControls();
				return true;
			} catch (Exception ex) {
				LogUtils.error("Error loading preview page.", ex);
			}
		}
		return false;
	}

	/**
	 * Clears the page area to white, lets the renderer draw, and on PAGE_EXISTS paints the margins
	 * grey. Returns false for a null format, for any other print result, or when printing throws.
	 */
	protected boolean loadPreviewImage(Graphics2D g, Pageable printer, Printable renderer, int pageNumber) {
		PageFormat pageFormat = printer.getPageFormat(pageNumber);
		if (pageFormat != null) {
			fillBackground(g, (int)pageFormat.getWidth(), (int)pageFormat.getHeight());
			try {
				if (renderer.print(g, pageFormat, pageNumber) == Printable.PAGE_EXISTS) {
					fillMargins(g, pageFormat);
					return true;
				}
			} catch (Exception ex) {
				LogUtils.error("Error loading preview image.", ex);
			}
		}
		return false;
	}

	/**
	 * Paint mode is forced so the white fill overwrites earlier pages instead of combining with
	 * them; the caller's colour is restored afterwards.
	 */
	protected void fillBackground(Graphics g, int width, int height) {
		Color oldColor = g.getColor();
		g.setPaintMode();
		g.setColor(Color.white);
		g.fillRect(0, 0, width, height);
		g.setColor(oldColor);
	}

	/**
	 * Paints four grey strips outside the imageable area, overlapping at the corners. For a 612 by
	 * 792 page with an imageable area of 468 by 648 at (72, 72), bottom is 792 - 648 - 72 = 72,
	 * and right is 72.
	 */
	protected void fillMargins(Graphics g, PageFormat pageFormat) {
		Color oldColor = g.getColor();
		g.setColor(Color.lightGray);
		int top = (int)pageFormat.getImageableY();
		int left = (int)pageFormat.getImageableX();
		int bottom = (int)(pageFormat.getHeight() - pageFormat.getImageableHeight() - top);
		int right = (int)(pageFormat.getWidth() - pageFormat.getImageableWidth() - left);
		g.fillRect(0, 0, (int)pageFormat.getWidth(), top);
		g.fillRect(0, 0, left, (int)pageFormat.getHeight());
		g.fillRect(0, (int)(pageFormat.getHeight() - bottom), (int)pageFormat.getWidth(), bottom);
		g.fillRect((int)(pageFormat.getWidth() - right), 0, right, (int)pageFormat.getHeight());
		g.setColor(Color.black);
		g.setColor(oldColor);
	}

	/**
	 * Fetches the resource manager from Lookup on every call and passes the diagram manager from
	 * Lookup as the second argument.
	 */
	protected Icon getIcon(String key) {
		return ((IResourceManager)Lookup.get("com.ixleria.core.resource.api.IResourceManager"))
				.getIcon(key, Lookup.get("com.ixleria.designer.platform.diagram.api.IDiagramManager"));
	}

	/**
	 * Looks up a string from the resource manager with an empty argument array.
	 */
	protected String getResource(String key) {
		return ((IResourceManager)Lookup.get("com.ixleria.core.resource.api.IResourceManager"))
				.getString(key, new Object[0]);
	}
}
