/*
 * Declares the macro manager service, which evaluates macro files or code into named scopes, calls
 * script functions in them and manages scope contents. Callers find it in Lookup under OID.
 */
package com.ixleria.common.macro.api;

import com.ixleria.core.module.api.IConfigurableModule;
import com.ixleria.naming.IContextProvider;

import java.util.Map;

public interface IMacroManager
  extends IConfigurableModule
{
  String OID = "com.ixleria.common.macro.api.IMacroManager";
  
  String DEFAULT_SCOPE = "com.ixleria.core.api.IMacroManager.__defaultScope__";
  
  void evaluate(String macroFile) throws MacroException;

  void evaluate(String macroFile, String scopeName) throws MacroException;

  void evaluate(String macroFile, String scopeName, Map beans)
    throws MacroException;
  
  /**
   * Unlike the other evaluate overloads, this one takes source text rather than a file;
   * MacroCommand passes its scope name as both scopeName and macroPath.
   */
  void evaluate(String scopeName, String macroCode, String macroPath, Map beans)
    throws MacroException;
  
  boolean hasBeenEvaluated(String scopeName, String macroFile);
  
  Object call(String functionName, Object[] args)
    throws MacroException;

  Object call(String functionName, Object[] args, String scopeName)
    throws MacroException;

  Object call(String functionName, Object[] args, String scopeName,
              String macroFile) throws MacroException;

  void resetScope(String scopeName);
  
  void addBeansToScope(String scopeName, Map beans) throws MacroException;

  void addBeansToGlobalScope(Map beans) throws MacroException;
  
  /**
   * MacroCommand registers its context provider here before evaluating inline code.
   */
  void registerScope(String scope, IContextProvider contextProvider)
    throws MacroException;


}
