/*
 * Static holder for the diagram editor's shared UI state: applet context, status bar, preferences,
 * clipboard, the current interaction mode and the current editor. Status messages and images go
 * through the status bar or applet context when set and are dropped or null otherwise. Mode
 * changes are pushed to the current editor and announced as "mode" property changes to registered
 * listeners. Editors are kept on a stack whose top becomes current when the current one is popped.
 */
package com.ixleria.designer.platform.diagram.api;

import com.ixleria.designer.platform.diagram.api.editor.Editor;
import com.ixleria.designer.platform.diagram.api.mode.IMode;
import com.ixleria.designer.platform.diagram.api.mode.ModeSelect;
import com.ixleria.designer.platform.diagram.api.ui.IStatusBar;
import com.ixleria.designer.platform.diagram.api.ui.Prefs;
import com.ixleria.util.IconUtils;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Image;
import java.awt.MediaTracker;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Stack;

import javax.swing.ImageIcon;

/**  Helper class for static global variables and functions.
 */
public class Globals {

    public static final String REMOVE = "remove";

    /**
     * Null until setApplet is called; the methods relying on it then do nothing or return null.
     */
    protected static AppletContext _appletContext;
    protected static Applet _applet;
    protected static MediaTracker _tracker;

    public static IMode _defaultMode = new ModeSelect();

    public static String defaultStatus = "  ";
    public static Object clipBoard;
    public static boolean pastable = false;

    public static String LastDirectory = System.getProperty("user.home");

    public static boolean ShowFigTips = true;

    public static IStatusBar _StatusBar = null;
    protected static Prefs _prefs = new Prefs();
    protected static boolean _sticky = false;
    protected static IMode _mode;
    protected static Editor _curEditor;
    protected static Stack _editorStack = new Stack();
    /**
     * The event source is a throwaway Globals instance, since the class is otherwise used only
     * statically.
     */
    protected static PropertyChangeSupport pcs=new PropertyChangeSupport(new Globals());

    /**
     * The applet must not be null; the status is cleared before the tracker is created.
     */
    public static void setApplet(Applet applet) {
	_applet = applet;
	_appletContext = applet.getAppletContext();
	clearStatus();
	_tracker = new MediaTracker(applet);
    }

    public static AppletContext getAppletContext() {
	return _appletContext;
    }

    public static Applet getApplet() {
	return _applet;
    }

    public static String getLastDirectory() {
	return LastDirectory;
    }

    public static void setLastDirectory(String dir) {
	LastDirectory = dir;
    }

    public static boolean getShowFigTips() {
	return ShowFigTips;
    }

    public static void setShowFigTips(boolean b) {
	ShowFigTips = b;
    }

    public static void setStatusBar(IStatusBar sb) {
	_StatusBar = sb;
    }

    /**
     * The status bar takes priority over the applet context; with neither set the message is
     * dropped.
     */
    public static void showStatus(String s) {
	if (_StatusBar != null)
	    _StatusBar.showStatus(s);
	else if (_appletContext != null)
	    _appletContext.showStatus(s);
    }

    public static void clearStatus() {
	showStatus(defaultStatus);
    }

    public static void showDocument(URL url) {
	if (_appletContext!=null)
	    _appletContext.showDocument(url);
    }
    public static void showDocument(URL url, String frameName) {
	if (_appletContext!=null)
	    _appletContext.showDocument(url,frameName);
    }
    public static void showDocument(String url) {

	// A malformed URL is ignored silently.
	try {
	    showDocument(new URL(url));
	} catch (MalformedURLException ex) { }

    }

    /**
     * A non-null icon from IconUtils replaces any applet-context image, so the applet image,
     * already added to the tracker, is returned only when the icon is null.
     */
    public static Image getImage(URL url) {
  Image img = null;

	if (url!=null) {
      if (_appletContext!=null) {
		img = _appletContext.getImage(url);
      if (_tracker!=null && img!=null)
		  _tracker.addImage(img,1); //so waitForImages works
      }

    ImageIcon icon = IconUtils.getImageIcon(url);
    if(icon != null) {
      img = icon.getImage();
    }
  }

  return img;
    }

    /**
     * Unlike the URL form, this loads only through the applet context, returning null without one
     * or for a malformed URL.
     */
    public static Image getImage(String url) {
	try {
	    Image img=null;
	    if (_appletContext!=null)
		img = _appletContext.getImage(new URL(url));
	    if (_tracker!=null && img!=null)
		_tracker.addImage(img,1); //so waitForImages works
	    return img;
	} catch (MalformedURLException ex) { return null; }
    }

    public static void waitForImages() {
	if (_tracker==null) return;
	// Blocks until every tracked image has loaded; an interruption ends the wait silently.
	try { _tracker.waitForAll(); } catch(InterruptedException ex) { }
    }

    public static Prefs getPrefs() {
	return _prefs;
    }

    public static void startPropertySheet() {

    }
    public static void setSticky(boolean sticky) {
	_sticky = sticky;
    }
    public static boolean getSticky() {
	return _sticky;
    }

    public static IMode getDefaultMode() {
	return _defaultMode;
    }

    /**
     * The editor receives the mode even when it is unchanged, but the event fires only when the
     * reference differs.
     */
    public static void setMode(IMode m) {
	IMode oldMode = _mode;
	_mode = m;
	if(getCurrentEditor()!=null) {
	    getCurrentEditor().setMode(m);
	}
	if(oldMode != _mode) {
	    firePropertyChange("mode",oldMode, _mode);
	}
    }

    /**
     * Like setMode(IMode), and also sets whether the mode stays after one use.
     */
    public static void setMode(IMode m, boolean sticky) {
	_sticky = sticky;
	setMode(m);
    }

    /**
     * Falls back lazily to the single shared ModeSelect default.
     */
    public static IMode getMode() {
      if (_mode == null) {
	_mode = getDefaultMode();
      }
      return _mode;
    }

    /**
     * After a mode is used, a non-sticky mode reverts to the default and a sticky one stays; no
     * property change is fired here.
     */
    public static IMode getNextMode() {
	if (!_sticky)
	    _mode = getDefaultMode();
	return _mode;
    }

    /**
     * An editor set here moves to the top of the stack without duplicates; setting null clears the
     * current editor but leaves the stack alone.
     */
    public static void setCurrentEditor(Editor c) {
	if (_curEditor!=c) {
	    _curEditor = c;

	    if (c!=null) {
		if (_editorStack.contains(c))
		    _editorStack.remove(c);
		_editorStack.push(c);
	    }
	}
    }

    /**
     * Removes c, makes the stack's top current, and repeats while that editor's component is
     * hidden or disabled: with stack A, B, C and B hidden, popping C removes B as well and leaves
     * A current; if all are hidden the stack ends empty and the current editor null.
     */
    public static void popEditor(Editor c) {

	if (_editorStack.contains(c))
	    _editorStack.remove(c);

	if (_curEditor==c)
	    setCurrentEditor(null);

	if (!_editorStack.isEmpty())
	    setCurrentEditor((Editor)_editorStack.peek());

	if (_curEditor!=null &&
	    (
	     !_curEditor.getJComponent().isVisible() ||
	    !_curEditor.getJComponent().isEnabled()
	    )
	    )
	    popEditor(_curEditor);
    }

    public static Editor getCurrentEditor() {
	return _curEditor;
    }
    /**
     * Removing first keeps a listener from being registered twice.
     */
    public static void addPropertyChangeListener(PropertyChangeListener l) {
	pcs.removePropertyChangeListener(l);
	pcs.addPropertyChangeListener(l);
    }

    public static void removePropertyChangeListener(PropertyChangeListener l) {
	pcs.removePropertyChangeListener(l);
    }

    /**
     * PropertyChangeSupport skips notification when old and new values are equal and non-null.
     */
    public static void firePropertyChange(String property, boolean oldValue,
					  boolean newValue) {
	pcs.firePropertyChange(property, new Boolean(oldValue),
			       new Boolean(newValue));
    }

    public static void firePropertyChange(String property, int oldValue,
					  int newValue) {
	pcs.firePropertyChange(property, new Integer(oldValue),
			       new Integer(newValue));
    }

    public static void firePropertyChange(String property, Object oldValue,
					  Object newValue) {
	pcs.firePropertyChange(property, oldValue, newValue);
    }

}
