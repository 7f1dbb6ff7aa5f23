package com.ixleria.designer.platform.model.impl;

/**
 * The property-change command under the name its callers use; <code>COMMAND_ID</code> and the
 * command itself are those of {@link PropertyChangeCommand}.
 */
public class f extends PropertyChangeCommand {
}
