package com.ixleria.core.mpc;

import com.ixleria.core.command.api.CommandException;
import com.ixleria.core.mpc.annotations.InputNames;
import com.ixleria.core.mpc.annotations.OutputNames;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * <b>MethodTaskWrapper.java</b>
 *
 * <p>
 * MethodTaskWrapper makes a task of one method of a target object. Running it in a process container calls
 * preTask, the method and postTask; an exception of the method goes to handleException. The method's
 * arguments are bound from the container's Params and its result is stored there:
 * </p>
 * <ul>
 * <li>with <code>@InputNames</code>, argument i is the value under name i. A missing name bound to a
 * Params parameter gets the whole Params (so <code>@InputNames("params") execute(Params)</code>
 * receives them all; a Map parameter gets null), a missing name bound to an IProcessContainer parameter the container; a missing
 * value for a primitive parameter is its zero value;</li>
 * <li>without it, an IProcessContainer parameter gets the container, a Params or Map parameter the
 * Params, any other parameter the value of its type (Params.get(Class));</li>
 * <li>the result is stored under the first of <code>@OutputNames</code>, or else under its declared return
 * type (a Class key), where Params.get(Class) finds it.</li>
 * </ul>
 */
public class MethodTaskWrapper
{
	protected Object target = null;
	protected Method method = null;
	
	/**
	 * @param target the object the method is called on
	 * @param method the method; it is made accessible, so methods of non-public classes can be called
	 */
	public MethodTaskWrapper( Object target, Method method )
	{
		this.target = target;
		this.method = method;
		try
		{
			method.setAccessible( true );
		}
		catch( RuntimeException exc )
		{
			// a public method of a public class is callable anyway
		}
	}
	
	public Object getTarget( )
	{
		return target;
	}
	
	public Method getMethod( )
	{
		return method;
	}
	
	/**
	 * Runs before the method. Does nothing by default.
	 */
	public void preTask( IProcessContainer container )
	{ }
	
	/**
	 * Runs after the method has returned. Does nothing by default.
	 */
	public void postTask( IProcessContainer container )
	{ }
	
	/**
	 * Receives an exception of the method (unwrapped from the reflection wrapper). Throws it again by default.
	 */
	public void handleException( IProcessContainer container, Throwable t ) throws Throwable
	{
		throw t;
	}
	
	/**
	 * Runs the task in the container.
	 * 
	 * @param container the container whose Params give the inputs and take the result
	 * @param args the method's arguments; null or empty binds them from the Params
	 * @return the result of the method
	 */
	public Object run( IProcessContainer container, Object[] args ) throws Throwable
	{
		Object result = null;
		preTask( container );
		try
		{
			result = method.invoke( target, bind( method, container, args ) );
			storeResult( method, result, container.getParams( ) );
		}
		catch( InvocationTargetException exc )
		{
			handleException( container, exc.getTargetException( ) );
		}
		postTask( container );
		return result;
	}
	
	/**
	 * Works out the arguments of a method from the container (see the class comment).
	 * 
	 * @throws CommandException when the input names do not match the parameters, or an explicit argument
	 *             list has the wrong length
	 */
	public static Object[] bind( Method m, IProcessContainer container, Object[] args ) throws CommandException
	{
		Class[] types = m.getParameterTypes( );
		if( args != null && args.length > 0 )
		{
			if( args.length != types.length )
			{
				throw new CommandException( CommandException.INVALID_COMMAND_ARGUMENTS, null, m.toString( ) );
			}
			return args;
		}
		Params params = container.getParams( );
		Object[] values = new Object[types.length];
		InputNames inputs = m.getAnnotation( InputNames.class );
		if( inputs != null && inputs.names( ).length != types.length )
		{
			throw new CommandException( CommandException.INVALID_COMMAND_ARGUMENTS, null, m.toString( ) );
		}
		for( int i = 0; i < types.length; i++ )
		{
			boolean wantsParams = types[i] == Params.class || types[i] == Map.class;
			boolean wantsContainer = types[i] == IProcessContainer.class;
			if( inputs != null && ( params.containsKey( inputs.names( )[i] ) || ! ( types[i] == Params.class || wantsContainer ) ) )
			{
				values[i] = params.get( inputs.names( )[i] );
			}
			else if( wantsParams )
			{
				values[i] = params;
			}
			else if( wantsContainer )
			{
				values[i] = container;
			}
			else
			{
				values[i] = params.get( types[i] );
			}
			if( values[i] == null && types[i].isPrimitive( ) )
			{
				values[i] = zero( types[i] );
			}
		}
		return values;
	}
	
	/**
	 * Stores the result of a method in the Params (see the class comment). Nothing is stored for a void method.
	 */
	@SuppressWarnings("unchecked")
	public static void storeResult( Method m, Object result, Params params )
	{
		if( m.getReturnType( ) == Void.TYPE )
		{
			return;
		}
		OutputNames outputs = m.getAnnotation( OutputNames.class );
		if( outputs == null || outputs.names( ).length == 0 )
		{
			params.put( m.getReturnType( ), result );
		}
		else if( outputs.names( ).length > 1 && result instanceof Object[] )
		{
			Object[] results = (Object[])result;
			for( int i = 0; i < outputs.names( ).length && i < results.length; i++ )
			{
				params.put( outputs.names( )[i], results[i] );
			}
		}
		else
		{
			params.put( outputs.names( )[0], result );
		}
	}
	
	protected static Object zero( Class type )
	{
		if( type == Boolean.TYPE ) return Boolean.FALSE;
		if( type == Character.TYPE ) return Character.valueOf( (char)0 );
		if( type == Byte.TYPE ) return Byte.valueOf( (byte)0 );
		if( type == Short.TYPE ) return Short.valueOf( (short)0 );
		if( type == Integer.TYPE ) return Integer.valueOf( 0 );
		if( type == Long.TYPE ) return Long.valueOf( 0 );
		if( type == Float.TYPE ) return Float.valueOf( 0 );
		return Double.valueOf( 0 );
	}
	
	public String toString( )
	{
		return "task: " + method;
	}
}
