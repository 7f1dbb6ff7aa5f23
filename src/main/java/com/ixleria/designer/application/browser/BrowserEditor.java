package com.ixleria.designer.application.browser;

import com.ixleria.designer.platform.editor.api.DefaultEditor;
import com.ixleria.ui.components.TinyHtmlBrowser;

import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;

/**
 * Editor showing a URL or html file in a TinyHtmlBrowser, with the editor title following the page
 * title.
 */
public class BrowserEditor extends DefaultEditor implements PropertyChangeListener {

	// the editors model element is an URL
	protected String url = null;


	protected TinyHtmlBrowser browser = new TinyHtmlBrowser();


	public void setEditedObjects(Object editorInput) {
		// Only the string form is kept; it is loaded later in startup().
		url = editorInput.toString();
	}

	public void setActive(boolean active) {
		super.setActive(active);
	}

	protected Container prepareContainer() {
		return browser;
	}

	public boolean startup() {
		if (super.startup()) {
			try {
				if (browser != null) {
					// The listener is added before loading so property changes fired while the
					// first page loads reach propertyChange().
					browser.addPropertyChangeListener(this);
					if (url != null) {
						browser.setUrl(url);
					}
				}
			} catch (Exception e) {
				// a URL that cannot be loaded is ignored
			}
			return true;
		}
		return false;
	}

	public boolean shutdown() {
		if (super.shutdown()) {
			if (browser != null) {
				browser.removePropertyChangeListener(this);
			}
			return true;
		}
		return false;
	}

	/**
	 * Any property change from the browser refreshes the title, not only title changes.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if (browser != null) {
			// it will comfortable to have the title of the html page
			setTitle(browser.getTitle());
		}
	}

	/**
	 * Accepts anything whose string form parses as a URL, otherwise only names ending in ".html"
	 * or ".htm", matched case-sensitively.
	 */
	public boolean isApplicableFor(Object input) {
		if (input == null) {
			return false;
		}
		try {
			//is it realy an URL ... ?
			new URL(input.toString());
			return true;
		} catch (Exception e) {
			String tmp = input.toString() + "";
			//... or just html files?
			return tmp.endsWith(".html") || tmp.endsWith(".htm");
		}
	}

}
