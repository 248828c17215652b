/*
 * Records snapshots of changed annotations as PreviewItems in a list model, newest first.
 * recordChange refreshes the changed annotation's appearance, copies its dictionary, maps the copy
 * out of the current view and page rotation, and builds an annotation from the result.
 * createPageTransform and pageRotationOffset supply the transform and the rotation angle for that
 * step. The type set in the constructor or by setType is stored on each item recorded afterwards,
 * and the dirty flag is only stored and returned for callers.
 */
package com.solvalio.pdfStudio.util;

import com.solvalio.logging.Logger;
import com.solvalio.document.OcrDocument;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.eb.graphics.AnnotationAppearance;
import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.util.PreviewItem;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.xfa.text.AnnotationObject;
import com.solvalio.pdf.xfa.text.PdfAnnotation;
import com.solvalio.pdf.xfa.text.AppearanceStream;
import com.solvalio.pdf.annotation.MarkupAnnotation;
import com.solvalio.pdf.xfa.text.RotatableAnnotation;
import com.solvalio.pdf.xfa.text.SelfRotatingAnnotation;
import com.solvalio.pdf.ui.PageView;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;

public class EditHistory {

	protected RefreshableListModel<PreviewItem> history = null;
	// the type of change that is recorded
	protected int type = PreviewItem.DEFAULT_TYPE;
	private boolean dirty = false;

	public EditHistory(int type) {
		this.history = new RefreshableListModel<PreviewItem>();
		this.type = type;
	}

	public RefreshableListModel<PreviewItem> getHistory() {
		return history;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void recordChange(NotesViewer viewer, DocumentEvent event) {
		Annotation changedAnnot = (Annotation) event.getObject();
		// A negative page index is stored on the item as page 0, but the rotation steps below are
		// skipped for it.
		int pageIndex = event.getPageIndex() > -1 ? event.getPageIndex() : 0;
		if (!PreviewItem.isRecordable(changedAnnot)) {
			return;
		}

		try {
			if (viewer != null) {
				// With a viewer present, the appearance is cleared and, for a PdfAnnotation,
				// applied again from the document before the dictionary is copied.
				changedAnnot.setAppearance(null);
				if (changedAnnot instanceof PdfAnnotation) {
					AnnotationAppearance.applyAnnotation(null, (PdfAnnotation) changedAnnot, (PdfDocumentReader) viewer.getDocument());
				}
			}
			PdfDictionary annotDict = (PdfDictionary) changedAnnot.getDictionary().copy();

			// Only annotations that rotate with the page get their geometry transformed here.
			// Appearance streams and no-rotate annotations skip this step.
			if (viewer != null && event.getPageIndex() > -1 && !(changedAnnot instanceof AppearanceStream) && !changedAnnot.isNoRotate()) {
				OcrDocument currentPage = (OcrDocument) viewer.getDocument().getIPage(event.getPageIndex());

				
				AffineTransform pageTransformBeforeRotation = createPageTransform(currentPage, viewer.getRotation());
				int totalRotationForPage = pageRotationOffset(currentPage, viewer.getRotation());
				
				AnnotationObject.transformAnnotation(annotDict, pageTransformBeforeRotation, totalRotationForPage);
			}

			Annotation annotCopy = AnnotationObject.createAnnotation(annotDict, changedAnnot, null, viewer != null ? (ResourceContext) viewer.getDocument().getContentSource() : null);

			if (annotCopy == null) {
				return;
			}

			// Markup copies have their contents emptied. Appearance streams and reorientable
			// annotations instead get the page offset added to their own rotation; for example,
			// copy rotation 0, view 90 and page 0 give 0 + (-90 % 360) = -90.
			if (annotCopy instanceof MarkupAnnotation) {
				MarkupAnnotation markup = (MarkupAnnotation) annotCopy;
				markup.setContents("");
			} else if (annotCopy instanceof AppearanceStream ||  isReorientable(annotCopy)) {
				if (viewer != null && event.getPageIndex() > -1) {
					OcrDocument currentPage = (OcrDocument) viewer.getDocument().getIPage(event.getPageIndex());
					
					int pageRotation = pageRotationOffset(currentPage, viewer.getRotation());
					int orientation = annotCopy.getRotation() + pageRotation;
					annotCopy.setRotation(orientation);
				}
			}

			PreviewItem item = new PreviewItem(annotCopy, changedAnnot, pageIndex, type);
			// Inserting at index 0 keeps the list newest first.
			history.add(0, item);

		} catch (PDFException e) {
			Logger.logException(e);
		}
	}

	/**
	 * Calculates the rotation change on the page
	 * 
	 * @param currentPage
	 * @param viewRotation
	 */
	int pageRotationOffset(OcrDocument currentPage, int viewRotation) {
		// Java's % keeps the sign, so for non-negative inputs the result lies from -359 to 0.
		// Example: view 90 and page 270 give -360 % 360 = 0, while view 90 and page 0 give -90.
		return (-viewRotation - currentPage.getRotation()) % 360;
	}

	AffineTransform createPageTransform(OcrDocument currentPage, int pageRotation) throws PDFException {
		// remove the effect of the view rotation from the page transform
			
		OcrDocument unrotatedPage = (OcrDocument) new PdfDocumentReader().addBlankPage(0.0, 0.0);
		PageView unrotatedView = new PageView(unrotatedPage);
		unrotatedView.setViewRotation(-pageRotation);
		AffineTransform unrotatedTransform = unrotatedView.getPageTransform();
		try {
			// If the transform cannot be inverted, the stack trace is printed and the transform is
			// used without inversion.
			unrotatedTransform = unrotatedTransform.createInverse();
		} catch (NoninvertibleTransformException e) {
			e.printStackTrace();
		}
		PageView currentView = new PageView(currentPage);
		currentView.setViewRotation(pageRotation);
		unrotatedTransform.concatenate(currentView.getPageTransform());
		
		return unrotatedTransform;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
	
	private boolean isReorientable(Annotation annotCopy) {
		// True for rotatable annotations that neither rotate themselves nor have a fixed rotation.
		return annotCopy instanceof RotatableAnnotation &&
				!(annotCopy instanceof SelfRotatingAnnotation) &&
				(!(annotCopy instanceof RotatableAnnotation) || !((RotatableAnnotation) annotCopy).hasFixedRotation());
	}

}
