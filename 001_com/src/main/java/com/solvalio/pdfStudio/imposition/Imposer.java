package com.solvalio.pdfStudio.imposition;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.PdfPage;
import com.solvalio.pdf.PDFException;

/**
 * Puts the pages of a document on sheets, columns across and rows down, in reading order. Each
 * page is scaled to fit its cell, keeping its proportions, and centred in it.
 */
public class Imposer {
	private final int columns;
	private final int rows;
	private final double sheetWidth;
	private final double sheetHeight;

	public Imposer(int columns, int rows, double sheetWidth, double sheetHeight) {
		this.columns = Math.max(1, columns);
		this.rows = Math.max(1, rows);
		this.sheetWidth = sheetWidth;
		this.sheetHeight = sheetHeight;
	}

	/**
	 * @return a new document of the sheets; the source document is not changed
	 */
	public PdfDocumentReader impose(PdfDocumentReader source) throws PDFException {
		PdfDocumentReader result = new PdfDocumentReader();
		int perSheet = columns * rows;
		double cellWidth = sheetWidth / columns;
		double cellHeight = sheetHeight / rows;
		PdfPage sheet = null;
		for (int i = 0; i < source.getPageCount(); i++) {
			if (i % perSheet == 0) {
				sheet = result.addBlankPage(sheetWidth, sheetHeight);
			}
			PdfPage page = source.getPage(i);
			int cell = i % perSheet;
			double scale = Math.min(cellWidth / page.getCropWidth(), cellHeight / page.getCropHeight());
			// offsets from the sheet's top left corner, as drawPageContents takes them
			double x = (cell % columns) * cellWidth + (cellWidth - page.getCropWidth() * scale) / 2;
			double y = (cell / columns) * cellHeight + (cellHeight - page.getCropHeight() * scale) / 2;
			sheet.drawPageContents(page, x, y, scale, scale);
		}
		return result;
	}
}
