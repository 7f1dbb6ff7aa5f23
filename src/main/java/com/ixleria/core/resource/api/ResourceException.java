/*
 * Signals resource manager failures as an ApplicationException. Each constructor but the
 * no-argument one forwards to a six-slot super constructor taking message, error stream key, two
 * single parameters, a parameter array and a cause, with null in every slot it doesn't use.
 */
package com.ixleria.core.resource.api;

import com.ixleria.core.application.api.ApplicationException;

/**
 * @see IResourceManager
 *
 */
public class ResourceException extends ApplicationException {

	/**
	 * These constants are fully qualified string keys naming particular resource errors, each
	 * prefixed with this class's name.
	 */
	public static final String ERROR_LOADING_RESOURCE_FILE = 
		"com.ixleria.core.resource.api.ResourceException.errorLoadingResourceFile"; //$NON-NLS-1$
	public static final String UNABLE_TO_READ_FILE =
		"com.ixleria.core.resource.api.ResourceException.unableToReadFile";//$NON-NLS-1$
	public static final String XML_PARSE_ERROR = 
		"com.ixleria.core.resource.api.ResourceException.xmlParseError"; //$NON-NLS-1$

	/**
	 * Calls the parent's no-argument constructor instead of the six-slot form.
	 */
	public ResourceException() {
		super();
	}

	public ResourceException(String message) {
		super(message, null, null, null, null, null);
	}

	public ResourceException(String message, String errorStreamKey) {
		super(message, errorStreamKey, null, null, null, null);
	}

	public ResourceException(
		String message,
		String errorStreamKey,
		Object p0) {
		super(message, errorStreamKey, p0, null, null, null);
	}

	public ResourceException(
		String message,
		String errorStreamKey,
		Object p0,
		Object p1) {
		super(message, errorStreamKey, p0, p1, null, null);
	}

	/**
	 * Parameters given as an array go only into the array slot, with both single-parameter slots
	 * left null.
	 */
	public ResourceException(
		String message,
		String errorStreamKey,
		Object[] args) {
		super(message, errorStreamKey, null, null, args, null);
	}

	/**
	 * Only the cause is set, so message and error stream key are null.
	 */
	public ResourceException(Throwable cause) {
		super(null, null, null, null, null, cause);
	}

	public ResourceException(String message, Throwable cause) {
		super(message, null, null, null, null, cause);
	}

	public ResourceException(
		String message,
		String errorStreamKey,
		Throwable cause) {
		super(message, errorStreamKey, null, null, null, cause);
	}

	public ResourceException(
		String message,
		String errorStreamKey,
		Object p0,
		Throwable cause) {
		super(message, errorStreamKey, p0, null, null, cause);
	}

	public ResourceException(
		String message,
		String errorStreamKey,
		Object p0,
		Object p1,
		Throwable cause) {
		super(message, errorStreamKey, p0, p1, null, cause);
	}

	public ResourceException(
		String message,
		String errorStreamKey,
		Object[] args,
		Throwable cause) {
		super(message, errorStreamKey, null, null, args, cause);
	}

}
