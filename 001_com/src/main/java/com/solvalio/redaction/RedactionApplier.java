package com.solvalio.redaction;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.PdfPage;
import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.components.NotesSelection;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.MarkupAnnotation;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.xref.CrossRefTable;
import com.solvalio.viewer.StudioViewer;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Applies the redaction marks (Redact annotations) of a document: the text under a mark is taken
 * out of the page's content (ContentRedaction), the marked area is filled, black or in the mark's
 * interior color, and the mark is removed.
 */
public class RedactionApplier {

	private RedactionApplier() {
	}

	/**
	 * @param progress shows the progress over all pages; null applies the marks of the page shown
	 *            only
	 */
	public static void apply(StudioViewer studioViewer, ProgressDialog progress) throws PDFException {
		Viewer viewer = (Viewer) studioViewer;
		PdfDocumentReader doc = viewer.getDocument();
		if (doc == null) {
			return;
		}
		if (progress == null) {
			int pageIndex = viewer.getCurrentPageIndex();
			if (pageIndex >= 0 && applyToPage(doc, pageIndex)) {
				viewer.refresh();
				dropEdits(viewer);
			}
			return;
		}
		progress.setVisible(true);
		boolean changed = false;
		int count = doc.getPageCount();
		for (int i = 0; i < count && progress.isRunning(); i++) {
			progress.setProgress((i + 1) * 100 / count);
			changed |= applyToPage(doc, i);
		}
		if (changed) {
			viewer.refresh();
			dropEdits(viewer);
		}
	}

	/**
	 * The applied marks are gone from the document, so the edits that put them on a page can no
	 * longer be undone: the history is dropped, as the editor bean's apply does.
	 */
	private static void dropEdits(Viewer viewer) {
		if (viewer instanceof NotesViewer) {
			((NotesViewer) viewer).getUndoManager().clearUndoList();
			// a focused mark went too: the keys go back to the viewer once its pages have let the marks go
			SwingUtilities.invokeLater(((NotesSelection) ((NotesViewer) viewer).getSelection())::focusSelection);
		}
	}

	/**
	 * @return true if the page had redaction marks
	 */
	public static boolean applyToPage(PdfDocumentReader doc, int pageIndex) throws PDFException {
		PdfPage page = doc.getPage(pageIndex);
		Vector annots = page.getAnnotations();
		Vector<Annotation> marks = new Vector<Annotation>();
		for (int i = 0; annots != null && i < annots.size(); i++) {
			Annotation annot = (Annotation) annots.get(i);
			if ("Redact".equals(annot.getSubtype())) { //$NON-NLS-1$
				marks.add(annot);
			}
		}
		if (marks.isEmpty()) {
			return false;
		}
		List<Rectangle2D> areas = new ArrayList<Rectangle2D>();
		List<Color> fills = new ArrayList<Color>();
		for (Annotation mark : marks) {
			Rectangle2D r = mark.getRect();
			if (r != null) {
				areas.add(r);
				// the mark's interior color fills the area, black without one
				fills.add(mark instanceof MarkupAnnotation ? ((MarkupAnnotation) mark).getInteriorColor() : null);
			}
		}
		ContentRedaction.apply(page, areas, fills);
		for (Annotation mark : marks) {
			page.removeAnnotation(mark);
			// the applied mark, its pop-up and the appearances it holds leave the document's objects
			// too, so the saved file keeps nothing of it
			PdfDictionary dict = mark.getDictionary();
			Vector<Object> objects = new Vector<Object>(Arrays.asList(dict.getParent(), dict.getRaw("Popup"), dict.getRaw("RO"))); //$NON-NLS-1$ //$NON-NLS-2$
			if (dict.get("AP") instanceof PdfDictionary) { //$NON-NLS-1$
				objects.addAll(Collections.list(((PdfDictionary) dict.get("AP")).elements())); //$NON-NLS-1$
			}
			for (Object obj : objects) {
				if (obj instanceof PdfReference && ((PdfReference) obj).getXRef() instanceof CrossRefTable) {
					((CrossRefTable) ((PdfReference) obj).getXRef()).removeObject((PdfReference) obj);
				}
			}
		}
		doc.setModified(true);
		return true;
	}
}
