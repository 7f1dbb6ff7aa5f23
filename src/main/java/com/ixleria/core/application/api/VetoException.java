package com.ixleria.core.application.api;

import com.ixleria.core.directory.Lookup;
import com.ixleria.core.resource.api.IResourceManager;
import com.ixleria.util.ExceptionUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <b>Summary:</b><br>
 *   A <code>PropertyVetoException</code> that carries resource keys for a
 * localizable error and reason, together with optional arguments used to
 * parameterize them.
 */
public class VetoException
	extends PropertyVetoException
	implements IxleriaException
{
	/**
	 * The log is named after the runtime class, so subclasses log under their own names.
	 */
	protected Log log =
		LogFactory.getLog(this.getClass().getName());
		
	/**
	 * Constructs an empty instance of <code>VetoException</code>.
	 */
	public VetoException()
	{
		super((String) null, (PropertyChangeEvent) null);
	}

	/**
	 * Constructs an instance of <code>VetoException</code> with the specified
	 * root cause.
	 */
	public VetoException(Throwable rootCause)
	{
		// rootCause must not be null. Its message becomes this exception's message, and it is kept
		// as the cause.
		super(rootCause.getMessage(), (PropertyChangeEvent) null);
		
		initCause(rootCause);
	}

	/**
	 * Constructs an instance of <code>VetoException</code> with the specified
	 * error resource.
	 * 
	 * @param error The resource key used to look up the error type in the
	 *            application's resource manager.
	 */
	public VetoException(String error)
	{
		this(error, (String) null, (Object) null, (Object) null, (Object[]) null, (String) null);
	}

	/**
	 * Constructs an instance of <code>VetoException</code> with the specified
	 * error resource.
	 * 
	 * @param propertyName
	 *            The property that is vetoed.
	 * @param event
	 *            The actual vetoed change.
	 */
	public VetoException(String propertyName, PropertyChangeEvent event)
	{
		// propertyName is used as the error key and the event is kept for
		// getPropertyChangeEvent.
		super(propertyName, event);
		
		this.error = propertyName;
	}

	/**
	 * Constructs an instance of <code>VetoException</code> with the specified
	 * error resource.
	 * 
	 * @param error The resource key used to look up the error type in the
	 *            application's resource manager.
	 * @param reason The resource key used to look up the reason for the error
	 *            in the application's resource manager.
	 */
	public VetoException(String error, String reason)
	{
		this(error, reason, (Object) null, (Object) null, (Object[]) null, (String) null);
	}

	/**
	 * Constructs an instance of <code>VetoException</code> with the specified
	 * error resource.
	 * 
	 * @param error The resource key used to look up the error type in the
	 *            application's resource manager.
	 * @param reason The resource key used to look up the reason for the error
	 *            in the application's resource manager.
	 * @param additionalInformation Specially formatted information which can be
	 *            used to "flesh out" the <code>error</code> resource.
	 */
	public VetoException(String error, String reason, String additionalInformation)
	{
		this(error, reason, (Object) null, (Object) null, (Object[]) null, additionalInformation);
	}

	/**
	 * Constructs an instance of <code>VetoException</code> with the specified
	 * error resource.
	 * 
	 * @param error The resource key used to look up the error type in the
	 *            application's resource manager.
	 * @param reason The resource key used to look up the reason for the error
	 *            in the application's resource manager.
	 * @param arg0 Argument used to parameterize the error and reason keys.
	 */
	public VetoException(String error, String reason, Object arg0)
	{
		this(error, reason, arg0, (Object) null, (Object[]) null, (String) null);
	}

	/**
	 * Constructs an instance of <code>VetoException</code> with the specified
	 * error resource.
	 * 
	 * @param error The resource key used to look up the error type in the
	 *            application's resource manager.
	 * @param reason The resource key used to look up the reason for the error
	 *            in the application's resource manager.
	 * @param arg0 First argument used to parameterize the error and reason keys.
	 * @param arg1 Second argument used to parameterize the error and reason keys.
	 */
	public VetoException(
		String error,
		String reason,
		Object arg0,
		Object arg1)
	{
		this(error, reason, arg0, arg1, (Object[]) null, (String) null);
	}

	/**
	 * Constructs an instance of <code>VetoException</code> with the specified
	 * error resource.
	 * 
	 * @param error The resource key used to look up the error type in the
	 *            application's resource manager.
	 * @param reason The resource key used to look up the reason for the error
	 *            in the application's resource manager.
	 * @param args Arguments used to parameterize the error and reason keys.
	 * @param additionalInformation Specially formatted information which can be
	 *            used to "flesh out" the <code>error</code> resource.
	 */
	public VetoException(String error, String reason, Object[] args, String additionalInformation)
	{
		this(error, reason, (Object) null, (Object) null, args, additionalInformation);
	}

	/**
	 * Constructs an instance of <code>VetoException</code> with the specified
	 * error resource.
	 * 
	 * @param error The resource key used to look up the error type in the
	 *            application's resource manager.
	 * @param reason The resource key used to look up the reason for the error
	 *            in the application's resource manager.
	 * @param arg0 First argument used to parameterize the error and reason keys.
	 * @param arg1 Second argument used to parameterize the error and reason keys.
	 * @param args Arguments used to parameterize the error and reason keys;
	 *            used in place of <code>arg0</code> and <code>arg1</code> when
	 *            not empty.
	 * @param additionalInformation Specially formatted information which can be
	 *            used to "flesh out" the <code>error</code> resource.
	 */
	protected VetoException(
		String error,
		String reason,
		Object arg0,
		Object arg1,
		Object[] args,
		String additionalInformation)
	{
		// The error key doubles as the base detail message. The vetoed event is always null.
		super((String) error, null);
		
		this.error = error;
		this.reason = reason;
		this.additionalInformation = additionalInformation;
		this.arg0 = arg0;
		this.arg1 = arg1;
		this.args = args;
	}

	/**
	 * Writes the exception information to the debugging or logging stream.
	 */
	public void logException()
	{
		if (log == null) {
			System.err.println(getLocalizedMessage());
		} else {
			log.error(getLocalizedMessage());
		}
	}
	
	/**
	 * Specifies the error.
	 */
	public void setError(String error)
	{
		this.error = error;
	}

	/**
	 * Returns the error.
	 */
	public String getError()
	{
		return error;
	}

	/**
	 * Returns the localized error message.
	 */
	public String getLocalizedError()
	{
		// Without a registered resource manager, the raw key is returned.
		IResourceManager resControl =
			(IResourceManager) Lookup.get(IResourceManager.class.getName());

		if (resControl == null) {
			return error;
		} else {
			return resControl.getString(error, getArgs());
		}
	}

	/**
	 * Returns an English message.
	 */
	public String getMessage()
	{
		// While the flag is false, both message methods return an empty string. This keeps the
		// rendering of this exception's own stack trace from re-entering the message builder.
		if (doPrintMessage == false) {
			return "";
		}
		
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("\r\n");
		buffer.append("Error:");
		buffer.append(getError());
		buffer.append("\r\n");
		buffer.append("Reason:");
		buffer.append(getReason());

		// getRootCause returns this when there is no cause. In that case only this exception's own
		// stack trace is appended.
		if (getRootCause() != this) {
			buffer.append("\r\n");
			buffer.append("Root Cause:");
			buffer.append(getRootCause().getMessage());
			buffer.append("\r\n");
			buffer.append(ExceptionUtils.getStackTraceString(getRootCause()));			
		} else {
			doPrintMessage = false;
			buffer.append("\r\n");
			buffer.append(ExceptionUtils.getStackTraceString(this));
			doPrintMessage = true;		
		}

		return buffer.toString();
	}

	/**
	 * Returns a localized message.
	 */
	public String getLocalizedMessage()
	{
		if (doPrintMessage == false) {
			return "";
		}
	
		IResourceManager resControl =
			(IResourceManager) Lookup.get(IResourceManager.class.getName());
		
		// Without a resource manager, the unlocalized message is used.
		if (resControl == null) {
			return getMessage();
		}
		
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("\r\n");
		// The label is looked up with no arguments; the message arguments apply only to the error
		// and reason keys.
		buffer.append(resControl.getString(ERROR, new Object[0]));
		buffer.append(getLocalizedError());
		buffer.append("\r\n");
		buffer.append(resControl.getString(REASON, new Object[0]));
		buffer.append(getLocalizedReason());
		if (getRootCause() != this) {
			buffer.append("\r\n");
			buffer.append(resControl.getString(ROOT_CAUSE, new Object[0]));
			buffer.append(getRootCause().getLocalizedMessage());
			buffer.append("\r\n");
			buffer.append(ExceptionUtils.getStackTraceString(getRootCause()));
		} else {
			doPrintMessage = false;
			buffer.append("\r\n");
			buffer.append(ExceptionUtils.getStackTraceString(this));
			doPrintMessage = true;
		}
				
		return buffer.toString();
	}

	/**
	 * Specifies the reason for the exception.
	 */
	public void setReason(String reason)
	{
		this.reason = reason;
	}

	/**
	 * Returns the reason why the exception was thrown.
	 */
	public String getReason()
	{
		return reason;
	}

	/**
	 * Returns the localized reason for the exception.
	 */
	public String getLocalizedReason()
	{
		IResourceManager resControl =
			(IResourceManager) Lookup.get(IResourceManager.class.getName());

		if (resControl == null) {
			return reason;
		} else {
			return resControl.getString(reason, getArgs());
		}
	}
	/**
	 * Returns any arguments associated with the resource bundle key used
	 * to look up the reason for the exception.
	 */
	public Object[] getArgs()
	{
		// Precedence: a non-empty args array wins. Otherwise a non-null arg1 gives {arg0, arg1},
		// even when arg0 is null. Otherwise a non-null arg0 gives {arg0}. Otherwise the result is
		// empty. For example, arg0 null and arg1 "x" gives {null, "x"}.
		Object[] args = new Object[0];
		
		if (this.args != null && this.args.length > 0) {
			args = this.args;
		} else if (arg1 != null) {
			args = new Object[] { arg0, arg1 };
		} else if (arg0 != null) {
			args = new Object[] { arg0 };
		}

		return args;
	}

	/**
	 * Returns the root cause that was thrown resulting in this <code>
	 * VetoException</code>.
	 */
	public Throwable getRootCause()
	{
		// The walk stops after ten steps. A deeper chain, or a cycle that does not pass through
		// this exception, yields whichever cause the walk reached at that point.
		Throwable rootCause = this;
	
		/* Follow the cause chain for at most ten levels, stopping at a
		 * missing cause or one that points back to this exception. */
		for (int i = 0; i < 10; i ++) {
			if (rootCause.getCause() != null && rootCause.getCause() != this) {
				rootCause = rootCause.getCause();
			} else {
				break;
			}
		}
		
		return rootCause;
	}
	
	// Error details and message arguments.
	protected String error = null;
	protected String reason = null;
	protected String additionalInformation = null;
	protected Object arg0 = null;
	protected Object arg1 = null;
	protected Object[] args = null;
	/**
	 * Set to false only briefly while this exception's own stack trace is rendered.
	 */
	protected boolean doPrintMessage = true;
}
