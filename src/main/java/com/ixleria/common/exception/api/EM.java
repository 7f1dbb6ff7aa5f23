/*
 * Holds one shared exception manager reference, null until some code assigns it.
 */
package com.ixleria.common.exception.api;

public class EM{
    public static IExceptionManager EM=null;
}
