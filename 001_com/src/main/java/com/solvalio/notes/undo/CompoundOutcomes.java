package com.solvalio.notes.undo;

import com.solvalio.logging.Logger;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.support.AnnotationComponent;
import com.solvalio.pdf.annotations.widgets.FieldWidget;

import java.util.List;
import java.util.Vector;

/**
 * Adds new objects (annotations, field widgets or their components) to one page of the viewer's
 * document; undo takes them off the page again.
 */
public class CompoundOutcomes implements UndoEdit {

	protected final List<?> objects;
	protected final NotesViewer viewer;
	protected final int pageIndex;
	private final boolean select;
	private final boolean adjustToDisplay;

	/**
	 * @param select whether the added objects become the viewer's selection
	 * @param adjustToDisplay whether the objects' rectangles are taken as seen on the rotated page
	 */
	public CompoundOutcomes(List<?> objects, NotesViewer viewer, int pageIndex, boolean select, boolean adjustToDisplay) {
		this.objects = objects;
		this.viewer = viewer;
		this.pageIndex = pageIndex;
		this.select = select;
		this.adjustToDisplay = adjustToDisplay;
	}

	@Override
	public String getName() {
		return null;
	}

	/**
	 * The annotation an added object stands for.
	 */
	protected Annotation annotationOf(Object object) {
		if (object instanceof FieldWidget) {
			return ((FieldWidget) object).getAnnotation();
		} else if (object instanceof AnnotationComponent) {
			return ((AnnotationComponent) object).getAnnotation();
		}
		return (Annotation) object;
	}

	@Override
	public void redo() {
		Vector<Object> added = new Vector<Object>();
		for (Object object : objects) {
			try {
				Annotation annotation = annotationOf(object);
				viewer.insertAnnotation(annotation, pageIndex, adjustToDisplay);
				if (annotation.getComponent() != null) {
					added.add(annotation.getComponent());
				}
			} catch (PDFException e) {
				Logger.log(e);
			}
		}
		if (select && viewer.getSelection() != null) {
			viewer.getSelection().selectAll(added.toArray());
		}
		viewer.getPageView().repaint();
	}

	@Override
	public void undo() {
		if (viewer.getSelection() != null) {
			viewer.getSelection().clear();
		}
		for (int i = objects.size() - 1; i >= 0; i--) {
			try {
				Annotation annotation = annotationOf(objects.get(i));
				viewer.getDocument().getPage(pageIndex).removeAnnotation(annotation);
				if (annotation.getComponent() != null && annotation.getComponent().getParent() != null) {
					annotation.getComponent().getParent().remove(annotation.getComponent());
				}
			} catch (PDFException e) {
				Logger.log(e);
			}
		}
		viewer.getPageView().repaint();
	}
}
