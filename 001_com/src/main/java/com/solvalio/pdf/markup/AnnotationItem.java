package com.solvalio.pdf.markup;

import com.solvalio.pdf.markup.shapes.MarkupShape;

/**
 * An annotation selected in a document view: the component that shows it on the page, read as
 * the shape of its annotation.
 */
public class AnnotationItem {

	private final com.solvalio.pdf.annotation.support.AnnotationComponent component;

	public AnnotationItem(com.solvalio.pdf.annotation.support.AnnotationComponent component) {
		this.component = component;
	}

	public com.solvalio.pdf.annotation.support.AnnotationComponent getComponent() {
		return component;
	}

	public MarkupShape getAnnotation() {
		return MarkupShape.of(component.getAnnotation());
	}
}
