package com.ixleria.core.command.impl;

import com.ixleria.common.exception.api.EM;
import com.ixleria.common.exception.api.ExceptionEvent;
import com.ixleria.core.application.api.VetoException;
import com.ixleria.core.command.api.CommandException;
import com.ixleria.core.command.api.CommandPlugin;
import com.ixleria.core.command.api.Commands;
import com.ixleria.core.command.api.ICommandListener;
import com.ixleria.core.command.api.ICommandManager;
import com.ixleria.core.module.api.DefaultModule;
import com.ixleria.core.mpc.IProcessContainer;
import com.ixleria.core.mpc.MethodTaskWrapper;
import com.ixleria.core.mpc.Params;
import com.ixleria.core.mpc.annotations.InputNames;
import com.ixleria.core.mpc.annotations.QueueId;
import com.ixleria.core.plugin.api.Plugin;
import com.ixleria.core.plugin.rules.IxleriaObjectCreateRule;
import com.ixleria.core.plugin.rules.PluginObjectCreatedRule;
import com.ixleria.core.plugin.rules.PluginRuleSet;
import com.ixleria.core.plugin.rules.SimplePluginRuleSet;
import com.ixleria.core.threads.ThreadManager;
import com.ixleria.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.Rule;
import org.apache.commons.digester.RuleSet;
import org.xml.sax.Attributes;

/**
 * <b>CommandManagerImpl.java</b>
 *
 * <p>
 * The command manager. Commands are registered under ids (addCommand or the addCommand socket) and run by
 * id or given as objects. A command is one of:
 * </p>
 * <ul>
 * <li>a MethodTaskWrapper (as made by Commands.getCommands for @CommandId methods);</li>
 * <li>an object with an <code>execute</code> method: the one with @InputNames, else one taking only an
 * IProcessContainer, Params or Map, else the one without parameters (methods of non-public classes are
 * made accessible);</li>
 * <li>a Runnable.</li>
 * </ul>
 * <p>
 * The method's arguments are bound from the Params given, its result is stored into them, and these Params
 * are returned (see MethodTaskWrapper). A command runs on the ThreadManager queue named by the @QueueId of
 * its method: execute waits for it (and runs it at once when called on that queue, or when there is no
 * @QueueId); executeLater returns a Future of the Params and uses the event thread when there is no
 * @QueueId. Before a command runs each ICommandListener may veto it, which stops it with a
 * CommandException. A command that fails is handed, as an ExceptionEvent of level ERROR, to the
 * exception manager's listeners when that module is loaded.
 * </p>
 */
public class CommandManagerImpl extends DefaultModule implements ICommandManager
{
	/** command id to command */
	protected Map commands = new ConcurrentHashMap( );
	
	protected List commandListeners = new CopyOnWriteArrayList( );
	
	public CommandManagerImpl( )
	{
		super( );
		setOid( OID );
		socketIds.add( ADD_COMMAND_SOCKET_ID );
		socketIds.add( ADD_COMMAND_LISTENER_SOCKET_ID );
	}
	
	//
	// ICommandManager
	//
	
	public Params execute( Object command ) throws CommandException
	{
		return execute( command, null );
	}
	
	public Params execute( Object command, Params args ) throws CommandException
	{
		final Task task = resolve( command );
		final Params params = args != null ? args : new Params( );
		if( task.queueId == null || ThreadManager.isQueueThread( task.queueId ) )
		{
			return run( task, new ProcessContainer( params ), null );
		}
		try
		{
			ThreadManager.invokeAndWait( task.queueId, new Runnable( )
			{
				public void run( )
				{
					CommandManagerImpl.this.run( task, new ProcessContainer( params ), null );
				}
			} );
		}
		catch( CommandException exc )
		{
			throw exc;
		}
		catch( Exception exc )
		{
			throw new CommandException( CommandException.EXECUTE_EXCEPTION, null, task.id, exc );
		}
		return params;
	}
	
	public Future executeLater( Object command )
	{
		return executeLater( command, null );
	}
	
	public Future executeLater( Object command, Params args )
	{
		final Task task = resolve( command );
		final Params params = args != null ? args : new Params( );
		FutureTask future = new FutureTask( new Callable( )
		{
			public Object call( ) throws Exception
			{
				try
				{
					return run( task, new ProcessContainer( params ), null );
				}
				catch( CommandException exc )
				{
					// nobody may ask the Future, so the failure is logged here too
					exc.logException( );
					throw exc;
				}
			}
		} );
		ThreadManager.invokeLater( task.queueId != null ? task.queueId : ThreadManager.EVENT_QUEUE, future );
		return future;
	}
	
	public Object getCommand( String id )
	{
		return id == null ? null : commands.get( id );
	}
	
	public void addCommand( String commandId, Object command )
	{
		if( commandId == null || command == null )
		{
			log.error( "Can't register command \"" + commandId + "\": " + command );
			return;
		}
		commands.put( commandId, command );
	}
	
	public void removeCommand( String command )
	{
		if( command != null )
		{
			commands.remove( command );
		}
	}
	
	public void addCommandListener( ICommandListener listener )
	{
		if( listener != null && ! commandListeners.contains( listener ) )
		{
			commandListeners.add( listener );
		}
	}
	
	public void removeCommandListener( ICommandListener listener )
	{
		commandListeners.remove( listener );
	}
	
	//
	// running
	//
	
	/**
	 * A command resolved for running: its id, the command object, and how to call it.
	 */
	protected static class Task
	{
		String id;
		Object command;
		MethodTaskWrapper wrapper;
		Runnable runnable;
		String queueId;
	}
	
	/**
	 * Finds the command for an id or object and how to run it.
	 */
	protected Task resolve( Object command ) throws CommandException
	{
		Task task = new Task( );
		task.command = command;
		if( command instanceof String )
		{
			task.id = (String)command;
			task.command = getCommand( task.id );
			if( task.command == null )
			{
				throw new CommandException( CommandException.COMMAND_NOT_FOUND, null, task.id );
			}
		}
		else if( command == null )
		{
			throw new CommandException( CommandException.COMMAND_NOT_FOUND );
		}
		Method method = null;
		if( task.command instanceof MethodTaskWrapper )
		{
			task.wrapper = (MethodTaskWrapper)task.command;
			method = task.wrapper.getMethod( );
		}
		else if( ( method = findExecuteMethod( task.command.getClass( ) ) ) != null )
		{
			task.wrapper = new MethodTaskWrapper( task.command, method );
		}
		else if( task.command instanceof Runnable )
		{
			task.runnable = (Runnable)task.command;
			try
			{
				method = task.command.getClass( ).getMethod( "run", new Class[0] );
			}
			catch( NoSuchMethodException exc )
			{
				// every Runnable has run()
			}
		}
		else
		{
			throw new CommandException( CommandException.INVALID_COMMAND_ARGUMENTS, null, task.command.getClass( ).getName( ) );
		}
		if( task.id == null )
		{
			task.id = task.command.getClass( ).getName( );
		}
		if( method != null && method.isAnnotationPresent( QueueId.class ) )
		{
			task.queueId = method.getAnnotation( QueueId.class ).id( );
		}
		return task;
	}
	
	/**
	 * Chooses the execute method of a command class: the one with @InputNames, else one taking only an
	 * IProcessContainer, Params or Map, else the one without parameters.
	 * 
	 * @return the method, or null when the class has none of these
	 */
	protected Method findExecuteMethod( Class c )
	{
		Method plain = null, container = null;
		Method[] methods = c.getMethods( );
		for( int i = 0; i < methods.length; i++ )
		{
			Method m = methods[i];
			if( ! m.getName( ).equals( "execute" ) || m.isBridge( ) )
			{
				continue;
			}
			if( m.isAnnotationPresent( InputNames.class ) )
			{
				return m;
			}
			Class[] types = m.getParameterTypes( );
			if( types.length == 0 )
			{
				plain = m;
			}
			else if( types.length == 1 && ( types[0] == IProcessContainer.class || types[0] == Params.class || types[0] == Map.class ) )
			{
				container = m;
			}
		}
		return container != null ? container : plain;
	}
	
	/**
	 * Runs a resolved command on the current thread: asks the listeners, runs it, tells the listeners.
	 * 
	 * @return the container's Params, holding the result
	 */
	protected Params run( Task task, ProcessContainer container, Object[] args ) throws CommandException
	{
		for( Iterator it = commandListeners.iterator( ); it.hasNext( ); )
		{
			try
			{
				((ICommandListener)it.next( )).commandWillExecute( task.id, task.command );
			}
			catch( VetoException veto )
			{
				throw new CommandException( CommandException.EXECUTE_EXCEPTION, CommandException.REASON_FORBIDDEN_VETO_EXCEPTION, task.id, veto );
			}
		}
		try
		{
			if( task.wrapper != null )
			{
				task.wrapper.run( container, args );
			}
			else
			{
				task.runnable.run( );
			}
		}
		catch( CommandException exc )
		{
			throw exc;
		}
		catch( Throwable t )
		{
			CommandException exc = new CommandException( CommandException.EXECUTE_EXCEPTION, null, task.id, t );
			// the exception manager's listeners hear of every failed command, when that module is loaded
			if( EM.EM != null )
			{
				EM.EM.fireExceptionHappened( new ExceptionEvent( LogUtils.ERROR, exc.getLocalizedMessage( ), exc ) );
			}
			throw exc;
		}
		for( Iterator it = commandListeners.iterator( ); it.hasNext( ); )
		{
			try
			{
				((ICommandListener)it.next( )).commandHasExecuted( task.id, task.command );
			}
			catch( RuntimeException exc )
			{
				log.error( "Command listener failed after " + task.id, exc );
			}
		}
		return container.getParams( );
	}
	
	/**
	 * The container a command runs in; its sub-commands share its Params.
	 */
	protected class ProcessContainer implements IProcessContainer
	{
		protected Params params;
		
		ProcessContainer( Params params )
		{
			this.params = params;
		}
		
		public Params getParams( )
		{
			return params;
		}
		
		public void doNow( Object command, Object[] args ) throws Exception
		{
			run( resolve( command ), this, args );
		}
	}
	
	//
	// IPluginHost
	//
	
	/**
	 * The rules for the command sockets: <code>&lt;command commandId=".." className=".."/&gt;</code> registers an
	 * object as a command (attributes other than commandId set its properties);
	 * <code>&lt;commands className=".."/&gt;</code> registers the @CommandId methods of an object;
	 * <code>&lt;commandListener className=".."/&gt;</code> adds a listener.
	 */
	public RuleSet getParserRules( String socketId )
	{
		if( ADD_COMMAND_SOCKET_ID.equals( socketId ) )
		{
			return new CommandRuleSet( );
		}
		if( ADD_COMMAND_LISTENER_SOCKET_ID.equals( socketId ) )
		{
			return new SimplePluginRuleSet( "commandListener", null );
		}
		log.error( "getParserRules() - unknown socket " + socketId );
		return null;
	}
	
	public void addPlugin( Plugin plugin )
	{
		Object object = plugin.getPluginObject( );
		if( ADD_COMMAND_SOCKET_ID.equals( plugin.getSocketId( ) ) )
		{
			for( Iterator it = getCommandPlugins( object ).iterator( ); it.hasNext( ); )
			{
				CommandPlugin cp = (CommandPlugin)it.next( );
				addCommand( cp.getCommandId( ), cp.getCommand( ) );
			}
		}
		else if( ADD_COMMAND_LISTENER_SOCKET_ID.equals( plugin.getSocketId( ) ) && object instanceof ICommandListener )
		{
			addCommandListener( (ICommandListener)object );
		}
		else
		{
			log.error( "addPlugin() - can't take " + object + " on " + plugin.getSocketId( ) );
		}
	}
	
	public void removePlugin( Plugin plugin )
	{
		Object object = plugin.getPluginObject( );
		if( ADD_COMMAND_SOCKET_ID.equals( plugin.getSocketId( ) ) )
		{
			for( Iterator it = getCommandPlugins( object ).iterator( ); it.hasNext( ); )
			{
				removeCommand( ((CommandPlugin)it.next( )).getCommandId( ) );
			}
		}
		else if( object instanceof ICommandListener )
		{
			removeCommandListener( (ICommandListener)object );
		}
	}
	
	/**
	 * @return the CommandPlugins a plugin object stands for: itself when it is a CommandPlugin with an id,
	 *         otherwise those of the @CommandId annotations of the (wrapped) object
	 */
	protected List getCommandPlugins( Object object )
	{
		if( object instanceof CommandPlugin )
		{
			CommandPlugin cp = (CommandPlugin)object;
			return cp.getCommandId( ) != null ? Collections.singletonList( cp ) : Commands.getCommands( cp.getCommand( ) );
		}
		return object != null ? Commands.getCommands( object ) : Collections.EMPTY_LIST;
	}
	
	/**
	 * Parses <code>command</code> and <code>commands</code> elements.
	 */
	protected static class CommandRuleSet extends PluginRuleSet
	{
		public void addRuleInstances( Digester digester )
		{
			digester.addRule( "*/command", new IxleriaObjectCreateRule( Object.class ) );
			digester.addSetProperties( "*/command" );
			digester.addRule( "*/command", new CommandPluginRule( ) );
			digester.addRule( "*/command", new PluginObjectCreatedRule( ) );
			
			digester.addRule( "*/commands", new IxleriaObjectCreateRule( Object.class ) );
			digester.addSetProperties( "*/commands" );
			digester.addRule( "*/commands", new PluginObjectCreatedRule( ) );
		}
	}
	
	/**
	 * Wraps the command on top of the stack in a CommandPlugin carrying the element's commandId and oid.
	 */
	protected static class CommandPluginRule extends Rule
	{
		public void begin( String namespace, String name, Attributes attributes ) throws Exception
		{
			CommandPlugin plugin = new CommandPlugin( );
			plugin.setCommand( digester.peek( ) );
			plugin.setCommandId( attributes.getValue( "commandId" ) );
			plugin.setOid( attributes.getValue( "oid" ) );
			digester.push( plugin );
		}
		
		public void end( String namespace, String name ) throws Exception
		{
			digester.pop( );
		}
	}
}
