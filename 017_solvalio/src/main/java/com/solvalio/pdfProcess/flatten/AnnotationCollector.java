/*
 * Undo step that turns flattened annotations back into live ones on a page. The first perform
 * reads the Annots arrays that FlattenAnnotations stored on the page's content streams and
 * rebuilds each entry as an annotation. It adds the valid, printable ones to the page and strips
 * the marked content that flattening tagged as flat_ plus the annotation's NM. Once the
 * annotations list is non-empty, later performs just re-add what it holds. Undo hands the list to
 * a new FlattenAnnotations with flatten on, which flattens the annotations again and stores the
 * Annots array back for the next perform.
 */
package com.solvalio.pdfProcess.flatten;

import com.solvalio.common.annot.PageBinding;
import com.solvalio.common.undo.UndoStep;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.impl.BaseAnnotation;
import com.solvalio.pdf.content.operators.BeginMarkedContent;
import com.solvalio.pdf.content.operators.EndMarkedContent;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.BaseObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.resources.PageResources;
import com.solvalio.pdf.resources.impl.ResourceManagerImpl;
import com.solvalio.pdfProcess.PDFDocument;
import com.solvalio.pdfProcess.PDFPage;
import com.solvalio.pdfProcess.PageOps;
import com.solvalio.util.ErrorHandler;

import java.util.List;
import java.util.Vector;

public class AnnotationCollector extends UndoStep {

	private PDFDocument document;
	private PDFPage page;
	/**
	 * Filled only by a perform that scans the streams; whether it is empty decides if perform
	 * scans the content streams or re-adds what it already holds.
	 */
	private List<BaseAnnotation> annotations;

	public AnnotationCollector(PDFDocument document, PDFPage page) {
		annotations = new Vector<BaseAnnotation>();
		this.document = document;
		this.page = page;
	}

	@Override
	public void perform() throws PDFException {
		try {
			if (annotations.size() == 0) {
				List<PdfDictionary> annots = new Vector<PdfDictionary>();
				// Contents may be a single stream or an array of streams, and each form is handled
				// below; any other value, including a missing one, leaves annots empty.
				BaseObject contents = PageOps.getPageDictionary(page).getAs("Contents", BaseObject.class);
				if (contents instanceof PdfStream) {
					PdfArray annotsLst = ((PdfStream) contents).getAs("Annots", PdfArray.class);
					if (annotsLst != null) {
						for (int i = 0; i < annotsLst.size(); i++) {
							// The Annots key is removed after its entries are copied, so the list
							// is not read again on a later scan.
							annots.add((PdfDictionary) annotsLst.get(i));
						}
						((PdfStream) contents).remove("Annots");
					}
				} else if (contents instanceof PdfArray) {
					for (int i = 0; i < ((PdfArray) contents).size(); i++) {
						PdfStream stream = ((PdfArray) contents).getAs(i, PdfStream.class);
						PdfArray annotsLst = stream.getAs("Annots", PdfArray.class);
						if (annotsLst != null) {
							for (int j = 0; j < annotsLst.size(); j++) {
								annots.add((PdfDictionary) annotsLst.get(j));
							}

							stream.remove("Annots");
						}
					}
				}

				boolean removeFlattenedAnnot = false;
				for (int i = 0; i < annots.size(); i++) {
					PdfDictionary annotObj = (PdfDictionary) annots.get(i);
					// The stale P entry is removed before the dictionary is rebuilt and added to
					// this page.
					annotObj.remove("P");

					// The last argument is the top of the media box, its height plus its y origin:
					// a box at y 0 with height 792 gives 792, and one at y 10 gives 802.
					BaseAnnotation annot = BaseAnnotation.create(annotObj, (ResourceManagerImpl) document.getResourceManager(), null,
							page.getMediaBox().getHeight() + page.getMediaBox().getY());
					// Entries that do not form a valid, printable annotation are skipped; they are
					// neither added nor kept, and their flattened content stays in place.
					if (annot != null && annot.isValid() && annot.isPrintable()) {
						page.addAnnotation(annot);
						annotations.add(annot);
						// Remove flattened annotation
						PdfString nmObj = annotObj.getAs("NM", PdfString.class);
						if (nmObj != null) {
							// The |= still calls removeFlattenedAnnotation for every annotation
							// after one has returned true, and the flag ends true if any call
							// removed content.
							removeFlattenedAnnot |= removeFlattenedAnnotation(nmObj.getText());
						}
					}
				}

				// The event is fired whenever the streams held any annotation entry, even if none
				// passed the checks.
				if (annots.size() > 0) {
					document.fireDocumentEvent(new DocumentEvent(document, 5, -1));
				}

				// The page is flushed only when operators were removed, and the event then carries
				// this page's index.
				if (removeFlattenedAnnot) {
					PageOps.flushPage(page);
					document.fireDocumentEvent(new DocumentEvent(document, 1, page.getPageIndex()));
				}
			} else {
				boolean removeFlattenedAnnot = false;
				for (BaseAnnotation m : annotations) {
					// put the properties back
					m.getDictionary().remove("P");
					// Clearing P and the page binding lets addAnnotation attach the same object to
					// this page again after FlattenAnnotations has removed it.
					m.setPageBinding((PageBinding) null);

					// re-add to document
					page.addAnnotation(m);

					// On this path the tag is matched by getName, not by the NM string that the
					// first pass reads.
					removeFlattenedAnnot |= removeFlattenedAnnotation(m.getName());
				}

				if (annotations.size() > 0) {
					document.fireDocumentEvent(new DocumentEvent(document, 5, -1));
				}

				if (removeFlattenedAnnot) {
					PageOps.flushPage(page);
					document.fireDocumentEvent(new DocumentEvent(document, 1, page.getPageIndex()));
				}

			}
		} catch (Throwable t) {
			// Every failure is handed to ErrorHandler and then thrown on, so the undo step does not
			// count as done.
			ErrorHandler.handle(t);
			if (t instanceof PDFException) {
				throw (PDFException) t;
			}
			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}
			if (t instanceof Error) {
				throw (Error) t;
			}
			// Checked exceptions other than PDFException are wrapped in RuntimeException, because
			// perform declares only PDFException.
			throw new RuntimeException(t);
		}
	}

	// Removes the operators tagged "flat_<name>" up to and including the end of the marked content
	private boolean removeFlattenedAnnotation(String name) throws PDFException {
		// Edits the operator list returned for argument true in place; perform flushes the page
		// afterwards when this returns true.
		List ops = page.getPDFGraphicsOperators(true);
		boolean startRemoving = false;
		boolean removeFlattenedAnnot = false;

		for (int i = 0; i < ops.size(); i++) {
			Object obj = ops.get(i);
			// Each decrement after a remove keeps i on the element that moved into the freed slot.
			// With name x, [A, BMC flat_x, B, C, EMC, D] becomes [A, D]. The first EMC after the
			// tag ends the removal, and every block carrying the same tag is removed.
			if (obj instanceof BeginMarkedContent && ("flat_" + name).equals(((BeginMarkedContent) obj).getTag())) {
				ops.remove(i);
				i--;
				startRemoving = true;
				removeFlattenedAnnot = true;
			} else if (obj instanceof EndMarkedContent && startRemoving) {
				ops.remove(i);
				startRemoving = false;
				i--;
			} else if (startRemoving) {
				ops.remove(i);
				i--;
			}
		}

		return removeFlattenedAnnot;
	}

	@Override
	public void undo() throws PDFException {
		// Nothing is flattened again when no annotation was collected.
		if (annotations != null && annotations.size() > 0) {

			PageResources pageResources = PageOps.getPageResources(page);
			// A new FlattenAnnotations is built on each undo from this list and the page's current
			// resources; setFlatten(true) makes it tag the content and put the Annots array back
			// on the content stream.
			FlattenAnnotations fa = new FlattenAnnotations(annotations, document, pageResources, page);
			fa.setFlatten(true);
			fa.perform();
		}
	}
}
