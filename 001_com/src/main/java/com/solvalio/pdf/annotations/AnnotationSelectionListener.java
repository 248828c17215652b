package com.solvalio.pdf.annotations;

import com.solvalio.pdf.annotation.support.AnnotationComponent;

import java.util.Vector;

/**
 * Told when the annotations selected in a document view change: one annotation picked, or a new
 * set of selected annotations (empty when the selection is cleared).
 */
public interface AnnotationSelectionListener {

	public void annotationSelected(AnnotationComponent annotation);

	public void selectionChanged(Vector<AnnotationComponent> selected);
}
