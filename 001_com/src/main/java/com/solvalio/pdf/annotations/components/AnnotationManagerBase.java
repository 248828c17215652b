package com.solvalio.pdf.annotations.components;

/**
 * The manager of the annotations selected in a viewer.
 */
public interface AnnotationManagerBase {

	/**
	 * Whether the document lets its annotations be changed.
	 */
	boolean canEditAnnotations();
}
