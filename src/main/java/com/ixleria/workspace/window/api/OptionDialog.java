package com.ixleria.workspace.window.api;

import com.ixleria.core.directory.Lookup;
import com.ixleria.core.resource.api.IResourceManager;
import com.ixleria.core.threads.ThreadManager;

import java.awt.Component;
import java.text.MessageFormat;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Modal questions and messages over the main window. Message and title are resource keys or
 * literal text; both are formatted with the arguments ({0}, {1}...). The answer is one of the
 * options offered, or null when the dialog was closed without a choice.
 */
public class OptionDialog {

	public static final Option YES = new Option("OptionPane.yesButtonText", "Yes");

	public static final Option NO = new Option("OptionPane.noButtonText", "No");

	public static final Option CANCEL = new Option("OptionPane.cancelButtonText", "Cancel");

	public static final Option OK = new Option("OptionPane.okButtonText", "OK");

	public static final Option[] YES_NO_GROUP = new Option[] { YES, NO };

	public static final Option[] YES_NO_CANCEL_GROUP = new Option[] { YES, NO, CANCEL };

	public static final Option[] OK_GROUP = new Option[] { OK };

	/**
	 * Asks a yes/no question with the question icon; YES is the default.
	 */
	public static Option confirmYesNo(String message, String title, Object[] args) {
		return showOptionDialog(message, title, "OptionPane.questionIcon", YES_NO_GROUP, YES, args);
	}

	/**
	 * Asks a yes/no question without arguments.
	 */
	public static Option confirmYesNo(String message, String title) {
		return confirmYesNo(message, title, new Object[0]);
	}

	/**
	 * Shows an information message.
	 */
	public static Option info(String message, String title, Object[] args) {
		return showOptionDialog(message, title, "OptionPane.informationIcon", OK_GROUP, OK, args);
	}

	/**
	 * Shows a warning message.
	 */
	public static Option warn(String message, String title, Object[] args) {
		return showOptionDialog(message, title, "OptionPane.warningIcon", OK_GROUP, OK, args);
	}

	/**
	 * Shows a modal dialog offering the options and returns the one chosen. The dialog runs on the
	 * event thread; a caller on another thread waits for the answer.
	 * 
	 * @param message resource key or text of the message
	 * @param title resource key or text of the title
	 * @param iconKey UIManager key of the icon, may be null
	 * @param options the options offered, in button order
	 * @param defaultOption the option of the initially focused button
	 * @param args the message and title arguments
	 * @return the chosen option, or null when the dialog was closed
	 */
	public static Option showOptionDialog(String message, String title, String iconKey, final Option[] options,
			final Option defaultOption, Object[] args) {
		final String text = getText(message, args);
		final String caption = getText(title, args);
		final Icon icon = iconKey == null ? null : UIManager.getIcon(iconKey);
		final Option[] answer = new Option[1];
		Runnable ask = new Runnable() {
			public void run() {
				String[] labels = new String[options.length];
				int defaultIndex = 0;
				for (int i = 0; i < options.length; i++) {
					labels[i] = options[i].getText();
					if (options[i] == defaultOption)
						defaultIndex = i;
				}
				int choice = JOptionPane.showOptionDialog(getParent(), text, caption, JOptionPane.DEFAULT_OPTION,
						JOptionPane.PLAIN_MESSAGE, icon, labels, labels[defaultIndex]);
				answer[0] = (choice >= 0 && choice < options.length) ? options[choice] : null;
			}
		};
		if (ThreadManager.isEventThread()) {
			ask.run();
		} else {
			try {
				ThreadManager.invokeAndWait(ask);
			} catch (Exception e) {
				throw new RuntimeException("Option dialog failed: " + text, e);
			}
		}
		return answer[0];
	}

	/**
	 * Resolves a resource key with the arguments; text that is no key is formatted itself.
	 */
	protected static String getText(String keyOrText, Object[] args) {
		if (keyOrText == null)
			return "";
		if (args == null)
			args = new Object[0];
		IResourceManager rm = (IResourceManager) Lookup.get(IResourceManager.OID);
		if (rm != null && rm.containsKey(keyOrText))
			return rm.getString(keyOrText, args);
		try {
			return MessageFormat.format(keyOrText, args);
		} catch (IllegalArgumentException e) {
			return keyOrText;
		}
	}

	/**
	 * @return the main window of the window manager, or null
	 */
	protected static Component getParent() {
		IWindowManager wm = (IWindowManager) Lookup.get(IWindowManager.OID);
		return wm == null ? null : wm.getMainFrame();
	}
}
