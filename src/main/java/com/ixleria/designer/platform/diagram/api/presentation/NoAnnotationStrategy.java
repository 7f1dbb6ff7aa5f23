package com.ixleria.designer.platform.diagram.api.presentation;

/**
 * The strategy of figs that have no annotations: it never holds any, so there is no position to
 * store and nothing to move. One shared instance.
 */
public class NoAnnotationStrategy extends AnnotationStrategy {

	private static final NoAnnotationStrategy INSTANCE = new NoAnnotationStrategy();

	public static NoAnnotationStrategy getInstance() {
		return INSTANCE;
	}

	/**
	 * There are no annotations whose position could be stored.
	 */
	public void storeAnnotationPosition(Fig annotation) {
	}

	/**
	 * There are no annotations to move.
	 */
	public void translateAnnotations(Fig owner) {
	}
}
