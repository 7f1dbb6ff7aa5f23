package com.ixleria.core.command.api;

import com.ixleria.aop.AopUtils;
import com.ixleria.core.command.annotations.CommandId;
import com.ixleria.core.mpc.IProcessContainer;
import com.ixleria.core.mpc.MethodTaskWrapper;
import com.ixleria.core.mpc.Params;
import com.ixleria.core.mpc.annotations.InputNames;
import com.ixleria.core.mpc.annotations.OutputNames;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.MethodUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <b>Commands.java</b>
 *
 * <p>
 * Commands is a base class for creating new style commands. It provides helpers for creating commands from evaluating the annotations on a target
 * instance. It will also wrap the method tasks with tasks for calling preTask, postTask, and handleException on the target instance if they exist.
 * It also provide proxy based support allowing a "stronger typed" interface to the command manager.
 * </p>
 * 
 * @see CM
 * @see ICommandManager
 */

public class Commands
{
	//
	// log
	//
	
	protected static Log log = LogFactory.getLog( Commands.class );
	
	//
	// methods
	//
	
	/**
	 * preTask is an overrideable method for adding in a preTask for any method
	 * marked with the @CommandId annotation.
	 * 
	 * @param container
	 */
	public void preTask( IProcessContainer container )
	{ }
	
	/**
	 * postTask is an overrideable method for adding in a postTask for any method
	 * marked with the @CommandId annotation.
	 * 
	 * @param container
	 */
	public void postTask( IProcessContainer container )
	{ }
	
	/**
	 * handleException is an overrideable method for adding in a handleException for any method
	 * marked with the @CommandId annotation.
	 * 
	 * @param container
	 */
	public void handleException( IProcessContainer container, Throwable t ) throws Throwable
	{ throw t; }
	
	/**
	 * getCommands evalutes this object for finding command annotations on methods.
	 * 
	 * @return returns a list of CommandPlugins whose command attribute can be used in the plugin framework.
	 */
	public List getCommands( )
	{
		return getCommands( this );
	}
	
	public static Object createCommandFacade( Class c )
	{
		// Each call on the proxy becomes CM.CM.execute with the method's @CommandId, so CM.CM must
		// be set first.
		return Proxy.newProxyInstance( Commands.class.getClassLoader( ), new Class[]{c}, new CommandFacadeHandler( ) );
	}
	
	@SuppressWarnings("unchecked")
	public static List getCommands( Object object )
	{		
		log.trace( "getCommands(" + object + ")" );
		
		List list = new ArrayList( );
		
		try
		{
			//
			// check class
			//
			if( object.getClass( ).isAnnotationPresent( CommandId.class ) )
			{
				CommandPlugin plugin = new CommandPlugin( );
				plugin.setCommand( object );
				plugin.setCommandId( ((CommandId)object.getClass( ).getAnnotation( CommandId.class )).id( ) );
				list.add( plugin );
			}
			
			//
			// check methods
			//
			Method[] methods = object.getClass( ).getMethods( );
			if( methods != null )
			{ 
				Class[] interfaces = AopUtils.getTargetInterfaces( object.getClass( ) );
				for( int i = 0; i < methods.length; i++ )
				{
					// @CommandId may sit on an interface method (IEditorCommands); the task then uses
					// that method, so its @InputNames and @OutputNames apply as well.
					for( int j = 0; ! methods[i].isAnnotationPresent( CommandId.class ) && j < interfaces.length; j++ )
					{
						try { methods[i] = interfaces[j].getMethod( methods[i].getName( ), methods[i].getParameterTypes( ) ); }
						catch( NoSuchMethodException nsme ) { }
					}
					if( methods[i].isAnnotationPresent( CommandId.class ) )
					{
						log.trace( "  - found: " + methods[i].getAnnotation( CommandId.class ).id( ) + " " + methods[i].getName( ) );
						CommandPlugin plugin = new CommandPlugin( );
						plugin.setCommand( Commands.createTask( object, methods[i] ) );
						plugin.setCommandId( methods[i].getAnnotation( CommandId.class ).id( ) );
						list.add( plugin );
					}
					else
					{
						log.trace( "  - not found: " + methods[i].getName( ) );
					}
				}
			}
		}
		catch( Exception exc )
		{
			// Any failure stops the scan, and the commands found so far are returned instead of an
			// exception being thrown.
			log.error( "Error creating commands.", exc );
		}
		
		return list;
	}
	
	/**
	 * addCommands registers each command found by getCommands( object ) with the command manager CM.CM.
	 * 
	 * @param object the object whose annotated command methods are registered
	 */
	public static void addCommands( Object object )
	{
		List commands = getCommands( object );
		for( int i = 0; i < commands.size( ); i++ )
		{
			CommandPlugin plugin = (CommandPlugin)commands.get( i );
			CM.CM.addCommand( plugin.getCommandId( ), plugin.getCommand( ) );
		}
	}
	
	protected static Object createTask( final Object target, final Method method )
	{
		new MethodTaskWrapper( target, method );
		// Hooks are looked up by name on the target at call time. A target without preTask or
		// postTask simply skips them.
		return new MethodTaskWrapper( target, method )
		{
			public void preTask( IProcessContainer container )
			{
				try
				{
					MethodUtils.invokeMethod( target, "preTask", container );
				}
				catch( java.lang.NoSuchMethodException nsme )
				{ }
				catch( Exception exc )
				{ throw new RuntimeException( exc ); }
			}
			
			public void postTask( IProcessContainer container )
			{
				try
				{
					MethodUtils.invokeMethod( target, "postTask", container );
				}
				catch( java.lang.NoSuchMethodException nsme )
				{ }
				catch( Exception exc )
				{ throw new RuntimeException( exc ); }
			}
			
			public void handleException( IProcessContainer container, Throwable t ) throws Throwable
			{
				// unwrap reflection wrappers to reach the actual cause
				while( t instanceof InvocationTargetException )
				{
					t = ((InvocationTargetException)t).getTargetException( );
				}
				
				try
				{
					// When the target has a handleException, the cause goes there and is not
					// rethrown here. The default in Commands rethrows it.
					MethodUtils.invokeMethod( target, "handleException", new Object[]{container, t} );
				}
				catch( java.lang.NoSuchMethodException nsme )
				{ 
					// Without a hook, the unwrapped cause propagates unchanged.
					throw t;
				}
				catch( InvocationTargetException ite )
				{
					throw ite.getTargetException( );
				}
			}
		};
	}
	
	//
	// Command Facade
	//
	
	static class CommandFacadeHandler implements InvocationHandler
	{
		public Object invoke( Object proxy, Method method, Object[] args ) throws Throwable
		{
			// Methods without @CommandId, including Object methods such as toString, return null,
			// except hashCode and equals, which use the proxy's identity.
			if( method.isAnnotationPresent( CommandId.class ) )
			{
				//
				// get params
				//
				Params params = new Params( );
				
				String commandId = method.getAnnotation( CommandId.class ).id( );
				
				//
				// add inputs
				//
				if( method.isAnnotationPresent( InputNames.class ) )
				{
					String[] names = method.getAnnotation( InputNames.class ).names( );
					
					if( names.length != args.length )
					{
						throw new RuntimeException( "Inputs don't match args:" + method );
					}
					// Arguments are stored under the name at the same position. For example, names
					// {"a","b"} with args (1, 2) give a=1 and b=2.
					for( int i = 0; i < names.length; i++ )
					{
						params.put( names[i], args[i] );
					}
				}
				
				//
				// execute
				//
				params = CM.CM.execute( commandId, params );
				
				//
				// return
				//
				Class returnType = method.getReturnType( );
				if( returnType != null )
				{
					if( method.isAnnotationPresent( OutputNames.class ) )
					{
						// Only the first output name is read. Without @OutputNames, the result is
						// chosen by return type alone.
						return params.get( method.getAnnotation( OutputNames.class ).names( )[0], returnType );
					}
					else
					{
						return params.get( returnType );
					}
				}
			}
			
			if( method.getDeclaringClass( ) == Object.class && method.getName( ).equals( "hashCode" ) )
			{
				return System.identityHashCode( proxy );
			}
			if( method.getDeclaringClass( ) == Object.class && method.getName( ).equals( "equals" ) )
			{
				return proxy == args[0];
			}
			return null;
		}
	}
}
