package com.ixleria.designer.application.window;

import com.ixleria.logging.HandlerAppenderAdapter;
import com.ixleria.util.ExceptionUtils;
import com.ixleria.workspace.window.api.WM;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.logging.Level;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 *  Appender that sends logging messages to either a JTextPane or JTextArea
 */
public class LogTextPaneHandlerAppender extends HandlerAppenderAdapter {

	/** The line separator */
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/** The target component to log to */
	protected JTextComponent textComponent;

	/** The styled document (if a JTextPane is used) */
	protected StyledDocument doc;

	/** Stores document attributes */
	protected Hashtable attributes;

	/** Stores the icons to use per priority */
	protected Hashtable icons;

	/** Have we configured the appender */
	protected boolean configured = false;

	/** Level which will push the messages panel open. */
	protected int pushLevel = Level.INFO.intValue();

	/** The colors to use. */
	protected Color fatalColor = Color.red;
	/**
	 * initAttributes reads these colors only once, on the first shown message, so setters called
	 * later have no effect on the styles.
	 */
	protected Color errorColor = Color.red;
	protected Color warnColor = Color.red;
	protected Color infoColor = Color.gray;
	protected Color debugColor = Color.gray;
	protected Color traceColor = Color.gray;

	/** The last time the log pane was opened. */
	protected long lastLogTime = 0;

	/** Is the message pane currently opening? */
	protected volatile boolean opening = false;

	/** Constructs an appender for the specified component. */
	public LogTextPaneHandlerAppender (JTextComponent textComponent) {
		super();
		setTextComponent(textComponent);
	}

	/** Initializes the attributes of the appender. */
	private void initAttributes () {
		// levels and colors must match in length and order, because colors[i] is applied to the
		// style for levels[i].
		String levels [ ] = new String [ ] {
                "FATAL", 
				"ERROR", 
                "WARN", 
                "INFO", 
                "DEBUG", 
                "TRACE"
		};
		Color colors [ ] = new Color [ ] {
				fatalColor,
                errorColor,
                warnColor,
                infoColor,
                debugColor,
				traceColor
		};
		attributes = new Hashtable();
		for (int i = 0; i < levels.length; i++) {
			MutableAttributeSet attr = new SimpleAttributeSet();
			attributes.put(levels[i], attr);
			StyleConstants.setFontSize(attr, 12);
		}
		for (int i = 0; i < colors.length; i++) {
			StyleConstants.setForeground((MutableAttributeSet)attributes.get(levels[i]), colors[i]);
		}
	}

	/** Appends a logging event to the log text pane. */
	public void doPublish (String level, int priority, long thread, Object message, Throwable throwable) {
		try {
			// Messages below pushLevel are dropped entirely, not just kept from opening the pane.
			// A message with a throwable passes under the same rule.
			if (priority >= pushLevel) {
				long now = System.currentTimeMillis();
				// The pane is opened at most once per 5000 ms, and not while an open is in
				// progress, so logging during openPanel does not recurse.
				if (((now - lastLogTime) > 5000) && !opening) {
					lastLogTime = now;
					opening = true;
					try {
						// A failure to open the pane is ignored; the text is still appended.
						WM.WM.openPanel("com.ixleria.designer.application.window.MessagePane", null);
					} catch (Exception ex) {
					} finally {
						opening = false;
					}
				}
				// Attributes are built lazily. Until the first message is shown, attributes is
				// null and the font setters and getters throw NullPointerException.
				if (!configured) {
					initAttributes();
					configured = true;
				}
				appendtext(level, message, throwable);
			}
		} catch (Throwable th) {
			// Every failure is printed here, so publishing never throws back to the logger.
			th.printStackTrace();
		}
	}

	/** Appends this text to the log pane. */
	public void appendtext (String level, Object message, Throwable throwable) {
		// Each message is preceded by a line separator rather than followed by one.
		String s = LINE_SEPARATOR + message;
		String s1 = "";

		if (throwable != null) {
			StringBuffer strBuf = new StringBuffer(ExceptionUtils.getStackTraceString(throwable));
			for (int i = 0; i < strBuf.length(); i++) {
				if (strBuf.charAt(i) == '\t') {
					// Tabs are replaced with eight spaces. The index then points at an inserted
					// space, so the loop resumes safely on the longer buffer.
					strBuf.replace(i, i + 1, "        ");
				}
			}
			s1 = LINE_SEPARATOR + strBuf.toString();
		}
		try {
			if (doc != null) {
				doc.insertString(doc.getLength(), s + s1,
					(MutableAttributeSet) attributes.get(level));
				textComponent.setCaretPosition(doc.getLength());
			} else {
				// A plain text component has its whole text rebuilt on every append.
				textComponent.setText(  textComponent.getText() + s + s1);
				textComponent.setCaretPosition(textComponent.getText().length());
			}
		} catch (BadLocationException ex) {
			System.err.println(ex);
		}
	}

	/**
	 *  Parse a color string.
	 *  <p>Format:
	 *    r,g,b
	 *    r,g,b,a
	 */
	public static Color parseColor (String value) {
		StringTokenizer st = new StringTokenizer(value, ",");
		// Missing components default to 255, so "10,20" gives (10,20,255,255). A fifth token
		// overflows the array, and non-numeric or out-of-range values throw.
		int rgba [ ] = new int [ ] { 255,255,255,255 };
		int i = 0;
		while (st.hasMoreTokens()) {
			rgba [ i ] = Integer.parseInt(st.nextToken());
			i++;
		}
		return new Color(rgba[0], rgba[1], rgba[2], rgba[3] );
	}

	/** Converts a color to the value string representation. */
	private static String colorToString (Color color) {
		// Alpha is written only when below 255, so (10,20,30,255) becomes "10,20,30", which
		// parseColor reads back identically.
		String newValue = "" + color.getRed() + ',' + color.getGreen() + ',' + color.getBlue();
		if (color.getAlpha() < 255) {
			newValue += "," + color.getAlpha();
		}
		return newValue;
	}

	/** Returns the target component used to log. */
	public JTextComponent getTextComponent () {
		return textComponent;
	}

	/** Sets the target component used to log. */
	public void setTextComponent (JTextComponent textComponent) {
		this.textComponent = textComponent;

		// initialise if text pane
		if (textComponent instanceof JTextPane) {
			doc = ((JTextPane)textComponent).getStyledDocument();
		}
	}

	/** Sets font size. */
	public void setFontSize(int size) {
		for (Enumeration attrs = attributes.elements(); attrs.hasMoreElements();) {
			MutableAttributeSet attr = (MutableAttributeSet) attrs.nextElement();
			StyleConstants.setFontSize(attr, size);
		}
	}

	/** Returns font size. */
	public int getFontSize () {
		// All levels share one size and family, so INFO stands in for all of them.
		return (int)StyleConstants.getFontSize((AttributeSet)attributes.get("INFO"));
	}

	/** Sets font name. */
	public void setFontName(String name) {
		for (Enumeration attrs = attributes.elements(); attrs.hasMoreElements();) {
			MutableAttributeSet attr = (MutableAttributeSet) attrs.nextElement();
			StyleConstants.setFontFamily(attr, name);
		}
	}

	/** Returns font name. */
	public String getFontName () {
		return StyleConstants.getFontFamily((AttributeSet)attributes.get("INFO"));
	}

	/** @see com.ixleria.logging.HandlerAppenderAdapter#requiresLayout() */
	public boolean requiresLayout () {
		return true;
	}

	/** Returns the pushLevel. */
	public int getPushLevel () {
		return pushLevel;
	}

	/** Sets the pushLevel. */
	public void setPushLevel (int pushLevel) {
		this.pushLevel = pushLevel;
	}

	public Color getDebugColor() { return debugColor; }
	public void setDebugColor(Color color) { debugColor = color; }

	public Color getErrorColor() { return errorColor; }
	public void setErrorColor(Color color) { errorColor = color; }

	public Color getFatalColor() { return fatalColor; }
	public void setFatalColor(Color color) { fatalColor = color; }

	public Color getInfoColor() { return infoColor; }
	public void setInfoColor(Color color) { infoColor = color; }

	public Color getTraceColor() { return traceColor; }
	public void setTraceColor(Color color) { traceColor = color; }

	public Color getWarnColor() { return warnColor; }
	public void setWarnColor(Color color) { warnColor = color; }

}
