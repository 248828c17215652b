/*
 * Highlights each match of "of" that findText returns in test.pdf: every hit becomes a yellow
 * "Highlight" text markup built from that hit's quadrilateral and added to its page, and the
 * result is written to output.pdf.
 */
package galveVio;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.TextPosition;
import com.solvalio.pdf.annotations.TextMarkup;
import com.solvalio.pdfProcess.PDFDocument;
import com.solvalio.document.PdfPage;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.Vector;

/**
 * 
 * How to programatically highlight text in a PDF.
 * 
 */
public class galveVio_2 {

	public static void main(String[] args) throws PDFException {
		PDFDocument inDoc = new PDFDocument("test.pdf", null);
		for (int pageIx = 0; pageIx < inDoc.getPageCount(); pageIx++) {
			PdfPage page = inDoc.getPage(pageIx);
			Vector<TextPosition> searchResults = page.findText("of", false, false);
			if (searchResults.size() > 0) {
				for (int count = 0; count < searchResults.size(); count++) {
					TextPosition textPos = searchResults.get(count);
					
					// A fresh list per hit, so each match gets its own annotation with a single
					// quad.
					Vector<Point2D []> quadList = new Vector<Point2D[]>();
					quadList.add(textPos.getQuadrilateral());
					TextMarkup markup = inDoc.getAnnotationFactory().createTextMarkup("Test Markup", quadList, "Highlight");
					markup.setColor(Color.yellow);
					
					try {
						// A failed add is printed and the loop moves on, so one bad annotation
						// does not stop the rest.
						page.addAnnotation(markup);
					} catch (PDFException e) {
						e.printStackTrace();
					}

				}

			}

		}
		
		try {
			// Saved once after all pages; a save failure is only printed.
			inDoc.saveDocument("output.pdf");
		} catch (IOException  | PDFException e) {
			e.printStackTrace();
		}

	}
}
