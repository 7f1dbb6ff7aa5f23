/*
 * Tests CommandManagerImpl on its own, with a new instance in each test and no program started.
 * Commands are plain objects; their execute method, or an annotated interface method, gets its
 * arguments from Params by the names in @InputNames. Results come back in Params, either under the
 * @OutputNames name or fetched by type. @QueueId picks the thread queue a command runs on, and
 * listeners are asked before each command runs.
 */
package com.ixleria.core.command.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixleria.core.application.api.VetoException;
import com.ixleria.core.command.annotations.CommandId;
import com.ixleria.core.command.api.CommandException;
import com.ixleria.core.command.api.ICommandListener;
import com.ixleria.core.command.api.ICommandManager;
import com.ixleria.core.mpc.Params;
import com.ixleria.core.mpc.annotations.InputNames;
import com.ixleria.core.mpc.annotations.OutputNames;
import com.ixleria.core.mpc.annotations.QueueId;
import com.ixleria.core.plugin.api.Plugin;
import com.ixleria.core.threads.ThreadManager;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class CommandManagerImplTest
{
	/** @CommandId and the inputs sit on the interface, as in IEditorCommands. */
	public interface ICalc
	{
		/**
		 * The id and input names are declared only on the interface, and Calc declares none, so
		 * the manager has to read the annotations from the interface.
		 */
		@CommandId( id="calc.sum" )
		@InputNames( names={"a", "b"} )
		Integer sum( int a, int b );
	}
	
	public static class Calc implements ICalc
	{
		public Integer sum( int a, int b ) { return a + b; }
	}
	
	public static class Repeat
	{
		@InputNames( names={"text", "count"} )
		@OutputNames( names="out" )
		public String execute( String text, int count )
		{
			// Repeats text count times; for "ab" and 2 the result is "abab", stored under out.
			StringBuffer b = new StringBuffer( );
			for( int i = 0; i < count; i++ ) b.append( text );
			return b.toString( );
		}
	}
	
	public static class WhereAmI
	{
		/**
		 * Returns the thread name and whether it is the project queue thread; run there, the
		 * result is "project:true".
		 */
		@QueueId( id="project" )
		public String execute( ) { return Thread.currentThread( ).getName( ) + ":" + ThreadManager.isQueueThread( "project" ); }
	}
	
	@Test
	public void commandByIdRunsWithInputsBoundAndReturnsResult( )
	{
		CommandManagerImpl cm = new CommandManagerImpl( );
		cm.addCommand( "repeat", new Repeat( ) );
		assertEquals( "abab", cm.execute( "repeat", new Params( new Object[]{"text", "ab", "count", 2} ) ).get( "out" ) );
		
		// registered through the addCommand socket, annotations read from the interface
		cm.addPlugin( new Plugin( ICommandManager.ADD_COMMAND_SOCKET_ID, new Calc( ) ) );
		// sum declares no output name, so the result is fetched by its type: 2 + 3 = 5.
		assertEquals( 5, cm.execute( "calc.sum", new Params( new Object[]{"a", 2, "b", 3} ) ).get( Integer.class ) );
		
		try
		{
			// An unknown id must raise CommandException.
			cm.execute( "no.such.command" );
			fail( );
		}
		catch( CommandException expected )
		{ }
	}
	
	@Test
	public void executeLaterRunsOnTheCommandsQueue( ) throws Exception
	{
		CommandManagerImpl cm = new CommandManagerImpl( );
		// Called with null params; the result Params still carries the returned String.
		Future f = cm.executeLater( new WhereAmI( ), null );
		assertEquals( "project:true", ((Params)f.get( 5, TimeUnit.SECONDS )).get( String.class ) );
		
		// without @QueueId executeLater uses the event thread
		final boolean[] onEventThread = { false };
		cm.executeLater( new Runnable( ) { public void run( ) { onEventThread[0] = ThreadManager.isEventThread( ); } } ).get( 5, TimeUnit.SECONDS );
		assertTrue( onEventThread[0] );
	}
	
	@Test
	public void executeOnTheTargetQueueRunsInline( ) throws Exception
	{
		final CommandManagerImpl cm = new CommandManagerImpl( );
		// The outer command runs on the project queue and executes WhereAmI, which targets the
		// same queue. The 5 s timeout turns a wait-for-itself into a test failure rather than a
		// hang.
		Object outer = new Object( )
		{
			@QueueId( id="project" )
			public String execute( ) { return (String)cm.execute( new WhereAmI( ) ).get( String.class ); }
		};
		// a synchronous execute from the "project" queue of a "project" command must not wait for itself
		assertEquals( "project:true", ((Params)cm.executeLater( outer, null ).get( 5, TimeUnit.SECONDS )).get( String.class ) );
	}
	
	@Test
	public void listenerVetoStopsCommand( )
	{
		CommandManagerImpl cm = new CommandManagerImpl( );
		final boolean[] ran = { false };
		cm.addCommand( "run", new Runnable( ) { public void run( ) { ran[0] = true; } } );
		final Object[] seen = new Object[2];
		cm.addCommandListener( new ICommandListener( )
		{
			// Throwing VetoException stops the command: execute raises CommandException, the
			// Runnable never runs, and commandHasExecuted is not called.
			public void commandWillExecute( String commandId, Object command ) throws VetoException
			{
				seen[0] = commandId;
				throw new VetoException( "no" );
			}
			public void commandHasExecuted( String commandId, Object command ) { seen[1] = commandId; }
		} );
		try
		{
			cm.execute( "run" );
			fail( );
		}
		catch( CommandException expected )
		{ }
		assertFalse( ran[0] );
		assertSame( "run", seen[0] );
		assertEquals( null, seen[1] );
	}
	
	@Test
	public void paramsInputBindsWholeParams( )
	{
		CommandManagerImpl cm = new CommandManagerImpl( );
		final Params[] got = new Params[1];
		Object cmd = new Object( )
		{
			// An input named params binds the whole Params object, and execute returns that same
			// object.
			@InputNames( names="params" )
			public void execute( Params params ) { got[0] = params; }
		};
		Params p = new Params( new Object[]{"x", 1} );
		assertSame( p, cm.execute( cmd, p ) );
		assertSame( p, got[0] );
	}
	
	/** As MM.createEntity runs CreateEntityCommand without its initialRelationships input. */
	@Test
	public void missingMapInputBindsNull( )
	{
		CommandManagerImpl cm = new CommandManagerImpl( );
		final Object[] got = { "unset" };
		Object cmd = new Object( )
		{
			// relationships is not in Params, so null is bound to it rather than raising an error.
			@InputNames( names={"typeId", "relationships"} )
			public void execute( String typeId, java.util.Map relationships ) { got[0] = relationships; }
		};
		cm.execute( cmd, new Params( new Object[]{"typeId", "t"} ) );
		assertEquals( null, got[0] );
	}
}
