package com.ixleria.designer.platform.diagram.api.presentation;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * How a fig keeps its annotations (figs glued to it, such as labels): it stores each annotation
 * with its AnnotationProperties and moves them along with the owner.
 */
public abstract class AnnotationStrategy {

	/**
	 * Annotation fig to its AnnotationProperties.
	 */
	protected Hashtable annotations = new Hashtable();

	/**
	 * All annotation figs; an empty enumeration when there are none.
	 */
	public Enumeration getAllAnnotations() {
		return annotations.keys();
	}

	/**
	 * The properties stored for the annotation, or null if it is not one of this strategy's.
	 */
	public AnnotationProperties getAnnotationProperties(Fig annotation) {
		return (AnnotationProperties) annotations.get(annotation);
	}

	/**
	 * Forget the annotation.
	 */
	public void removeAnnotation(Fig annotation) {
		annotations.remove(annotation);
	}

	/**
	 * Record where the annotation now is relative to its owner.
	 */
	public abstract void storeAnnotationPosition(Fig annotation);

	/**
	 * Move the owner's annotations to their stored positions.
	 */
	public abstract void translateAnnotations(Fig owner);
}
