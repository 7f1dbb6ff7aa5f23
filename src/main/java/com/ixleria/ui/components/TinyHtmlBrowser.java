package com.ixleria.ui.components;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Document;

/**
 * A small browser: shows the HTML page at a URL and follows the links clicked in it. The page
 * title is the bound property "title".
 */
public class TinyHtmlBrowser extends JPanel {

	/**
	 * Shows the page.
	 */
	protected JEditorPane pane = new JEditorPane();

	/**
	 * The title of the page shown, or null.
	 */
	protected String title;

	/**
	 * Constructs an empty browser.
	 */
	public TinyHtmlBrowser() {
		super(new BorderLayout());
		pane.setEditable(false);
		pane.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null) {
					try {
						setUrl(e.getURL().toExternalForm());
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			}
		});
		// The page loads in the background; its title is known once the document is in place.
		pane.addPropertyChangeListener("page", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				updateTitle();
			}
		});
		add(new JScrollPane(pane), BorderLayout.CENTER);
	}

	/**
	 * Shows the page at a URL.
	 *
	 * @param url a URL, or the path of a local file
	 * @throws IOException when the page cannot be read
	 */
	public void setUrl(String url) throws IOException {
		URL location;
		try {
			location = new URL(url);
		} catch (MalformedURLException e) {
			location = new File(url).toURI().toURL();
		}
		pane.setPage(location);
		updateTitle();
	}

	/**
	 * @return the title of the page shown, or null
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Takes the title of the current document and tells the listeners when it changed.
	 */
	protected void updateTitle() {
		Object t = pane.getDocument().getProperty(Document.TitleProperty);
		String old = title;
		title = t == null ? null : t.toString();
		if (old == null ? title != null : !old.equals(title)) {
			firePropertyChange("title", old, title);
		}
	}
}
