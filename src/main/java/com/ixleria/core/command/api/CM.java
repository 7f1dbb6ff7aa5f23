package com.ixleria.core.command.api;

/**
 * This is a simple container for holding a reference to the command manager for easy access.
 */
public class CM
{
	/**
	 * This is null until assigned. Callers dereference it without checking, so set it at startup.
	 */
	public static ICommandManager CM = null; 
}
