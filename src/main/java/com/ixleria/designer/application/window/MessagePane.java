/*
 * Shows the application's log output in a read-only, scrollable text pane inside a workspace
 * panel. init builds the pane, adds a right-click popup menu, and attaches a colour-coding
 * appender to the log4j root logger, so that every logger that reaches the root also writes here.
 * The pane also registers itself as an exception listener. The level and colour setters only take
 * effect if they are called before init, because init reads them once. shutdown removes the
 * appender and the listener again, but only when the superclass agrees to shut down.
 */
package com.ixleria.designer.application.window;

import com.ixleria.beans.IIdentifiable;
import com.ixleria.common.exception.api.ExceptionEvent;
import com.ixleria.common.exception.api.IExceptionListener;
import com.ixleria.common.exception.api.IExceptionManager;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.threads.ThreadManager;
import com.ixleria.logging.LogUtils;
import com.ixleria.ui.util.UIUtils;
import com.ixleria.workspace.action.api.ActionItemPopupMenu;
import com.ixleria.workspace.window.api.IWindowManager;
import com.ixleria.workspace.window.api.WorkspacePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.LogManager;

public class MessagePane extends WorkspacePanel implements IIdentifiable, IExceptionListener
{

	public static final String OID = MessagePane.class.getName();
	
	/**
	 * The pane, appender and scroller stay null until init runs, so clearMessages and shutdown
	 * need init to have been called first.
	 */
	protected JTextPane pane = null;
	protected LogTextPaneHandlerAppender logHandler = null;
	protected JScrollPane scroller = null;
	
	protected String pushLevel = "INFO";
	/**
	 * Numeric level handed to the appender; setPushLevel keeps it in step with pushLevel.
	 */
	protected int paneLevel = 3;
	
	/**
	 * Colour strings are given to LogTextPaneHandlerAppender.parseColor. A null leaves that level
	 * at the appender's own default colour.
	 */
	public String fatalColor = null;
	public String errorColor = null;
	public String warnColor = null;
	public String infoColor = null;
	public String traceColor = null;
	public String debugColor = null;
	
	public boolean init()
	{
		pane = new JTextPane();
		pane.setEditable(false);
		pane.setBackground(Color.white);
		pane.addMouseListener(
				new MouseAdapter() {
					
					// The main frame is looked up once, when init creates this adapter, so the
					// window manager must already be registered in Lookup by then.
					protected JFrame mainFrame = ((IWindowManager)Lookup.get("com.ixleria.workspace.window.api.IWindowManager")).getMainFrame();
					
					public void mouseClicked(MouseEvent e) {
						
						if ((e.getClickCount() == 1) && (UIUtils.isRightClick(e))) {
							ActionItemPopupMenu toolermenu = new ActionItemPopupMenu(MessagePane.class.getName() + ".toolbar");
														
							// The popup is shown relative to the frame's content pane, so the
							// click point is converted from pane coordinates into content-pane
							// coordinates.
							Point loc = SwingUtilities.convertPoint(pane, e.getPoint(), mainFrame.getContentPane());
							
							toolermenu.show(mainFrame.getContentPane(), (int)loc.getX(), (int)loc.getY());
							
							// Consuming the event keeps other listeners from handling the same
							// right click.
							e.consume();
						}
						
					}
			
				}
				);		
		
		logHandler = new LogTextPaneHandlerAppender(pane);
		
		if (fatalColor != null)
			logHandler.setFatalColor(LogTextPaneHandlerAppender.parseColor(fatalColor));
		if (errorColor != null)
			logHandler.setErrorColor(LogTextPaneHandlerAppender.parseColor(errorColor));
		if (warnColor != null)
			logHandler.setWarnColor(LogTextPaneHandlerAppender.parseColor(warnColor));
		if (infoColor != null)
			logHandler.setInfoColor(LogTextPaneHandlerAppender.parseColor(infoColor));
		if (debugColor != null)
			logHandler.setDebugColor(LogTextPaneHandlerAppender.parseColor(debugColor));
		if (traceColor != null)
			logHandler.setTraceColor(LogTextPaneHandlerAppender.parseColor(traceColor));		
		
		// This must come after setPushLevel; a later call changes paneLevel but not the appender.
		logHandler.setPushLevel(paneLevel);
		LogManager.getRootLogger().addAppender(logHandler.getAppender());

		((IExceptionManager)Lookup.get("com.ixleria.common.exception.api.IExceptionManager")).addExceptionListener(this);

		scroller = new JScrollPane(pane);
		scroller.setBorder(null);
		
		add(scroller, BorderLayout.CENTER);
		
		return true;
	}
	
	public boolean shutdown()
	{
		// If the superclass refuses to shut down, the appender and the exception listener stay
		// attached and false is returned.
		if (super.shutdown()) {
			((IExceptionManager)Lookup.get("com.ixleria.common.exception.api.IExceptionManager")).removeExceptionListener(this);
			LogManager.getRootLogger().removeAppender(logHandler.getAppender());
			return true;
		}
		return false;
	}
	
	public void exceptionHappened(final ExceptionEvent event) {
		
		// Events that are already handled, or whose level is below 4, are ignored at once.
		if ((event.isHandled()) || (event.getLevelInt() < 4))
			return;
		
		// The rest of the work is queued through ThreadManager rather than run on the thread that
		// reported the exception.
		ThreadManager.invokeLater(new Runnable() {
			
			public void run() {
				
				// By the time the task runs, the panel may have stopped or may never have been
				// initialised, so both are checked again here.
				if (!_started)
					return;

				if (logHandler == null)
					return;

				if (!event.isHandled()) {
				}
				
			}
	
		});
		
	}	
	
	public void clearMessages()
	{
		pane.setText("");
	}
	
	public String getOid()
	{
		return OID;
	}	
	
	public String getPushLevel() {
		return pushLevel;
	}

	public void setPushLevel(String pushLevel) {
		this.pushLevel = pushLevel;
		// Keeps the numeric level in step with the name, using LogUtils' mapping.
		this.paneLevel = LogUtils.getLevelInt(this.pushLevel);
	}

	public String getDebugColor() {
		return debugColor;
	}

	public String getErrorColor() {
		return errorColor;
	}

	public String getFatalColor() {
		return fatalColor;
	}

	public String getInfoColor() {
		return infoColor;
	}

	public String getTraceColor() {
		return traceColor;
	}

	public String getWarnColor() {
		return warnColor;
	}

	public void setDebugColor(String debugColor) {
		this.debugColor = debugColor;
	}

	public void setErrorColor(String errorColor) {
		this.errorColor = errorColor;
	}

	public void setFatalColor(String fatalColor) {
		this.fatalColor = fatalColor;
	}

	public void setInfoColor(String infoColor) {
		this.infoColor = infoColor;
	}

	public void setTraceColor(String traceColor) {
		this.traceColor = traceColor;
	}

	public void setWarnColor(String warnColor) {
		this.warnColor = warnColor;
	}	
	
}
