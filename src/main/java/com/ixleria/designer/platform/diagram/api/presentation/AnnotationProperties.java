package com.ixleria.designer.platform.diagram.api.presentation;

/**
 * What an annotation strategy keeps for one annotation: the line drawn from the owner to it.
 */
public class AnnotationProperties {

	/**
	 * The connecting line, or null when none is drawn.
	 */
	protected Fig line;

	public void setLine(Fig line) {
		this.line = line;
	}

	/**
	 * Take the connecting line off its layer and forget it.
	 */
	public void removeLine() {
		if (line != null && line.getLayer() != null)
			line.getLayer().removeFig(line);
		line = null;
	}
}
