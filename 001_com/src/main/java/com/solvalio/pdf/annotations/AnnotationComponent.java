package com.solvalio.pdf.annotations;

/**
 * The component of an annotation on a page, which knows the page it lies on.
 */
public interface AnnotationComponent extends com.solvalio.pdf.annotation.support.AnnotationComponent {

	/**
	 * The zero-based index of the page the component lies on.
	 */
	int getPageIndex();
}
