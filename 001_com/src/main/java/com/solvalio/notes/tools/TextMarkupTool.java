package com.solvalio.notes.tools;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.logging.Logger;
import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.defaults.StoredStyle;
import com.solvalio.notes.edits.AddAnnotationsEdit;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.TextPosition;
import com.solvalio.pdf.annotations.TextMarkup;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.viewer.toolbar.Viewer;
import com.solvalio.pdf.ui.TextTool;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.Vector;

/**
 * The notes viewer's text tool: it selects text like the text tool and keeps the kind of text
 * markup (Highlight, Underline, StrikeOut, Squiggly, StrikeOutTextEdit, Caret) the viewer's
 * markup buttons chose; null while the tool only selects text. With a kind chosen, the words
 * selected by a drag get that markup over their quadrilaterals when the mouse is released.
 */
public class TextMarkupTool extends TextTool {

	private String markupType;

	public TextMarkupTool(Viewer viewer) {
		super(viewer);
	}

	public void setMarkupType(String markupType) {
		this.markupType = markupType;
	}

	public String getMarkupType() {
		return markupType;
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		super.mouseReleased(e);
		if (markupType == null || markupType.equals("Caret") || selected.isEmpty() || !(viewer instanceof NotesViewer)) {
			return;
		}
		Vector<Point2D[]> quads = new Vector<Point2D[]>();
		for (TextPosition word : selected) {
			quads.addAll(word.getPDFQuadrilaterals());
		}
		String subtype = markupType.startsWith("StrikeOut") ? "StrikeOut" : markupType;
		TextMarkup markup = new TextMarkup(null, quads, subtype, (ResourceContext) ((PdfDocumentReader) viewer.getDocument()).getContentSource());
		markup.setColor(subtype.equals("Highlight") ? Color.yellow : subtype.equals("StrikeOut") ? Color.red : Color.blue);
		new StoredStyle(markupType).applyTo(markup);
		try {
			markup.rebuildAppearance();
			((NotesViewer) viewer).getUndoManager().addEdit(new AddAnnotationsEdit(new Vector<Object>(Collections.singleton(markup)), (NotesViewer) viewer, pageIndex, false));
		} catch (PDFException ex) {
			Logger.log(ex);
			MessageDialog.showErrorWithException(viewer, ex.getClass().getSimpleName(), ex.getMessage(), ex);
		}
		clearSelection();
		viewer.repaintPage(pageIndex);
	}
}
