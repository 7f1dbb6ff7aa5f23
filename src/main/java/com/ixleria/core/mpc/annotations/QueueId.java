package com.ixleria.core.mpc.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the ThreadManager queue a command method runs on ("event" is the event thread).
 */
@Retention( RetentionPolicy.RUNTIME )
@Target( ElementType.METHOD )
public @interface QueueId
{
	/**
	 * The queue id.
	 */
	String id( );
}
