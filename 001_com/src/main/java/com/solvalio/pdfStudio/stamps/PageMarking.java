package com.solvalio.pdfStudio.stamps;

import com.solvalio.document.OcrDocument;
import com.solvalio.document.PdfDocumentReader;

import java.awt.Graphics2D;
import java.util.Hashtable;

/**
 * Draws a sensitivity label's marking on every page, each in a content stream of its own.
 */
final class PageMarking {

	/**
	 * Draws the marking of one page.
	 */
	interface PageDrawer {
		void draw(Graphics2D g, OcrDocument page, Hashtable<String, Object> pageParams) throws Exception;
	}

	private PageMarking() {
	}

	/**
	 * params holds the values the texts may use; a copy of it gets the page number and count.
	 * "ADBE_MIP_Type" in params names the kind of marking, else kind does.
	 */
	static void drawOnEveryPage(PdfDocumentReader reader, Hashtable<String, Object> params, String kind, PageDrawer drawer) throws Exception {
		Hashtable<String, Object> pageParams = params != null ? new Hashtable<String, Object>(params) : new Hashtable<String, Object>();
		Object type = pageParams.get("ADBE_MIP_Type"); //$NON-NLS-1$
		int count = reader.getPageCount();
		pageParams.put("PageCount", count); //$NON-NLS-1$
		for (int i = 0; i < count; i++) {
			OcrDocument page = reader.getPage(i);
			pageParams.put("PageNumber", i + 1); //$NON-NLS-1$
			Graphics2D g = page.createLabelMarkingGraphics(type != null ? type.toString() : kind);
			try {
				drawer.draw(g, page, pageParams);
			} finally {
				g.dispose();
			}
		}
	}
}
