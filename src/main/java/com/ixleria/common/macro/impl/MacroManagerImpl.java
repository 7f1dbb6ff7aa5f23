package com.ixleria.common.macro.impl;

import com.ixleria.common.macro.api.GlobalScope;
import com.ixleria.common.macro.api.IMacroManager;
import com.ixleria.common.macro.api.MacroException;
import com.ixleria.core.directory.Lookup;
import com.ixleria.core.module.api.DefaultModule;
import com.ixleria.io.StreamLocator;
import com.ixleria.naming.IContextProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NotAFunctionException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;
import org.mozilla.javascript.WrappedException;

/**
 * The macro manager module. Macros are JavaScript files or code run by Rhino. Each named scope
 * is an object whose prototype is the shared GlobalScope (which offers load, ifNotLoaded and
 * getScope), so what a macro defines stays in its scope while the global functions and beans
 * are seen from all of them. A null scope name means IMacroManager.DEFAULT_SCOPE.
 * <p>
 * Macro files are looked up through the context provider registered for the scope (or the
 * object in Lookup whose oid is the scope name, such as a module), then through StreamLocator
 * without a context: class path, working directory, URL.
 */
public class MacroManagerImpl
  extends DefaultModule
  implements IMacroManager
{
  protected GlobalScope globalScope = null;

  /** scope name -> Scriptable */
  protected Map scopes = Collections.synchronizedMap(new HashMap());

  /** Scriptable -> scope name */
  protected Map scopeNames = Collections.synchronizedMap(new HashMap());

  /** Scriptable -> Set of the macro files evaluated in it */
  protected Map evaluatedFiles = Collections.synchronizedMap(new HashMap());

  /** scope name -> IContextProvider used to find the scope's macro files */
  protected Map contextProviders = Collections.synchronizedMap(new HashMap());

  /**
   * Returns the top-level scope shared by all macro scopes, creating it on first use.
   */
  public synchronized GlobalScope getGlobalScope()
  {
    if (globalScope == null)
    {
      Context cx = Context.enter();
      try
      {
        globalScope = new GlobalScope(cx);
      }
      finally
      {
        Context.exit();
      }
    }
    return globalScope;
  }

  /**
   * Returns the scope of that name, or null if it does not exist.
   */
  public Scriptable getScope(String scopeName)
  {
    return (Scriptable) scopes.get(scopeName(scopeName));
  }

  /**
   * Returns the scope of that name, creating it if needed.
   */
  protected synchronized Scriptable getOrCreateScope(String scopeName, Context cx)
  {
    scopeName = scopeName(scopeName);
    Scriptable scope = (Scriptable) scopes.get(scopeName);
    if (scope == null)
    {
      GlobalScope global = getGlobalScope();
      scope = cx.newObject(global);
      scope.setPrototype(global);
      scope.setParentScope(null);
      scopes.put(scopeName, scope);
      scopeNames.put(scope, scopeName);
    }
    return scope;
  }

  protected String scopeName(String scopeName)
  {
    return scopeName == null ? DEFAULT_SCOPE : scopeName;
  }

  public void evaluate(String macroFile) throws MacroException
  {
    evaluate(macroFile, DEFAULT_SCOPE);
  }

  public void evaluate(String macroFile, String scopeName) throws MacroException
  {
    evaluate(macroFile, scopeName, null);
  }

  /**
   * Evaluates the file into the named scope, after putting the beans into it. The file is
   * evaluated again even if it was before.
   */
  public void evaluate(String macroFile, String scopeName, Map beans)
    throws MacroException
  {
    Context cx = Context.enter();
    try
    {
      Scriptable scope = getOrCreateScope(scopeName, cx);
      putBeans(scope, beans);
      processFile(macroFile, scope, cx);
    }
    finally
    {
      Context.exit();
    }
  }

  /**
   * Evaluates the code into the named scope; macroPath names the code in error messages.
   */
  public void evaluate(String scopeName, String macroCode, String macroPath, Map beans)
    throws MacroException
  {
    Context cx = Context.enter();
    try
    {
      Scriptable scope = getOrCreateScope(scopeName, cx);
      putBeans(scope, beans);
      cx.evaluateString(scope, macroCode, macroPath + "", 1, null);
    }
    catch (RuntimeException e)
    {
      throw toMacroException(MacroException.MACRO_FILE_NOT_EVALUATED, macroPath, e);
    }
    finally
    {
      Context.exit();
    }
  }

  /**
   * Finds the macro file for the scope and evaluates it in the scope. The file counts as
   * evaluated in that scope from the start, so a file that loads itself through ifNotLoaded
   * does not recurse; a failed evaluation takes it off again.
   */
  public void processFile(String file, Scriptable scope, Context cx) throws MacroException
  {
    InputStream in = findMacroFile(file, scope);
    if (in == null)
    {
      throw new MacroException(MacroException.MACRO_FILE_NOT_EVALUATED,
        MacroException.IO_EXCEPTION, file);
    }
    Set files = getEvaluatedFiles(scope);
    boolean added = files.add(file);
    Reader reader = null;
    try
    {
      reader = new InputStreamReader(in, "UTF-8");
      cx.evaluateReader(scope, reader, file, 1, null);
    }
    catch (Exception e)
    {
      if (added)
      {
        files.remove(file);
      }
      throw toMacroException(MacroException.MACRO_FILE_NOT_EVALUATED, file, e);
    }
    finally
    {
      try
      {
        in.close();
      }
      catch (IOException e)
      {
      }
    }
  }

  protected InputStream findMacroFile(String file, Scriptable scope)
  {
    InputStream in = null;
    IContextProvider contextProvider = getContextProvider((String) scopeNames.get(scope));
    if (contextProvider != null)
    {
      in = StreamLocator.findStream(file, contextProvider);
      if (in == null)
      {
        in = StreamLocator.lookupAsFile(file, contextProvider);
      }
    }
    if (in == null)
    {
      in = StreamLocator.findStream(file);
    }
    return in;
  }

  protected IContextProvider getContextProvider(String scopeName)
  {
    if (scopeName == null)
    {
      return null;
    }
    Object contextProvider = contextProviders.get(scopeName);
    if (contextProvider == null)
    {
      contextProvider = Lookup.get(scopeName);
    }
    return contextProvider instanceof IContextProvider
      ? (IContextProvider) contextProvider : null;
  }

  protected Set getEvaluatedFiles(Scriptable scope)
  {
    synchronized (evaluatedFiles)
    {
      Set files = (Set) evaluatedFiles.get(scope);
      if (files == null)
      {
        files = Collections.synchronizedSet(new HashSet());
        evaluatedFiles.put(scope, files);
      }
      return files;
    }
  }

  public boolean hasBeenEvaluated(String scopeName, String macroFile)
  {
    Scriptable scope = getScope(scopeName);
    return scope != null && hasBeenEvaluated(scope, macroFile);
  }

  public boolean hasBeenEvaluated(Scriptable scope, String macroFile)
  {
    Set files = (Set) evaluatedFiles.get(scope);
    return files != null && files.contains(macroFile);
  }

  public Object call(String functionName, Object[] args) throws MacroException
  {
    return call(functionName, args, DEFAULT_SCOPE);
  }

  public Object call(String functionName, Object[] args, String scopeName)
    throws MacroException
  {
    return call(functionName, args, scopeName, null);
  }

  /**
   * Calls the function of the named scope, evaluating the macro file into the scope first if it
   * is given and has not been evaluated there. A name that is no function raises a
   * MacroException whose cause is a NotAFunctionException. Script values are returned as Java
   * objects, undefined as null.
   */
  public Object call(String functionName, Object[] args, String scopeName,
                     String macroFile) throws MacroException
  {
    Context cx = Context.enter();
    try
    {
      Scriptable scope = getOrCreateScope(scopeName, cx);
      if (macroFile != null && !hasBeenEvaluated(scope, macroFile))
      {
        processFile(macroFile, scope, cx);
      }
      Object function = ScriptableObject.getProperty(scope, functionName);
      if (!(function instanceof Function))
      {
        throw new MacroException(MacroException.MACRO_FUNCTION_CALL_FAILED,
          MacroException.NOT_A_FUNCTION, functionName, new NotAFunctionException());
      }
      Object[] jsArgs = new Object[args == null ? 0 : args.length];
      for (int i = 0; i < jsArgs.length; i++)
      {
        jsArgs[i] = Context.javaToJS(args[i], scope);
      }
      Object result = ((Function) function).call(cx, scope, scope, jsArgs);
      if (result instanceof Wrapper)
      {
        result = ((Wrapper) result).unwrap();
      }
      return result instanceof Undefined ? null : result;
    }
    catch (RuntimeException e)
    {
      throw toMacroException(MacroException.MACRO_FUNCTION_CALL_FAILED, functionName, e);
    }
    finally
    {
      Context.exit();
    }
  }

  /**
   * Wraps a failure in a MacroException whose detail names its kind (syntax and other evaluator
   * errors are EVALUATION_ERROR); a MacroException that reached the script through load is passed
   * on as it is.
   */
  protected MacroException toMacroException(String title, Object subject, Exception e)
  {
    Throwable cause = e;
    if (e instanceof WrappedException)
    {
      cause = ((WrappedException) e).getWrappedException();
      if (cause instanceof MacroException)
      {
        return (MacroException) cause;
      }
    }
    if (cause instanceof MacroException)
    {
      return (MacroException) cause;
    }
    String detail = MacroException.EVALUATION_ERROR;
    if (cause instanceof EcmaError)
    {
      detail = MacroException.EMCA_ERROR;
    }
    else if (cause instanceof JavaScriptException)
    {
      detail = MacroException.JAVASCRIPT_EXCEPTION;
    }
    else if (cause instanceof IOException)
    {
      detail = MacroException.IO_EXCEPTION;
    }
    return new MacroException(title, detail, subject, cause);
  }

  /**
   * Drops the scope with what was evaluated in it and its context provider.
   */
  public void resetScope(String scopeName)
  {
    scopeName = scopeName(scopeName);
    Scriptable scope = (Scriptable) scopes.remove(scopeName);
    if (scope != null)
    {
      scopeNames.remove(scope);
      evaluatedFiles.remove(scope);
    }
    contextProviders.remove(scopeName);
  }

  public void addBeansToScope(String scopeName, Map beans) throws MacroException
  {
    Context cx = Context.enter();
    try
    {
      putBeans(getOrCreateScope(scopeName, cx), beans);
    }
    finally
    {
      Context.exit();
    }
  }

  public void addBeansToGlobalScope(Map beans) throws MacroException
  {
    Context cx = Context.enter();
    try
    {
      putBeans(getGlobalScope(), beans);
    }
    finally
    {
      Context.exit();
    }
  }

  /**
   * Puts each bean into the scope as a script variable named by its key.
   */
  protected void putBeans(Scriptable scope, Map beans)
  {
    if (beans == null)
    {
      return;
    }
    for (Iterator it = beans.entrySet().iterator(); it.hasNext();)
    {
      Map.Entry entry = (Map.Entry) it.next();
      ScriptableObject.putProperty(scope, entry.getKey() + "",
        Context.javaToJS(entry.getValue(), scope));
    }
  }

  /**
   * Creates the scope and remembers the context provider through which its macro files are
   * found; a null provider leaves that to the scope name and StreamLocator.
   */
  public void registerScope(String scopeName, IContextProvider contextProvider)
    throws MacroException
  {
    Context cx = Context.enter();
    try
    {
      getOrCreateScope(scopeName, cx);
    }
    finally
    {
      Context.exit();
    }
    if (contextProvider != null)
    {
      contextProviders.put(scopeName(scopeName), contextProvider);
    }
  }
}
