/*
 * Holds one shared static IApplicationManager reference, null until some code assigns it.
 */
package com.ixleria.core.application.api;

/**
 * Static reference.
 */
public class AM {
    public static IApplicationManager AM = null;
}
