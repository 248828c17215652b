/*
 * Undo step that draws annotations' appearances into a page's content and then removes the
 * annotations from the page. The first perform builds and applies one AppearanceFlattener per
 * annotation against the page's operator list and keeps them. Later performs reapply the kept
 * flatteners, and undo reverts them in reverse order and re-adds the annotations. When flatten is
 * set, each flattener's output is tagged flat_ plus the annotation name, and the page's Annots
 * array is put on its content stream, where AnnotationCollector reads it to reverse the
 * flattening.
 */
package com.solvalio.pdfProcess.flatten;

import com.solvalio.common.annot.AnnotationBorder;
import com.solvalio.common.annot.Appearance;
import com.solvalio.common.annot.PageBinding;
import com.solvalio.common.undo.UndoStep;
import com.solvalio.graphics.flatten.AppearanceFlattener;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.impl.BaseAnnotation;
import com.solvalio.pdf.annotations.impl.ParentedAnnotation;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.BaseObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.resources.PageResources;
import com.solvalio.pdfProcess.PDFDocument;
import com.solvalio.pdfProcess.PDFDocumentAccess;
import com.solvalio.pdfProcess.PDFPage;
import com.solvalio.pdfProcess.support.AnnotationSupport;
import com.solvalio.pdfProcess.PageOps;
import com.solvalio.util.ErrorHandler;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.Vector;

public class FlattenAnnotations extends UndoStep {
	private List<BaseAnnotation> annotations;
	private PDFDocument document;
	private PageResources resources;
	private PDFPage page;

	/**
	 * Turned on by AnnotationCollector
	 */
	private boolean flatten = false;

	// Layer the annotations are moved to before flattening
	private Layer layer = null;
	/**
	 * Holds one entry per annotation, in list order, filled by the first perform; whether it is
	 * empty decides between building flatteners and reapplying them.
	 */
	private List<AppearanceFlattener> flatteners = new ArrayList<AppearanceFlattener>();

	public FlattenAnnotations(List<BaseAnnotation> annots, PDFDocument document, PageResources resources, PDFPage page) {

		this.annotations = annots;
		this.document = document;
		this.resources = resources;
		this.page = page;
	}

	@Override
	public void perform() throws PDFException {
		boolean res = false;

		if (flatteners.isEmpty()) {
			for (int i = 0; i < annotations.size(); i++) {
				BaseAnnotation annot = annotations.get(i);

				// The layer is applied only when setLayer2 was given a non-null layer; a reply
				// also moves the annotation it refers to onto that layer.
				if (layer != null) {
					annot.setLayer(layer);

					// also set the layer of the IRT annotation
					if (annot.isReply() && annot.getIRTAnnotation() != null) {
						annot.getIRTAnnotation().setLayer(layer);
					}
				}

				// An annotation with no appearance state is switched to its normal appearance
				// before its appearance is created.
				if (annot.getAppearanceState() == null) {
					annot.setNormalAppearance(true);
				}

				AnnotationSupport.prepare(PDFDocumentAccess.getInternals(document), annot, document);
				Appearance ap = annot.createAppearance(document, resources);
				Rectangle2D bbox = annot.getBounds();
				AnnotationBorder[] bws = { annot.getBorder() };

				// Each flattener gets the page's operator list, the annotation bounds, its
				// appearance and a one-element border array.
				AppearanceFlattener flattener = new AppearanceFlattener(resources, page.getPDFGraphicsOperators(true), bbox, ap, bws);
				if (flatten) {
					// tag the flattened content so AnnotationCollector can remove it again
					flattener.setTag("flat_" + annot.getName());
				}
				flattener.apply();
				res = true;
				flatteners.add(flattener);
			}
		} else {
			for (int i = 0; i < flatteners.size(); i++) {
				AppearanceFlattener flattener = flatteners.get(i);
				if (flattener != null) {
					flattener.apply();
					res = true;
				}
			}

		}

		// The page is flushed only when at least one flattener was applied, so an empty annotation
		// list leaves the content untouched.
		if (res) {
			PageOps.flushPage(page);
		}

		// restoreAnnotations reads the page's Annots array before removeAnnotations runs below.
		if (flatten) {
			PageOps.invalidatePage(page);
			restoreAnnotations();
		}

		// Runs on every perform, whether or not tagging is on.
		PageOps.removeAnnotations(page, annotations);

	}

	@Override
	public void undo() throws PDFException {
		boolean res = false;

		int size = flatteners.size();

		// The iterator starts past the last element and walks backwards, so the flattener applied
		// last is reverted first; with three flatteners the order is 3, 2, 1.
		ListIterator<AppearanceFlattener> it = flatteners.listIterator(size);
		while (it.hasPrevious()) {
			AppearanceFlattener flattener = (AppearanceFlattener) it.previous();
			if (flattener != null) {
				flattener.revert();
				res = true;
			}
		}

		// Annotations are re-added even when no flattener was reverted.
		for (BaseAnnotation m : annotations) {
			//put the properties back
			m.getDictionary().remove("P");
			m.setPageBinding((PageBinding)null);

			//re-add to document
			page.addAnnotation(m);

			//restore the dependent annotations that have a parent
			if (m.getAppearances() != null) {
				Set<String> apNames = m.getAppearances().keySet();
				for (String name : apNames) {
					Vector<BaseAnnotation> apAnnots = m.getAppearanceAnnotations(name);
					for (int i = 0; i < apAnnots.size(); i++) {
						BaseAnnotation popupAnnot = apAnnots.get(i);
						// Only appearance annotations that have a parent annotation are re-added,
						// each cleared of P and its page binding like its owner.
						if (popupAnnot instanceof ParentedAnnotation && ((ParentedAnnotation)popupAnnot).getParentAnnotation() != null) {
							popupAnnot.getDictionary().remove("P");
							popupAnnot.setPageBinding((PageBinding)null);

							//re-add to document
							page.addAnnotation(popupAnnot);
						}
					}
				}
			}
		}

		if (res) {
			PageOps.flushPage(page);
		}

	}

	/**
	 * Returns the annotations handled by this step
	 */
	public List<BaseAnnotation> getAnnotations() {
		return annotations;
	}

	/**
	 * Sets whether the flattened content is tagged and the page's annotation
	 * list is kept on its content stream
	 */
	public void setFlatten(boolean flatten) {
		this.flatten = flatten;
	}

	/**
	 * Copies the page's annotation list to its (last) content stream, where
	 * AnnotationCollector reads it back
	 */
	private void restoreAnnotations() {
		try {
			PdfArray lst = PageOps.getPageDictionary(page).getAs("Annots", PdfArray.class);
			if (lst != null) {
				BaseObject contents = PageOps.getPageDictionary(page).getAs("Contents", BaseObject.class);
				if (contents instanceof PdfStream) {
					((PdfStream) contents).put("Annots", lst);
				} else if (contents instanceof PdfArray) {
					// When Contents is an array of streams, the last stream receives the list.
					PdfStream stream = ((PdfArray) contents).getAs(((PdfArray) contents).size() - 1, PdfStream.class);
					stream.put("Annots", lst);
				}
			}
		} catch (Throwable t) {
			// Failures go to ErrorHandler and are not thrown, so perform carries on and still
			// removes the annotations.
			ErrorHandler.handle(t);
		}
	}

	/**
	 * Sets the layer the annotations are moved to when flattened
	 */
	public void setLayer2(Layer layer) {
		this.layer = layer;
	}

}
