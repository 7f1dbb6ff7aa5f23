/*
 * Application exception for the model API: a set of message keys, each built from ERROR_BASE, and
 * constructors that each forward to the superclass's six-argument constructor with null in every
 * slot they don't take. The slots are, in order, key, default description, first parameter, second
 * parameter, parameter array and cause.
 */
package com.ixleria.designer.platform.model.api;

import com.ixleria.core.application.api.ApplicationException;

public class ModelException extends ApplicationException
{
	/**
	 * Every key below is this prefix plus a short name. For example, ERROR_BASE + "invalidTypeId"
	 * gives "com.ixleria.designer.platform.model.api.invalidTypeId".
	 */
	public static final String ERROR_BASE = "com.ixleria.designer.platform.model.api.";
	
	public static final String COMMAND_MANAGER_UNAVAILABLE = ERROR_BASE + "commandManagerUnavailable";
	public static final String MODEL_MANAGER_UNAVAILABLE = ERROR_BASE + "modelManagerUnavailable";
	public static final String INCONSISTENT_SET_PROPERTY_STATE = ERROR_BASE + "inconsistentSetPropertyState";
	public static final String UNABLE_TO_COPY_FROM = ERROR_BASE + "unableToCopyFrom";
	public static final String UNABLE_TO_CREATE_ENTITY = ERROR_BASE + "unableToCreateEntity";
	public static final String INVALID_DELETE_ARGUMENTS = ERROR_BASE + "invalidErrorArguments";
	public static final String INVALID_TYPE_ID = ERROR_BASE + "invalidTypeId";

	public ModelException() 
	{
		// No key, description, parameters or cause are passed; what the exception then holds is
		// left to the superclass.
		super();
	}

	public ModelException(String key) 
	{
		super(key, null, null, null, null, null);
	}

	public ModelException(String key, String defaultDescription) 
	{
		super(key, defaultDescription, null, null, null, null);
	}

	public ModelException(String key, String defaultDescription, Object param0) 
	{
		super(key, defaultDescription, param0, null, null, null);
	}

	public ModelException(String key, String defaultDescription, Object param0, Object param1) 
	{
		super(key, defaultDescription, param0, param1, null, null);
	}

	public ModelException(String key, String defaultDescription, Object[] params) 
	{
		// The array goes to the fifth slot and both single-parameter slots stay null, so no
		// constructor here fills both parameter forms at once.
		super(key, defaultDescription, null, null, params, null);
	}

	public ModelException(Throwable throwable) 
	{
		// Wraps only a cause, with key and description both null.
		super(null, null, null, null, null, throwable);
	}

	public ModelException(String key, Throwable throwable) 
	{
		super(key, null, null, null, null, throwable);
	}

	public ModelException(String key, String defaultDescription, Throwable throwable) 
	{
		super(key, defaultDescription, null, null, null, throwable);
	}

	public ModelException(String key, String defaultDescription, Object param0, Throwable throwable) 
	{
		super(key, defaultDescription, param0, null, null, throwable);
	}

	public ModelException(String key, String defaultDescription, Object param0, Object param1, Throwable throwable) 
	{
		super(key, defaultDescription, param0, param1, null, throwable);
	}

	public ModelException(String key, String defaultDescription, Object[] params, Throwable throwable) 
	{
		super(key, defaultDescription, null, null, params, throwable);
	}

}
