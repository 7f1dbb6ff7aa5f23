package com.ixleria.core.application.api;

import com.ixleria.core.directory.Lookup;
import com.ixleria.core.resource.api.IResourceManager;
import com.ixleria.util.ExceptionUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An ApplicationRuntimeException is a java.lang.RuntimeException object, but is 
 * resource bundle friendly.  Each ApplicationRuntimeException includes a
 * resource ID, whether it be an error or a reason.
 *
 * There are two ways in which to use the ApplicationRuntimeException class:
 * by declaring an exception that is thrown to a user of the application
 * or by logging the exception.  To throw the ApplicationRuntimeException class,
 * the resource ID should be provided via the <code>error</code> argument
 * and the <code>reason</code> argument is optional.
 *
 * To use the class as a wrapper around another throwable, the
 * <code>error</code> argument is the resource ID that provides
 * the message the a user would see while the <code>reason</code>
 * argument provides an extended reason for the failure which is
 * useful for the developer.
 */
public class ApplicationRuntimeException extends RuntimeException implements IxleriaException {

	/**
	 * Same resource ID strings as ApplicationException, so both exception types share the same
	 * bundle entries.
	 */
	public static final String UNCHECKED_EXCEPTION =
		"com.ixleria.core.application.api.ApplicationException.uncheckedException";
	public static final String LISTENER_EXCEPTION =
		"com.ixleria.core.application.api.ApplicationException.listenerException";
	/**
	 * Named after the runtime class, so a subclass logs under its own name.
	 */
	protected Log log = LogFactory.getLog(
			getClass().getName());
	protected String error = null;
	protected String reason = null;
	protected Object arg0 = null;
	protected Object arg1 = null;
	protected Object[] args = null;
	/**
	 * Cleared only while this exception's own stack trace is rendered, so any call back into
	 * getMessage or getLocalizedMessage during that rendering returns an empty string instead of
	 * recursing.
	 */
	protected boolean doPrintMessage = true;

	/**
	 * Constructs an empty exception object.
	 */
	public ApplicationRuntimeException() {
		// No implementation.
	}

	/**
	 * Wraps a resource id in an exception object.
	 *
	 * @param e The resource id.
	 */
	public ApplicationRuntimeException(String e) {
		this(e, null, null, null, null, null);
	}


	/**
	 * Wraps a message and reason as a resource id in an exception object.
	 *
	 * @param e The message of the exception as a resource id.
	 * @param r The reason for the exception as a resource id.
	 */
	public ApplicationRuntimeException(String e, String r) {
		this(e, r, null, null, null, null);
	}

	/**
	 * Wraps a message and reason as a resource id in an exception object.
	 *
	 * @param e The message of the exception as a resource id.
	 * @param r The reason for the exception as a resource id.
	 * @param arg0 The first argument to a MessageFormat.
	 */
	public ApplicationRuntimeException(String e, String r, Object arg0) {
		this(e, r, arg0, null, null, null);
	}

	/**
	 * Wraps a message and reason as a resource id in an exception object.
	 *
	 * @param e The message of the exception as a resource id.
	 * @param r The reason for the exception as a resource id.
	 * @param arg0 The first argument to a MessageFormat.
	 * @param arg1 The second argument to a MessageFormat.
	 */
	public ApplicationRuntimeException(String e, String r, Object arg0, Object arg1) {
		this(e, r, arg0, arg1, null, null);
	}

	/**
	 * Wraps a message and reason as a resource id in an exception object.
	 *
	 * @param e The message of the exception as a resource id.
	 * @param r The reason for the exception as a resource id.
	 * @param ar The arguments to a MessageFormat.
	 */
	public ApplicationRuntimeException(String e, String r, Object[] ar) {
		this(e, r, null, null, ar, null);
	}

	/**
	 * Wraps a given root cause in an exception object.
	 *
	 * @param cause The root cause.
	 */
	public ApplicationRuntimeException(Throwable cause) {
		this(null, null, null, null, null, cause);
	}

	/**
	 * Wraps a given root cause in an exception object with a defined
	 * error message as a resource ID.
	 *
	 * @param e A resource ID for the exception error message.
	 * @param cause The root cause.
	 */
	public ApplicationRuntimeException(String e, Throwable cause) {
		this(e, null, null, null, null, cause);
	}

	/**
	 * Wraps a given root cause in an exception object with a defined
	 * error message and reason as resource IDs.
	 *
	 * @param e A resource ID for the exception error message.
	 * @param r A resource ID for the exception reason.
	 * @param cause The root cause.
	 */
	public ApplicationRuntimeException(String e, String r, Throwable cause) {
		this(e, r, null, null, null, cause);
	}

	/**
	 * Wraps a given root cause in an exception object with a defined
	 * error message and reason as resource IDs.
	 *
	 * @param e A resource ID for the exception error message.
	 * @param r A resource ID for the exception reason.
	 * @param arg0 The first argument to a MessageFormat.
	 * @param cause The root cause.
	 */
	public ApplicationRuntimeException(String e, String r, Object arg0, Throwable cause) {
		this(e, r, arg0, null, null, cause);
	}

	/**
	 * Wraps a given root cause in an exception object with a defined
	 * error message and reason as resource IDs.
	 *
	 * @param e A resource ID for the exception error message.
	 * @param r A resource ID for the exception reason.
	 * @param arg0 The first argument to a MessageFormat.
	 * @param arg1 The second argument to a MessageFormat.
	 * @param cause The root cause.
	 */
	public ApplicationRuntimeException(String e, String r, Object arg0, Object arg1, Throwable cause) {
		this(e, r, arg0, arg1, null, cause);
	}

	/**
	 * Wraps a given root cause in an exception object with a defined
	 * error message and reason as resource IDs.
	 *
	 * @param err A resource ID for the exception error message.
	 * @param rea A resource ID for the exception reason.
	 * @param ar The arguments to a MessageFormat.
	 * @param cause The root cause.
	 */
	public ApplicationRuntimeException(String err, String rea, Object[] ar, Throwable cause) {
		this(err, rea, null, null, ar, cause);
	}
	/**
	 * The constructor for the class.
	 *
	 * @param e A resource ID for the exception error message.
	 * @param r A resource ID for the exception reason.
	 * @param arg0 The first argument to a MessageFormat or null.
	 * @param arg1 The second argument to a MessageFormat or null.
	 * @param ar The arguments to a MessageFormat or null.
	 * @param cause The root cause or null.
	 */
	protected ApplicationRuntimeException(String e, String r, Object arg0, Object arg1, Object[] ar, Throwable cause) {
		// No message goes to the superclass; all text comes from the getMessage and
		// getLocalizedMessage overrides.
		super();
		this.error = e;
		this.reason = r;
		this.arg0 = arg0;
		this.arg1 = arg1;
		this.args = ar;

		// initCause is only called for a non-null cause, because Throwable allows it once; with a
		// null cause a subclass may still call it later.
		if (cause != null) {
			this.initCause(cause);
		}
	}

	/**
	 * Enables logging of the exception to an external log file.
	 */
	public void logException() {
		// Falls back to standard error only when the log field is null.
		if (log == null) {
			System.err.println(this.getLocalizedMessage());
		} else {
			log.error(this.getLocalizedMessage());
		}
	}

	/**
	 * Sets the Localizable error for the exception.
	 *
	 * @param e The error as a resource ID.
	 */
	public void setError(String e) {
		this.error = e;
	}

	/**
	 * Gets the Localizable error for the exception.
	 *
	 * @return The Localizable error for the exception.
	 */
	public String getError() {
		return this.error;
	}

	/**
	 * Without a registered IResourceManager the raw error ID is returned unformatted.
	 */
	public String getLocalizedError() {
		IResourceManager rm = (IResourceManager) Lookup.get(
				"com.ixleria.core.resource.api.IResourceManager");
		if (rm == null) {
			return this.error;
		}
		return rm.getString(this.error, getArgs());
	}

	/**
	 * Gets the message for the exception, built from the unlocalized
	 * error and reason resource IDs.
	 *
	 * @return The message for the exception.
	 */
	public String getMessage() {
		// Unlike ApplicationException, this message never uses the resource manager; it shows the
		// raw error and reason IDs.
		if (!doPrintMessage) {
			return "";
		}

		StringBuffer message = new StringBuffer();
		message.append("\r\n");
		// The label has no trailing space, unlike the ApplicationException layout.
		message.append("Error:");
		message.append(this.getError());
		message.append("\r\n");
		message.append("Reason:");
		message.append(this.getReason());

		if (this.getRootCause() != this) {
			message.append("\r\n");
			message.append("Root Cause:");
			// Uses the cause's unlocalized message; getLocalizedMessage uses the localized one
			// instead.
			message.append(this.getRootCause().getMessage());
			message.append("\r\n");
			message.append(
					ExceptionUtils.getStackTraceString(this.getRootCause()));
		} else {
			// The flag is cleared around building this exception's own trace and restored straight
			// after.
			doPrintMessage = false;
			message.append("\r\n");
			message.append(ExceptionUtils.getStackTraceString(this));
			doPrintMessage = true;
		}

		return message.toString();
	}

	/**
	 * Gets the localized message for the exception.  If the IResourceManager
	 * is not available, then the value of <code>getMessage()</code> is returned.
	 */
	public String getLocalizedMessage() {
		// The same recursion guard as getMessage, checked before any lookup.
		if (!doPrintMessage) {
			return "";
		}

		IResourceManager rm = (IResourceManager) Lookup.get(
				"com.ixleria.core.resource.api.IResourceManager");
		// Without a resource manager the unlocalized getMessage text is returned, so both paths
		// still give error, reason and trace.
		if (rm == null) {
			return this.getMessage();
		}

		StringBuffer message = new StringBuffer();
		message.append("\r\n");
		// The labels themselves are resource entries, so their wording and spacing come from the
		// bundle.
		message.append(rm.getString("com.ixleria.core.application.api.IxleriaException.error", new Object[0]));
		message.append(this.getLocalizedError());
		message.append("\r\n");
		message.append(rm.getString("com.ixleria.core.application.api.IxleriaException.reason", new Object[0]));
		message.append(this.getLocalizedReason());

		if (this.getRootCause() != this) {
			message.append("\r\n");
			message.append(rm.getString(
					"com.ixleria.core.application.api.IxleriaException.rootCause", new Object[0]));
			message.append(this.getRootCause().getLocalizedMessage());
			message.append("\r\n");
			message.append(
					ExceptionUtils.getStackTraceString(this.getRootCause()));
		} else {
			doPrintMessage = false;
			message.append("\r\n");
			message.append(ExceptionUtils.getStackTraceString(this));
			doPrintMessage = true;
		}

		return message.toString();
	}

	/**
	 * Set the reason for the exception as a resource ID.
	 */
	public void setReason(String r) {
		this.reason = r;
	}

	/**
	 * Gets the reason for the exception as a resource ID.
	 *
	 * @return The reason for the exception as a resource ID.
	 */
	public String getReason() {
		return this.reason;
	}

	public String getLocalizedReason() {
		IResourceManager rm = (IResourceManager) Lookup.get(
				"com.ixleria.core.resource.api.IResourceManager");
		if (rm == null) {
			return this.reason;
		}
		return rm.getString(this.reason, getArgs());
	}

	/**
	 * Gets the arguments for a MessageFormat if the
	 * resource is a MessageFormat.
	 *
	 * @return The arguments for MessageFormat or an empty array if
	 * no arguments exist.
	 */
	public Object[] getArgs() {
		// Precedence: a non-empty array wins; otherwise a set arg1 gives both values, even with a
		// null arg0; otherwise arg0 alone; otherwise an empty array.
		Object[] array = new Object[0];
		if (this.args != null && this.args.length > 0) {
			array = this.args;
		} else if (arg1 != null) {
			array = new Object[] {
				arg0, arg1
			};
		} else if (arg0 != null) {
			array = new Object[] {
				arg0
			};
		}
		return array;
	}

	/**
	 * Gets the root cause of the top-level exception.
	 *
	 * @return The root cause of the top-level exception.
	 */
	public Throwable getRootCause() {
		// Follows getCause at most 10 steps and stops at a null cause or a link back to this
		// exception, so a chain of 12 returns its 10th cause and a loop still ends.
		Throwable cause = this;

		for (int idx = 0; idx < 10; idx++) {
			if (cause.getCause() != null && cause.getCause() != this) {
				cause = cause.getCause();
			} else {
				break;
			}
		}

		return cause;
	}
}
