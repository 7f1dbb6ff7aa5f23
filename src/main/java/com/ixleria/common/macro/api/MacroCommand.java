package com.ixleria.common.macro.api;

import com.ixleria.beans.IIdentifiable;
import com.ixleria.core.application.api.VetoException;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.mpc.Params;
import com.ixleria.naming.IContextProvider;
import com.ixleria.naming.IContextual;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.NotAFunctionException;

/**
 * delegates methods of a command to a macro
 */
public class MacroCommand
  implements IContextual, IMacroCommand
{

  /**
   * Starts true and every setter sets it true again, so in practice delegation depends only on
   * delegateAll or the method list.
   */
  protected boolean shouldDelegate = true;
  protected boolean delegateAll = true;
  protected boolean alwaysEvaluate = true;
  protected String macroFile = null;
  protected String macroCode = null;
  protected String macroScope = null;
  protected List delegatedMethods = new ArrayList();
  protected IContextProvider contextProvider = null;

  /**
   * delegates to the macro function <code>execute</code>, passing the params
   */
  public void execute(Params params)
  {
    callMacroDelegate("execute", params);
  }

  public boolean doAlwaysEvaluate()
  {
    return alwaysEvaluate;
  }

  public void setAlwaysEvaluate(boolean alwaysEvaluate)
  {
    this.alwaysEvaluate = alwaysEvaluate;
  }

  public void setDelegateAll(boolean b)
  {
    // Passing false limits delegation to the names added through setDelegateFunction.
    shouldDelegate = true;
    delegateAll = b;
  }

  public void setDelegateFunction(String function)
  {
    shouldDelegate = true;
    delegatedMethods.add(function);
  }

  /**
   * set the macro that could serve as the implementation of a delegated method
   * 
   * @param macroFile the file location of the macro file
   */
  public void setMacroFile(String macroFile)
  {
    shouldDelegate = true;
    this.macroFile = macroFile;
  }

  public String getMacroFile()
  {
    return macroFile;
  }

  /**
   * set the code directly as the implementation of the delegated method.
   * 
   * @param macroCode the code to serve as the implementation
   * 
   */
  public void setMacroCode(String macroCode)
  {
    shouldDelegate = true;
    this.macroCode = macroCode;
  }

  public boolean shouldDelegate(String method)
  {
    // either we have stuff in delegated method list to be delegated or
    // all methods are being delegated
    return delegateAll || shouldDelegate && delegatedMethods.contains(method);
  }

  public String getMacroScope()
  {
    // Derived once and cached. Without a context provider it stays null and is retried next call.
    // A provider set after caching does not change it.
    if (macroScope == null)
    {
      IContextProvider contextProvider = getContextProvider();
      if (contextProvider != null)
      {
        if (contextProvider instanceof IIdentifiable)
        {
          macroScope = ((IIdentifiable) contextProvider).getOid();
        }
        else
        {
          macroScope = contextProvider.getContextPath();
        }
      }
    }

    return macroScope;
  }

  /**
   * helper function that calls the delegated macro function with no args
   * 
   * @param method the name of the method to delegate to
   * @return the result of the delegated method
   */
  public Object callMacroDelegate(String method) throws VetoException
  {
    // The cast selects the array overload, so the macro gets a null argument array rather than one
    // null argument.
    return callMacroDelegate(method, (Object[]) null);
  }

  public Object callMacroDelegate(String method, Object arg)
  {

    return callMacroDelegate(method, new Object[] { arg });
  }

  public Object callMacroDelegate(String method, Object[] args)
  {
    try
    {
      return callMacroDelegate0(method, args);
    }
    catch (NoSuchMethodException e)
    {
      // A function missing from the macro gives null rather than an error, so execute silently
      // does nothing.
      return null;
    }
  }

  /**
   * if a macro is defined as the implementation of this function, it evaluates
   * the macro, and calls the defined function with the supplied arguments
   * 
   * @param method the name of the method to execute
   * @param args the arguments to pass to the delegated method
   * 
   * @return the result of the evaluation
   * 
   * @throws NoSuchMethodException when the method being called is not defined
   * in the macro
   */
  public Object callMacroDelegate0(String method, Object[] args)
    throws NoSuchMethodException
  {
    Object result = null;
    Object macro = null;
    String scope = getMacroScope();
    IMacroManager mm = (IMacroManager)Lookup.get(IMacroManager.OID);

    // detect macro problems
    try
    {
      // Inline code wins over macroFile. It is re-evaluated on every call, and the scope name also
      // serves as its path.
      if (macroCode != null) // macro code to use
      {
        if (getContextProvider() != null)
        {
          // Re-registers the scope before each evaluation whenever a provider is set.
          mm.registerScope(scope, getContextProvider());
        }
        mm.evaluate(scope, macroCode, scope, null);
        result = mm.call(method, args, scope);
      }
      else
      // evaluating from a file
      {
        // When this is false, the file is only named in the call, and loading is left to the
        // manager.
        if (alwaysEvaluate)
        {
          mm.evaluate(macroFile, scope);
        }
        result = mm.call(method, args, scope, macroFile);
      }

    }
    catch (MacroException e)
    {
      // Only a NotAFunctionException cause becomes NoSuchMethodException. Other macro failures are
      // logged and null is returned.
      if (e.getCause() instanceof NotAFunctionException)
      {
        throw new NoSuchMethodException(method);
      }
      e.logException();
    }

    return result;
  }

  /**
   * @return the contextProvider
   */
  public IContextProvider getContextProvider()
  {
    return contextProvider;
  }

  /**
   * @param contextProvider the contextProvider to set
   */
  public void setContextProvider(IContextProvider contextProvider)
  {
    this.contextProvider = contextProvider;
  }

}
