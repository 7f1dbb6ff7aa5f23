/*
 * Holds one shared IPluginManager in a public static field, which stays null until some caller
 * assigns it.
 */
package com.ixleria.core.plugin.api;

public class PM{

public static IPluginManager PM=null;
}
