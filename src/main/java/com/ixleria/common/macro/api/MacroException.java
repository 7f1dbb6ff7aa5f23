/*
 * Defines the exception type for macro failures. It carries string keys naming failure kinds, and
 * its constructors each fill some positions of the six-argument ApplicationException constructor
 * (title, detail, metadata, secondary metadata, params and cause) and pass null for the rest.
 */
package com.ixleria.common.macro.api;

import com.ixleria.core.application.api.ApplicationException;

public class MacroException extends ApplicationException
{
  /**
   * These keys use the com.ixleria.core.macro.api prefix, not this class's package. Code matching
   * them must use these exact strings.
   */
  public final static String MACRO_FUNCTION_CALL_FAILED =
    "com.ixleria.core.macro.api.MacroException.macroFunctionCallFailed";
  
  public final static String MACRO_FILE_NOT_EVALUATED =  
    "com.ixleria.core.macro.api.MacroException.macroFileNotEvaluated";
  
  /**
   * MacroCommand does not match on this key; it checks whether the cause is a Rhino
   * NotAFunctionException instead.
   */
  public final static String NOT_A_FUNCTION =
    "com.ixleria.core.macro.api.MacroException.notAFunction";
  
  public final static String EMCA_ERROR =
    "com.ixleria.core.macro.api.MacroException.emcaError";
  
  public final static String JAVASCRIPT_EXCEPTION = 
    "com.ixleria.core.macro.api.MacroException.javascriptException";
  
  public final static String EVALUATION_ERROR = 
    "com.ixleria.core.macro.api.MacroException.evaluationError";

  public final static String IO_EXCEPTION = 
    "com.ixleria.core.macro.api.MacroException.ioException";

  public MacroException()
  {
    // The no-argument form uses ApplicationException's own defaults rather than the six-argument
    // call.
    super();
  }

  public MacroException(String title)
  {
    // A single String always means title, so there is no detail-only constructor.
    super(title, null, null, null, null, null);
  }

  public MacroException(String title, String detail)
  {
    super(title, detail, null, null, null, null);
  }

  public MacroException(String title, String detail, Object metadata)
  {
    super(title, detail, metadata, null, null, null);
  }

  public MacroException(String title, String detail, Object metadata, 
    Object secondaryMetadata)
  {
    super(title, detail, metadata, secondaryMetadata, null, null);
  }
  
  public MacroException(String title, String detail, Object[] params)
  {
    // An Object[] third argument selects this overload, which fills the params slot and leaves
    // both metadata slots null; a lone Object goes to the metadata overload instead.
    super(title, detail, null, null, params, null);
  }

  public MacroException(Throwable caughtException)
  {
    super(null, null, null, null, null, caughtException);
  }

  public MacroException(String title, Throwable caughtException)
  {
    super(title, null, null, null, null, caughtException);
  }

  public MacroException(String title, String detail, Throwable caughtException)
  {
    super(title, detail, null, null, null, caughtException);
  }

  public MacroException(String title, String detail, Object metadata,
                        Throwable caughtException)
  {
    super(title, detail, metadata, null, null, caughtException);
  }

  public MacroException(String title, String detail, Object metadata, 
    Object secondaryMetadata, Throwable caughtException)
  {
    super(title, detail, metadata, secondaryMetadata, null, caughtException);
  }
  
  public MacroException(String title, String detail, Object[] params,
                        Throwable caughtException)
  {
    super(title, detail, null, null, params, caughtException);
  }
}
