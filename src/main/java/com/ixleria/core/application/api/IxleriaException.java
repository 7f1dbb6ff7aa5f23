package com.ixleria.core.application.api;

/**
 * <b>Summary:</b><br>
 *   This interface lists some standard resource keys for
 * internationalization of Ixleria exception messages.  By implementing
 * this class, many required methods for meeting Ixleria standards for
 * exceptions are met.  Most subclasses of a base class which
 * implements IxleriaException will differ only by Error, Reason, and
 * Rootcause, so they can be differentiated conveniently by logging
 * tools.
 */
public interface IxleriaException
{
	/**
	 * These resource keys give the localized labels "error", "reason" and "root cause" that prefix
	 * each part of a localized message. Each key is prefixed with the interface's fully qualified
	 * name.
	 */
	String ERROR =
		"com.ixleria.core.application.api.IxleriaException." + "error";
	String REASON =
		"com.ixleria.core.application.api.IxleriaException." + "reason";
	String ROOT_CAUSE =
		"com.ixleria.core.application.api.IxleriaException." + "rootCause";
	String ADDITIONAL_INFORMATION =
		"com.ixleria.core.application.api.IxleriaException." +
		"additionalInformation";

	void logException();
	
	void setError(String error);
	
	String getError();
	
	String getLocalizedError();
	
	String getMessage();
	
	void setReason(String reason);
	
	String getReason();
	
	String getLocalizedReason();
	
	/**
	 * These arguments parameterize both the error and the reason keys.
	 */
	Object[] getArgs();
	
	Throwable getRootCause();
}
