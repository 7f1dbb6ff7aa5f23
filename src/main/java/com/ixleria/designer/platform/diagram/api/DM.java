package com.ixleria.designer.platform.diagram.api;

/**
 * Holds one shared instance in a static field; it stays null until something assigns it.
 */
public class DM
{
	// -- STATIC VARIABLES ----------------------------------------------------
	/** The singleton instance of the diagram manager */
	public static IDiagramManager DM = null;
}
