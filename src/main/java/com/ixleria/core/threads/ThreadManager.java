package com.ixleria.core.threads;

import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <b>ThreadManager.java</b>
 *
 * <p>
 * ThreadManager is the single entry point to the threads of the application: the event thread (the Swing
 * event dispatch thread, queue id "event") and named serial queues such as "background" and "project". A
 * queue runs its tasks one after another on its own thread, which is made with the queue on first use. A
 * call made from a queue's own thread runs inline, so a task may wait for work on its own queue.
 * </p>
 */
public class ThreadManager
{
	public static final String EVENT_QUEUE = "event";
	public static final String BACKGROUND_QUEUE = "background";
	public static final String PROJECT_QUEUE = "project";
	
	protected static Log log = LogFactory.getLog( ThreadManager.class );
	
	protected static final Map queues = new ConcurrentHashMap( );
	
	protected static int threadCount = 0;
	
	/**
	 * @return true on the Swing event dispatch thread
	 */
	public static boolean isEventThread( )
	{
		return SwingUtilities.isEventDispatchThread( );
	}
	
	/**
	 * @return true when the current thread is the thread of the queue
	 */
	public static boolean isQueueThread( String queueId )
	{
		if( queueId == null || EVENT_QUEUE.equals( queueId ) )
		{
			return isEventThread( );
		}
		return getQueue( queueId ).isQueueThread( );
	}
	
	/**
	 * Runs the task later on the event thread.
	 */
	public static void invokeLater( Runnable r )
	{
		invokeLater( EVENT_QUEUE, r );
	}
	
	/**
	 * Runs the task later on the queue; null means the event thread.
	 */
	public static void invokeLater( String queueId, Runnable r )
	{
		if( queueId == null || EVENT_QUEUE.equals( queueId ) )
		{
			SwingUtilities.invokeLater( r );
		}
		else
		{
			getQueue( queueId ).add( r );
		}
	}
	
	/**
	 * Runs the task on the event thread and waits for it.
	 */
	public static void invokeAndWait( Runnable r ) throws Exception
	{
		invokeAndWait( EVENT_QUEUE, r );
	}
	
	/**
	 * Runs the task on the queue and waits for it; on the queue's own thread it runs at once. An exception
	 * of the task is thrown here. The event thread keeps dispatching events while it waits for another queue.
	 */
	public static void invokeAndWait( String queueId, Runnable r ) throws Exception
	{
		if( isQueueThread( queueId ) )
		{
			r.run( );
			return;
		}
		try
		{
			if( queueId == null || EVENT_QUEUE.equals( queueId ) )
			{
				SwingUtilities.invokeAndWait( r );
			}
			else
			{
				final FutureTask task = new FutureTask( r, null );
				if( isEventThread( ) )
				{
					// The event thread goes on dispatching while it waits, so the task may itself wait
					// for the event thread.
					final SecondaryLoop loop = Toolkit.getDefaultToolkit( ).getSystemEventQueue( ).createSecondaryLoop( );
					getQueue( queueId ).add( new Runnable( )
					{
						public void run( )
						{
							try { task.run( ); } finally { loop.exit( ); }
						}
					} );
					loop.enter( );
				}
				else
				{
					getQueue( queueId ).add( task );
				}
				task.get( );
			}
		}
		catch( InvocationTargetException exc )
		{
			throw unwrap( exc.getCause( ) );
		}
		catch( ExecutionException exc )
		{
			throw unwrap( exc.getCause( ) );
		}
	}
	
	/**
	 * @return a new thread for the task, not yet started
	 */
	public static Thread newThread( Runnable r )
	{
		synchronized( ThreadManager.class )
		{
			return new Thread( r, "ixleria-" + (++threadCount) );
		}
	}
	
	protected static Exception unwrap( Throwable t )
	{
		if( t instanceof Error )
		{
			throw (Error)t;
		}
		return t instanceof Exception ? (Exception)t : new Exception( t );
	}
	
	protected static Queue getQueue( String queueId )
	{
		Queue q = (Queue)queues.get( queueId );
		if( q == null )
		{
			synchronized( queues )
			{
				q = (Queue)queues.get( queueId );
				if( q == null )
				{
					q = new Queue( queueId );
					queues.put( queueId, q );
				}
			}
		}
		return q;
	}
	
	/**
	 * A serial queue: one daemon thread that runs the added tasks in order.
	 */
	protected static class Queue implements Runnable
	{
		protected final LinkedList tasks = new LinkedList( );
		protected final Thread thread;
		
		Queue( String id )
		{
			thread = new Thread( this, id );
			thread.setDaemon( true );
			thread.start( );
		}
		
		boolean isQueueThread( )
		{
			return Thread.currentThread( ) == thread;
		}
		
		synchronized void add( Runnable r )
		{
			tasks.addLast( r );
			notifyAll( );
		}
		
		public void run( )
		{
			while( true )
			{
				Runnable r;
				synchronized( this )
				{
					while( tasks.isEmpty( ) )
					{
						try { wait( ); } catch( InterruptedException exc ) { }
					}
					r = (Runnable)tasks.removeFirst( );
				}
				try
				{
					r.run( );
				}
				catch( Throwable t )
				{
					log.error( "Task failed on queue " + thread.getName( ), t );
				}
			}
		}
	}
}
