package com.solvalio.pdf.annotations.components;

import com.solvalio.pdf.annotations.RandomChangeable;
import com.solvalio.pdf.annotations.widgets.FieldWidget;

/**
 * An annotation component of form design: it lies on a page of the view, is moved and resized
 * like the other page objects, and shows the widget of a form field.
 */
public interface AnnotationComponent extends com.solvalio.pdf.annotations.AnnotationComponent, RandomChangeable {

	/**
	 * The field widget the component shows.
	 */
	FieldWidget getWidget();

	int getX();

	int getY();

	int getWidth();

	int getHeight();
}
