package com.ixleria.core.application.api;

import com.ixleria.core.directory.Lookup;
import com.ixleria.core.resource.api.IResourceManager;
import com.ixleria.util.ExceptionUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An ApplicationException is a java.lang.Exception object, but is 
 * resource bundle friendly.  Each ApplicationException includes a
 * resource ID, whether it be an error or a reason.
 *
 * There are two ways in which to use the ApplicationException class:
 * by declaring an exception that is thrown to a user of the application
 * or by logging the exception.  To throw the ApplicationException class,
 * the resource ID should be provided via the <code>error</code> argument
 * and the <code>reason</code> argument is optional.
 *
 * To use the class as a wrapper around another throwable, the
 * <code>error</code> argument is the resource ID that provides
 * the message the a user would see while the <code>reason</code>
 * argument provides an extended reason for the failure which is
 * useful for the developer.
 */
public class ApplicationException extends Exception implements IxleriaException {

    /**
     * Resource IDs used when a listener throws; NotificationSupport passes them with the listener
     * index, the listener and the notification arguments as format arguments.
     */
    public static final String UNCHECKED_EXCEPTION =
        "com.ixleria.core.application.api.ApplicationException.uncheckedException";
    public static final String LISTENER_EXCEPTION =
        "com.ixleria.core.application.api.ApplicationException.listenerException";

    /**
     * Named after the runtime class, so a subclass logs under its own name rather than this one.
     */
    protected Log log = LogFactory.getLog(getClass().getName());
    protected String error = null;
    protected String reason = null;
    protected Object arg0 = null;
    protected Object arg1 = null;
    protected Object[] args = null;
    /**
     * Cleared only while getMessage renders this exception's own stack trace, so any call back
     * into getMessage during that rendering returns an empty string instead of recursing.
     */
    protected boolean doPrintMessage = true;

    /**
     * Constructs an empty exception object.
     */
    public ApplicationException() {}

    /**
     * Wraps a resource id in an exception object.
     *
     * @param error The resource id.
     */
    public ApplicationException(String error) {
        this(error, null, null, null, null, null);
    }


    /**
     * Wraps a message and reason as a resource id in an exception object.
     *
     * @param error The message of the exception as a resource id.
     * @param reason The reason for the exception as a resource id.
     */
    public ApplicationException(String error, String reason) {
        this(error, reason, null, null, null, null);
    }

    /**
     * Wraps a message and reason as a resource id in an exception object.
     *
     * @param error The message of the exception as a resource id.
     * @param reason The reason for the exception as a resource id.
     * @param arg0 The first argument to a MessageFormat.
     */
    public ApplicationException(String error, String reason, Object arg0) {
        this(error, reason, arg0, null, null, null);
    }

    /**
     * Wraps a message and reason as a resource id in an exception object.
     *
     * @param error The message of the exception as a resource id.
     * @param reason The reason for the exception as a resource id.
     * @param arg0 The first argument to a MessageFormat.
     * @param arg1 The second argument to a MessageFormat.
     */
    public ApplicationException(String error, String reason, Object arg0, Object arg1) {
        this(error, reason, arg0, arg1, null, null);
    }

    /**
     * Wraps a message and reason as a resource id in an exception object.
     *
     * @param error The message of the exception as a resource id.
     * @param reason The reason for the exception as a resource id.
     * @param args The arguments to a MessageFormat.
     */
    public ApplicationException(String error, String reason, Object[] args) {
        this(error, reason, null, null, args, null);
    }
    
    /**
     * Wraps a given root cause in an exception object.
     *
     * @param cause The root cause.
     */
    public ApplicationException(Throwable cause) {
        this(null, null, null, null, null, cause);
    }

    /**
     * Wraps a given root cause in an exception object with a defined
     * error message as a resource ID.
     *
     * @param error A resource ID for the exception error message.
     * @param cause The root cause.
     */
    public ApplicationException(String error, Throwable cause) {
        this(error, null, null, null, null, cause);
    }
    
    /**
     * Wraps a given root cause in an exception object with a defined
     * error message and reason as resource IDs.
     *
     * @param error A resource ID for the exception error message.
     * @param reason A resource ID for the exception reason.
     * @param cause The root cause.
     */
    public ApplicationException(String error, String reason, Throwable cause) {
        this(error, reason, null, null, null, cause);
    }

    /**
     * Wraps a given root cause in an exception object with a defined
     * error message and reason as resource IDs.
     *
     * @param error A resource ID for the exception error message.
     * @param reason A resource ID for the exception reason.
     * @param arg0 The first argument to a MessageFormat.
     * @param cause The root cause.
     */
    public ApplicationException(String error, String reason, Object arg0, Throwable cause) {
        this(error, reason, arg0, null, null, cause);
    }

    /**
     * Wraps a given root cause in an exception object with a defined
     * error message and reason as resource IDs.
     *
     * @param error A resource ID for the exception error message.
     * @param reason A resource ID for the exception reason.
     * @param arg0 The first argument to a MessageFormat.
     * @param arg1 The second argument to a MessageFormat.
     * @param cause The root cause.
     */
    public ApplicationException(String error, String reason, Object arg0, Object arg1, Throwable cause) {
        this(error, reason, arg0, arg1, null, cause);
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
    public ApplicationException(String err, String rea, Object[] ar, Throwable cause) {
        this(err, rea, null, null, ar, cause);
    }    
    /**
     * The constructor for the class.
     *
     * @param error A resource ID for the exception error message.
     * @param reason A resource ID for the exception reason.
     * @param arg0 The first argument to a MessageFormat or null.
     * @param arg1 The second argument to a MessageFormat or null.
     * @param args The arguments to a MessageFormat or null.
     * @param cause The root cause or null.
     */
    protected ApplicationException(String error, String reason, Object arg0, Object arg1, Object[] args, Throwable cause) {
        // No message goes to the superclass; all text comes from the getMessage override.
        super();
        this.error = error;
        this.reason = reason;
        this.arg0 = arg0;
        this.arg1 = arg1;
        this.args = args;

        // initCause is only called for a non-null cause, because Throwable allows it once; with a
        // null cause a subclass may still call initCause later.
        if (cause != null) {
            this.initCause(cause);
        }
    }

    /**
     * Enables logging of the ApplicationException to an external log file.
     */
    public void logException() {
        // Falls back to standard error only when the log field is null.
        if (log == null) {
            System.err.println(this.getLocalizedMessage());
        }
        else {
            log.error(this.getLocalizedMessage());
        }        
    }

    /**
     * Sets the Localizable error for the exception.
     *
     * @param error The error as a resource ID.
     */
    public void setError(String error) {
        this.error = error;
    }

    /**
     * Gets the Localizable error for the exception.
     *
     * @return The Localizable error for the exception.
     */
    public String getError() {
        return error;
    }

    /**
     * Resolves the error ID with the format arguments from getArgs; without a registered
     * IResourceManager the raw ID is returned unformatted.
     */
    public String getLocalizedError() {
        IResourceManager rm = (IResourceManager) Lookup.get("com.ixleria.core.resource.api.IResourceManager");
        if (rm == null) {
            return error;
        }
        return rm.getString(error, getArgs());
        
    }

    /**
     * Delegates to getMessage, so both return the same localized text.
     */
    public String getLocalizedMessage() { return this.getMessage(); }

    /**
     * Gets the localized message for the exception.  If the IResourceManager
     * is not available, then the value of the <code>getError()</code>
     * method will be returned.
     *
     * @return The localized message or the error, if the IResourceManager is not available.
     */
    public String getMessage() {
        // The guard is checked before anything else so a nested call made while the trace is built
        // yields an empty string.
        if (!doPrintMessage) {
            return "";
        }
        
        // Without a resource manager only the raw error ID is returned, with no reason, cause or
        // stack trace.
        IResourceManager rm = (IResourceManager) Lookup.get("com.ixleria.core.resource.api.IResourceManager");
        if (rm == null) {
            return this.getError();
        }
        
        StringBuffer message = new StringBuffer();
        message.append("\r\n");
        message.append("Error: ");
        message.append(this.getLocalizedError());
        message.append("\r\n");
        message.append("Reason: ");
        message.append(this.getLocalizedReason());

        // getRootCause returns this exception when there is no cause, so this branch means a real
        // cause exists.
        if (this.getRootCause() != this) {
            message.append("\r\n");
            message.append("Cause: ");
            message.append(this.getRootCause().getLocalizedMessage());
            message.append("\r\n");
            message.append(ExceptionUtils.getStackTraceString(this.getRootCause()));
        }
        else {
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
     * Set the reason for the exception as a resource ID.
     */
    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * Gets the reason for the exception as a resource ID.
     *
     * @return The reason for the exception as a resource ID.
     */
    public String getReason() {
        return reason;
    }

    public String getLocalizedReason() {
        IResourceManager rm = (IResourceManager) Lookup.get("com.ixleria.core.resource.api.IResourceManager");
        if (rm == null) {
            return reason;
        }
        return rm.getString(reason, getArgs());
    }

    /**
     * Gets the arguments for a MessageFormat if the
     * resource is a MessageFormat.
     *
     * @return The arguments for MessageFormat or an empty array if
     * no arguments exist.
     */
    public Object[] getArgs() {
        // Precedence: a non-empty args array wins; otherwise arg1 being set gives both values,
        // even with a null arg0 (arg0 null, arg1 "x" gives {null, "x"}); otherwise arg0 alone;
        // otherwise an empty array.
        Object[] args = new Object[0];

        if (this.args != null && this.args.length > 0) {
            // The stored array itself is returned, not a copy.
            args = this.args;
        }
        else if (arg1 != null) {
            args = new Object[]{ arg0, arg1 };
        }
        else if (arg0 != null) {
            args = new Object[]{ arg0 };
        }
        return args;
    }

    /**
     * Gets the root cause of the top-level exception.
     *
     * @return The root cause of the top-level exception.
     */
    public Throwable getRootCause() {
        // Follows getCause at most 10 steps and stops at a null cause or a link back to this
        // exception; for a chain of 12 causes the 10th is returned, and a loop among the causes
        // still ends.
        Throwable t = this;

        for (int i = 0; i < 10; i++) {
            if (t.getCause() != null && t.getCause() != this) {
                t = t.getCause();
            }
            else {
                break;
            }
        }

        return t;
    }
}
