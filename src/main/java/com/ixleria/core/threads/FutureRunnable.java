package com.ixleria.core.threads;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * <b>FutureRunnable.java</b>
 *
 * <p>
 * A task in two steps: doWork runs on the work queue, then done runs on the done queue. It may be handed
 * to ThreadManager.invokeLater on any queue: when run elsewhere it moves itself to the work queue. As a
 * Future it gives the result of doWork once done has run.
 * </p>
 */
public abstract class FutureRunnable implements Runnable, Future
{
	protected String workQueueId = null;
	protected String doneQueueId = null;
	
	protected Object result = null;
	protected Throwable failure = null;
	protected boolean finished = false;
	protected boolean cancelled = false;
	protected boolean started = false;
	
	/**
	 * @param workQueueId the queue doWork runs on
	 * @param doneQueueId the queue done runs on
	 */
	public FutureRunnable( String workQueueId, String doneQueueId )
	{
		this.workQueueId = workQueueId;
		this.doneQueueId = doneQueueId;
	}
	
	/**
	 * The work; runs on the work queue.
	 * 
	 * @return the result given by get
	 */
	public abstract Object doWork( );
	
	/**
	 * Runs on the done queue after doWork, also when doWork failed.
	 */
	public abstract void done( );
	
	public void run( )
	{
		if( ! ThreadManager.isQueueThread( workQueueId ) )
		{
			ThreadManager.invokeLater( workQueueId, this );
			return;
		}
		synchronized( this )
		{
			if( cancelled || started )
			{
				return;
			}
			started = true;
		}
		try
		{
			result = doWork( );
		}
		catch( Throwable t )
		{
			failure = t;
		}
		ThreadManager.invokeLater( doneQueueId, new Runnable( )
		{
			public void run( )
			{
				try
				{
					done( );
				}
				finally
				{
					synchronized( FutureRunnable.this )
					{
						finished = true;
						FutureRunnable.this.notifyAll( );
					}
				}
			}
		} );
	}
	
	/**
	 * Cancels the task if doWork has not started.
	 */
	public synchronized boolean cancel( boolean mayInterruptIfRunning )
	{
		if( started )
		{
			return false;
		}
		cancelled = true;
		notifyAll( );
		return true;
	}
	
	public synchronized boolean isCancelled( )
	{
		return cancelled;
	}
	
	public synchronized boolean isDone( )
	{
		return finished || cancelled;
	}
	
	public synchronized Object get( ) throws InterruptedException, ExecutionException
	{
		while( ! isDone( ) )
		{
			wait( );
		}
		return report( );
	}
	
	public synchronized Object get( long timeout, TimeUnit unit ) throws InterruptedException, ExecutionException, TimeoutException
	{
		long end = System.currentTimeMillis( ) + unit.toMillis( timeout );
		while( ! isDone( ) )
		{
			long left = end - System.currentTimeMillis( );
			if( left <= 0 )
			{
				throw new TimeoutException( );
			}
			wait( left );
		}
		return report( );
	}
	
	protected Object report( ) throws ExecutionException
	{
		if( cancelled )
		{
			throw new CancellationException( );
		}
		if( failure != null )
		{
			throw new ExecutionException( failure );
		}
		return result;
	}
}
