/*
 * Declares a command whose execute step receives a Params object.
 */
package com.ixleria.common.macro.api;

import com.ixleria.core.command.api.ICommand;
import com.ixleria.core.mpc.Params;

public interface IMacroCommand
  extends ICommand
{
  void execute(Params params);
}
