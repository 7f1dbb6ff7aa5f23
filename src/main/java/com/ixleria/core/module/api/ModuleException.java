/*
 * Exception for module failures that carries an id, an optional message, either up to two single
 * arguments or an argument array, and an optional cause. Every constructor forwards to the
 * six-slot ApplicationException constructor in the order id, message, arg1, arg2, args, cause, and
 * passes null for each slot it does not take. The string constants are the ids callers pass as the
 * first argument.
 */
package com.ixleria.core.module.api;

import com.ixleria.core.application.api.ApplicationException;

public class ModuleException extends ApplicationException {
	/**
	 * Each id is the fully qualified class name plus a suffix, so ids from this class do not clash
	 * with ids built the same way in other exception classes.
	 */
	public static final String MODULE_NOT_REGISTERED = "com.ixleria.core.module.api.ModuleException.moduleNotRegistered";
	public static final String MODULE_NOT_LOADED = "com.ixleria.core.module.api.ModuleException.moduleNotLoaded";
	public static final String MODULE_NOT_UNLOADED = "com.ixleria.core.module.api.ModuleException.moduleNotUnLoaded";
	public static final String ERROR_CONFIGURING_MODULE = "com.ixleria.core.module.api.ModuleException.errorConfiguringModule";
	public static final String MODULE_FILE_NOT_FOUND = "com.ixleria.core.module.api.ModuleException.moduleFileNotFound";
	public static final String CAN_BE_STARTED_WAS_FALSE = "com.ixleria.core.module.api.ModuleException.canBeStartedWasFalse";
	public static final String CAN_BE_SHUTDOWN_WAS_FALSE = "com.ixleria.core.module.api.ModuleException.canBeShutdownWasFalse";
	public static final String MODULE_FAILED_TO_INIT = "com.ixleria.core.module.api.ModuleException.failedToInit";
	public static final String MODULE_FAILED_TO_START = "com.ixleria.core.module.api.ModuleException.moduleFailedToStart";
	public static final String MODULE_FAILED_TO_STOP = "com.ixleria.core.module.api.ModuleException.moduleFailedtoStop";

	public ModuleException(){
		super();
	}

	public ModuleException(String id){
		// Only the id is set; the message, the arguments and the cause stay null.
		super(id,null,null,null,null,null);
	}

	public ModuleException(String id, String message){
		super(id, message,null,null,null,null);
	}

	public ModuleException(String id, String message, Object arg1){
		super(id, message,arg1,null,null,null);
	}

	public ModuleException(String id, String message, Object arg1, Object arg2){
		super(id, message,arg1,arg2,null,null);
	}

	/**
	 * The array goes to the fifth slot while arg1 and arg2 stay null, so single arguments and an
	 * array are never passed together.
	 */
	public ModuleException(String id, String message, Object[] args){
		super(id,message,null,null,args,null);
	}

	/**
	 * Only the cause is set, so id and message reach the superclass as null.
	 */
	public ModuleException(Throwable nestedException){
		super(null,null,null,null,null,nestedException);
	}

	public ModuleException(String id, Throwable nestedException){
		super(id,null,null,null,null,nestedException);
	}

	public ModuleException(String id, String message, Throwable nestedException){
		super(id,message,null,null,null,nestedException);
	}

	public ModuleException(String id, String message, Object arg1, Throwable nestedException){
		super(id,message,arg1,null,null,nestedException);
	}

	public ModuleException(String id, String message, Object arg1, Object arg2, Throwable nestedException){
		super(id,message,arg1,arg2,null,nestedException);
	}

	/**
	 * The array form with a cause likewise leaves arg1 and arg2 null.
	 */
	public ModuleException(String id, String message, Object[] args, Throwable nestedException){
		super(id,message,null,null,args,nestedException);
	}

}
