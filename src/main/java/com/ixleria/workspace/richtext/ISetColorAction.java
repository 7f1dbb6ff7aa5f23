package com.ixleria.workspace.richtext;

import java.awt.Color;

/**
 * An action that applies a color, set before the action runs.
 */
public interface ISetColorAction {

	public Color getColor();

	/**
	 * @param color the color to apply; null removes it
	 */
	public void setColor(Color color);
}
