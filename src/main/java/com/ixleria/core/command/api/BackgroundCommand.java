/*
 * Runs a command's work off the event thread and exposes the result as a Future. On the event
 * thread, execute hands itself back to the command manager's executeLater with the same params.
 * Elsewhere it runs doWork while holding lock, sets done, wakes waiters, then queues done()
 * through executeLater. The get methods wait on that same lock until done is set.
 */
package com.ixleria.core.command.api;

import com.ixleria.core.mpc.Params;
import com.ixleria.core.mpc.annotations.InputNames;
import com.ixleria.core.mpc.annotations.QueueId;
import com.ixleria.core.threads.ThreadManager;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class BackgroundCommand implements ICommand, Future
{
	//
	// i-vars
	//
	
	protected volatile Object outputs = null;
	protected volatile Object lock = new Object( );
	protected volatile boolean done = false;
	
	//
	// methods
	//
	
	public abstract Object doWork( );
	public abstract void done( );
	
	//
	// ICommand
	//
	
	@QueueId( id="background" )
	@InputNames( names="params" )
	public void execute( final Params params )
	{
		if( ThreadManager.isEventThread( ) )
		{
			CM.CM.executeLater( this, params );
		}
		else
		{
			//
			// do the work
			//
			synchronized( lock )
			{
				// The finally block marks completion even when doWork throws, so blocked get
				// callers still wake; outputs then keeps its earlier value.
				try	{ outputs = doWork( ); }
				finally { done = true; lock.notifyAll( ); }
			}
			
			//
			// complete from background thread
			//
			CM.CM.executeLater( new Runnable( )
			{
				public void run( ) { done( ); }
			}, null );
		}
	}
	
	//
	// Future
	//
	
	public boolean cancel( boolean mayInterruptIfRunning )
	{
		return false;
	}
	
	public Object get( ) throws InterruptedException, ExecutionException
	{
		synchronized( lock )
		{
			// Looping re-checks done after each wakeup, since wait can return spuriously.
			while( ! done ) 
			{ 
				try { lock.wait( ); } catch( InterruptedException exc )
				{ throw exc; }
			}
		}
		return outputs;
	}
	
	public Object get( long timeout, TimeUnit unit ) throws InterruptedException, ExecutionException, TimeoutException
	{
		synchronized( lock )
		{
			if( ! done ) 
			{
				try { unit.timedWait( lock, timeout ); } catch( InterruptedException exc )
				{ throw exc; }
			}
		}
		return outputs;
	}
	
	public boolean isCancelled( )
	{
		return false;
	}
	
	public boolean isDone( )
	{
		return done;
	}
}
