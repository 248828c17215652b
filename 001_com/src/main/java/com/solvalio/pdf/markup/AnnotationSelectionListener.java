package com.solvalio.pdf.markup;

import com.solvalio.pdf.annotation.support.AnnotationComponent;

import java.util.Vector;

/**
 * Told of the annotations selected in a document view as annotation items: one annotation
 * picked, or the new set of selected annotations (empty when the selection is cleared). It
 * listens to a view's selection like any selection listener.
 */
public abstract class AnnotationSelectionListener implements com.solvalio.pdf.annotations.AnnotationSelectionListener {

	public abstract void annotationSelected(AnnotationItem annotation);

	public abstract void annotationsSelected(Vector<AnnotationItem> annotations);

	@Override
	public void annotationSelected(AnnotationComponent annotation) {
		annotationSelected(annotation != null ? new AnnotationItem(annotation) : null);
	}

	@Override
	public void selectionChanged(Vector<AnnotationComponent> selected) {
		Vector<AnnotationItem> items = new Vector<AnnotationItem>();
		for (Object c : selected) {
			if (c instanceof AnnotationComponent) {
				items.add(new AnnotationItem((AnnotationComponent) c));
			}
		}
		annotationsSelected(items);
	}
}
