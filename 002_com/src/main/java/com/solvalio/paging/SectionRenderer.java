/*
 * Renders a whole document in two passes. Every section is laid out first, which adds its pages;
 * then each page frame is painted with a page number that runs across all sections. Deferred
 * columns and page references are drawn last, once every position is known.
 */
package com.solvalio.paging;

import com.solvalio.document.PdfDocument;
import com.solvalio.document.PdfPage;
import com.solvalio.layout.Section2;
import com.solvalio.layout.SectionContainer;
import com.solvalio.paging.text.TextLayoutException;
import com.solvalio.pdf.PDFException;

import java.util.ArrayList;
import java.util.List;

public class SectionRenderer {
	public static void renderSections(SectionContainer sectionContainer,
			PdfDocument document) throws PDFException, LayoutException {
		List<LineSection> lineSections = new ArrayList<LineSection>();

		for (Section2 section : sectionContainer.getSections()) {
			SectionLayouter sl = new SectionLayouter(section, document);

			try {
				lineSections.addAll(sl.layoutSection());
			} catch (TextLayoutException ex) {
				throw new LayoutException("Failed to render section", ex);
			}
		}

		LayoutBuffer layoutBuffer = new LayoutBuffer();
		int i = 1;
		for (LineSection lineSection : lineSections) {
			// creating new graphics context for each page...
			PdfPage pdfPage = lineSection.getPage();
			layoutBuffer.setPage(pdfPage);
			layoutBuffer.setSize(i++);
			lineSection.paint(pdfPage.createGraphics(), layoutBuffer);
		}
		
		layoutBuffer.flushColumns();
		layoutBuffer.flushDrawings();
	}
}
