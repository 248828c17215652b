package com.solvalio.pdf.annotations.components;

import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotations.AnnotationComponent;
import com.solvalio.pdf.ui.PageComponent;

/**
 * The component of an annotation on a page, whose note can be opened at a place on it.
 */
public abstract class BaseAnnotationComponent extends PageComponent implements AnnotationComponent {

	public abstract Annotation getAnnotation();

	/**
	 * Opens the annotation's note at the given place, relative to this component.
	 */
	public abstract void showPopup(int x, int y);
}
