package com.ixleria.core.application.api;

import com.ixleria.license.runtime.LicenseFile;
import com.ixleria.license.runtime.LicensedArchiveClassLoader;
import com.ixleria.util.VersionInfo;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.border.LineBorder;

/**
 * <b>Summary:</b><br>
 *   Class to draw the splash screen when an application initially starts.
 */
public class SplashScreen
	extends JWindow
{
	/**
	 * Constructs an instance of <code>SplashScreen</code> with the specified
	 * images.
	 */
	public SplashScreen(ImageIcon iconTop, ImageIcon iconMiddle, ImageIcon iconBottom)
	{
		super();

		// The window and its initial content pane are both black; layoutContent later replaces the
		// content pane with its own black panel.
		setBackground(Color.black);
		getContentPane().setBackground(Color.black);

		layoutImages(iconTop, iconMiddle, iconBottom);
	}
	
	/**
	 * Wraps the images in centered labels and lays out the content.
	 * @param iconLogo The logo icon.
	 * @param iconTrademark The trademark icon.
	 * @param iconCopyright The copyright icon.
	 */
	void layoutImages(ImageIcon iconLogo, ImageIcon iconTrademark, ImageIcon iconCopyright)
	{
		// A null icon still yields an empty label, so layoutContent always receives three non-null
		// components and never skips a slot.
		JLabel[] labels = new JLabel[3];

		// Create labels if we've got them.
		ImageIcon[] icons = new ImageIcon[] { iconLogo, iconTrademark, iconCopyright };

		for (int i = 0; i < labels.length; i ++) {
			if (icons[i] != null) {
				labels[i] = new JLabel(icons[i], JLabel.CENTER);
				// BoxLayout on the Y axis centres a child horizontally only when its X alignment
				// is CENTER_ALIGNMENT.
				labels[i].setAlignmentX(JComponent.CENTER_ALIGNMENT);
			} else {
				labels[i] = new JLabel();
			}			
		}
		
		// Add them to the display and place them in their containers
		layoutContent(labels[0], labels[1], labels[2]);
	}

	/**
	 * Wraps the images in centered labels and lays out the content.
	 * @param iconTrademark The trademark icon.
	 * @param iconCopyright The copyright icon.
	 */
	void layoutImages(
		ImageIcon iconTrademark,
		ImageIcon iconCopyright,
		JComponent iconExtra,
		boolean extraExpands)
	{
		JLabel[] labels = new JLabel[2];

		// Create labels if we've got them.
		ImageIcon[] icons = new ImageIcon[] { iconTrademark, iconCopyright };

		for (int i = 0; i < labels.length; i ++) {
			if (icons[i] != null) {
				labels[i] = new JLabel(icons[i], JLabel.CENTER);
				labels[i].setAlignmentX(JComponent.CENTER_ALIGNMENT);
			} else {
				labels[i] = new JLabel();
			}
		}
		
		// Add them to the display and place them in their containers
		layoutContent(labels[0], labels[1], iconExtra, extraExpands);
	}

	/**
	 * Lay out the content panel for our splash screen.
	 * @param iconLogo The component for placing the logo image.
	 * @param iconTrademark The component for placing the trademark image.
	 * @param iconCopyright The component for placing the copyright image.
	 */
	void layoutContent(JComponent iconLogo, JComponent iconTrademark, JComponent iconCopyright)
	{
		// Stretching is on by default for the three-component form.
		layoutContent(iconLogo, iconTrademark, iconCopyright, true);
	}

	/**
	 * Created in layoutContent and unregistered in dispose.
	 */
	private JProgressBar progressBar = null;
	/**
	 * Five rows, which is the most setLicenseInfo can fill. The length also sets the GridLayout
	 * row count.
	 */
	private JLabel[] infoLabels = new JLabel[5];

	/**
	 * Lay out the content panel for our splash screen.
	 * @param iconLogo The component for placing the logo image.
	 * @param iconTrademark The component for placing the trademark image.
	 * @param iconCopyright The component for placing the copyright image.
	 */
	void layoutContent(
		JComponent iconLogo,
		JComponent iconTrademark,
		JComponent iconCopyright,
		boolean stretchContent)
	{
		// Now, create the content panel, and the BoxLayout manager to manage the panel
		JPanel contentPanel = new JPanel();
		Font sansSerifSmall = new Font("sans serif", Font.PLAIN, 10);
		
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
		contentPanel.setBackground(Color.black);
		contentPanel.setForeground(Color.white);

		// Finally add the images to the display if they are not null.
		contentPanel.setBorder(BorderFactory.createCompoundBorder(
								BorderFactory.createLineBorder(Color.white),
								BorderFactory.createEmptyBorder(5, 5, 5, 5)));

		if (iconLogo != null) {
			contentPanel.add(iconLogo);
		}
		if (iconTrademark != null) {
			// An unbounded maximum size lets BoxLayout widen the component to the panel's full
			// width.
			iconTrademark.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
			
			contentPanel.add(iconTrademark);
		}

		// Add a progress bar to the middle
		progressBar = new JProgressBar();
		// Registration is paired with Progress.removeProgressBar in dispose.
		Progress.addProgressBar(progressBar);

		progressBar.setBorder(new LineBorder(Color.white));
		progressBar.setUI(new IxleriaBlackAndWhiteProgressBarUI());
		progressBar.setPreferredSize(new Dimension(300, 5));
		progressBar.setFont(new Font("sans-serif", Font.PLAIN, 11));
		
		// The FlowLayout wrapper keeps the bar at its 300 x 5 preferred size instead of letting
		// BoxLayout stretch it.
		JPanel progressPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));

		progressPanel.setBackground(contentPanel.getBackground());
		progressPanel.add(progressBar);
		
		contentPanel.add(progressPanel);

		// Add a Panel for company information to go in.
		JPanel infoPanel = new JPanel(new GridLayout(infoLabels.length, 1));
		for (int i = 0; i < infoLabels.length; i++) {
			// A single space gives each label the preferred height of one line of text, so rows
			// that setLicenseInfo leaves unset still take up space.
			infoLabels[i] = new JLabel(" ");
			infoLabels[i].setFont(sansSerifSmall);
			infoLabels[i].setForeground(contentPanel.getForeground());
			infoPanel.add(infoLabels[i]);
		}

		
		infoPanel.setBackground(contentPanel.getBackground());

		// Set the initial text for the Company labels.
		setLicenseInfo();
		
		contentPanel.add(infoPanel);
		
		if (iconCopyright != null) {
			iconCopyright.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
			contentPanel.add(iconCopyright);
		} else {
			contentPanel.add(new JLabel(" "));
		}
		
		// Set the content pane of the window.
		setContentPane(contentPanel);
		// pack must run before getSize so the centring uses the real size.
		pack();

		// For a 1920x1080 screen and a 320x200 window, the location is (800, 440).
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation(
			(screenSize.width - getSize().width) / 2,
			(screenSize.height - getSize().height) / 2);

		// Okay, finally let the user know we're busy
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// An empty listener makes the glass pane take mouse events while it is visible, so clicks
		// never reach the content underneath.
		getGlassPane().addMouseListener(new MouseAdapter() {});

		// Focus is pulled back whenever the window loses it.
		addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				requestFocus();
			}			
		});
	}

	/**
	 * Any failure, including a ClassCastException when this class was not loaded by
	 * LicensedArchiveClassLoader, leaves the defaults in place.
	 */
	public void setLicenseInfo()
	{
		// Defaults used when no license information is available.
		String version = "0.0.0";
		String companyName = "Unlicensed Company";
		String userName = "Evaluation User";
		String editionName = "";
		long expirationDate = 0l;

		try {
			LicenseFile licenseFile =
				((LicensedArchiveClassLoader) getClass().getClassLoader()).getLicenseFile();
			VersionInfo versionInfo =
				((LicensedArchiveClassLoader) getClass().getClassLoader()).getVersionInfo();
		
			if (licenseFile != null) {
				companyName = licenseFile.getCompanyName();
				userName = licenseFile.getUserName();
				editionName = licenseFile.getEditionName();
				expirationDate = licenseFile.getExpirationDate();
			}
		
			if (versionInfo != null) {
				version = versionInfo.getVersion();
			}
		} catch (Exception e) {
			// Do nothing.  We're now just using the default values already set up.
		}

		// Set the various labels
		int i = 0;
		
		// The row order is edition, "Registered to:", company, then the optional user and expiry
		// rows. Without a user name, the expiry moves up to the fourth row. Rows past the last one
		// written keep their previous text.
		infoLabels[i++].setText(editionName);
		infoLabels[i++].setText("Registered to:");
		infoLabels[i++].setText("    " + companyName);
		if (userName != null && userName.length() > 0) {
			infoLabels[i++].setText("    " + userName);
		}
		// The value is milliseconds since the epoch. Zero or a negative value means no expiry row
		// is written.
		if (expirationDate > 0) {
			Date date = new Date(expirationDate);
			infoLabels[i++].setText("Expires: " +
				DateFormat.getDateInstance().format(date));
		}
	}
	
	/**
	 * Brings the window to the front when it is shown.
	 */
	public void setVisible(boolean visible)
	{
		if (visible) {
			toFront();
		}
		
		// The glass pane is shown and hidden with the window, so mouse blocking follows
		// visibility.
		getGlassPane().setVisible(visible);

		super.setVisible(visible);
	}

	/**
	 * Disposes the window and unregisters its progress bar.
	 */
	public void dispose()
	{
		super.dispose();
		// Unregisters the bar that layoutContent registered.
		Progress.removeProgressBar(progressBar);
	}
	
	private ImageIcon[] imageIcons = null;
}
