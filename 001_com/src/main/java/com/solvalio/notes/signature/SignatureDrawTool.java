package com.solvalio.notes.signature;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.logging.Logger;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.forms.AcroForm;
import com.solvalio.pdf.forms.SignatureField;
import com.solvalio.pdf.ui.MarqueeTool;
import com.solvalio.pdf.ui.PageComponent;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.shared.outline.tree.BookmarkTree;

import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;

import javax.swing.SwingUtilities;

/**
 * Sign by drawing: the user drags the signature's rectangle over a page; a signature field is
 * made there and signed (or certified) through the sign handler, or by the viewer when there is
 * none. The tool ends after one rectangle, or with Escape.
 */
public class SignatureDrawTool extends MarqueeTool {
	// a smaller drag is taken for a click
	private static final int MIN_DRAG = 3;

	private final boolean certify;
	private BookmarkTree signHandler;

	public SignatureDrawTool(boolean certify) {
		this.certify = certify;
	}

	public void setSignHandler(BookmarkTree signHandler) {
		this.signHandler = signHandler;
	}

	@Override
	protected void released(Rectangle r, Point from) {
		if (r == null || r.width < MIN_DRAG || r.height < MIN_DRAG || !(viewer instanceof NotesViewer)) {
			return;
		}
		NotesViewer notesViewer = (NotesViewer) viewer;
		int pageIndex = notesViewer.pageIndexAt(from.x, from.y);
		PageComponent component = pageIndex < 0 ? null : notesViewer.getPageView(pageIndex + 1);
		PdfDocumentReader doc = notesViewer.getDocument();
		if (!(component instanceof PageView) || doc == null) {
			return;
		}
		deactivate();
		PageView under = (PageView) component;
		try {
			Rectangle onPage = SwingUtilities.convertRectangle(pageView, r, under);
			AffineTransform toPage = under.getPageTransform().createInverse();
			Rectangle2D area = toPage.createTransformedShape(onPage).getBounds2D();
			// a new field's bounds are in the page's own space, as its Rect holds them
			Rectangle2D bounds = area;
			String name = "Signature1"; //$NON-NLS-1$
			if (doc.getForm() instanceof AcroForm) {
				name = ((AcroForm) doc.getForm()).uniqueFieldName(name);
			}
			SignatureField field = doc.addSignatureField(pageIndex, name, bounds);
			notesViewer.repaintPage(pageIndex);
			if (signHandler != null) {
				signHandler.sign((Frame) SwingUtilities.getAncestorOfClass(Frame.class, notesViewer), notesViewer, field, certify, true);
			} else {
				notesViewer.signField(field);
			}
		} catch (NoninvertibleTransformException | PDFException e) {
			Logger.log(e);
		}
	}
}
