/*
 * Acts as a Rhino top-level scope that exposes three script functions, load, ifNotLoaded and
 * getScope, which pass scripted requests on to the macro manager. The constructor registers these
 * functions and stores the scope under a hidden property. Each function first calls
 * checkMacroManager, which fetches the manager from Lookup once and caches it in a static field
 * shared by every instance.
 */
package com.ixleria.common.macro.api;

import com.ixleria.common.macro.impl.MacroManagerImpl;
import com.ixleria.core.directory.Lookup;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.PropertyException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class GlobalScope
  extends ImporterTopLevel
{
  
  /**
   * Filled lazily by checkMacroManager and kept for the life of the class.
   */
  protected static MacroManagerImpl macroManager = null; 
  
  static final String PRIVATE_PROPERTY_NAME = "com.ixleria.designer.application.modules.shell.GlobalScope private";
  
  public GlobalScope(Context cx)
  {
    super(cx);
    // Each name must match a public static method below with Rhino's (Context, Scriptable,
    // Object[], Function) signature, since defineFunctionProperties binds by method name.
    String[] names = { "load", "ifNotLoaded", "getScope" };
    try
    {
      defineFunctionProperties(names, GlobalScope.class,
        ScriptableObject.DONTENUM);
    }
    catch (PropertyException e)
    {
      e.printStackTrace();
      throw new Error();
    }
    defineProperty(PRIVATE_PROPERTY_NAME, this,
      ScriptableObject.DONTENUM);
  }
  
  /**
   * load the files in the argument list
   */
  public static void load(Context cx, Scriptable thisObj, Object[] args,
    Function funObj) throws MacroException
  {
    checkMacroManager();
      
    for (int i = 0; i < args.length; i++) 
    {
      macroManager.processFile(Context.toString(args[i]), thisObj, cx);
    }
      
  }
  
  /**
   * load the files in the argument list if they have never been loaded
   */
  public static void ifNotLoaded(Context cx, Scriptable thisObj, Object[] args,
    Function funObj) throws MacroException
  {
    checkMacroManager();
    
    for (int i = 0; i < args.length; i++)
    {
      if (!macroManager.hasBeenEvaluated(thisObj, Context.toString(args[i])))
      {
        // Checking each argument alone means ifNotLoaded("a", "b") with only a already evaluated
        // loads just b.
        load(cx, thisObj, new Object[] { args[i] }, funObj);
      }
    }
  }
  
  /**
   * put the calling scope into the scope named by the first argument, under
   * the name given in the second argument
   */
  public static void getScope(Context cx, Scriptable thisObj, Object[] args,
    Function funObj) throws MacroException
  {
    checkMacroManager();
    
    // Fewer than two arguments do nothing, and arguments after the second are ignored.
    if (args.length > 1)
    {
      String scopeName = Context.toString(args[0]); 
      String varName = Context.toString(args[1]); 
      Scriptable scope = macroManager.getScope(scopeName);
      
      if (scope != null) scope.put(varName, thisObj, scope); 
    }  
  }
  
  protected static void checkMacroManager()
  {
    if (macroManager == null)
    {
      macroManager = (MacroManagerImpl)Lookup.get("com.ixleria.common.macro.api.IMacroManager");  
    }
  }
  
}
