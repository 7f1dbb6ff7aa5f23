package com.ixleria.core.command.api;

/**
 * <b>ICommand.java</b>
 *
 * <p>
 * ICommand is a marker interface for a Command.
 * </p>
 */

public interface ICommand
{ }
