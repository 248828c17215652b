package com.solvalio.pdf.annotations;

import com.solvalio.pdf.annotation.Annotation;

/**
 * An object on a page that the user moves and resizes freely: its annotation's rectangle follows
 * the component, whose pixels are the annotation's points at the component's scale.
 */
public interface RandomChangeable {

	/**
	 * The annotation whose rectangle the moves change.
	 */
	Annotation getAnnotation();

	/**
	 * Pixels per point of the page the component is on.
	 */
	double getScale();
}
