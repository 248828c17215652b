package com.solvalio.viewer.edits;

import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.undo.CompoundOutcomes;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.content.objects.AnnotationObject;

import java.util.List;

/**
 * Adds new page objects (annotations and widgets) to one page of the viewer's document; undo
 * takes them off the page again.
 */
public class AddObjectsEdit extends CompoundOutcomes {

	/**
	 * @param select whether the added objects become the viewer's selection
	 * @param adjustToDisplay whether the objects' rectangles are taken as seen on the rotated page
	 */
	public AddObjectsEdit(List<?> objects, NotesViewer viewer, int pageIndex, boolean select, boolean adjustToDisplay) {
		super(objects, viewer, pageIndex, select, adjustToDisplay);
	}

	@Override
	protected Annotation annotationOf(Object object) {
		if (object instanceof AnnotationObject) {
			return ((AnnotationObject) object).getAnnotation();
		}
		return super.annotationOf(object);
	}
}
