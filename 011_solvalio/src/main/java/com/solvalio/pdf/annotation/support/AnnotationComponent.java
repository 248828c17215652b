package com.solvalio.pdf.annotation.support;

import com.solvalio.pdf.annotation.Annotation;

import javax.swing.JComponent;

/**
 * The component that shows an annotation on a page; for a form widget it holds the Swing
 * component that edits the field.
 */
public interface AnnotationComponent {

	/**
	 * The annotation the component shows.
	 */
	Annotation getAnnotation();

	JComponent getFieldComponent();

	void setFieldEnabled(boolean enabled);
}
