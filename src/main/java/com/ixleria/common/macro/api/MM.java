/*
 * Holds a single static macro manager reference, which is null until assigned.
 */
package com.ixleria.common.macro.api;

public class MM
{
  public static IMacroManager MM = null;
}
