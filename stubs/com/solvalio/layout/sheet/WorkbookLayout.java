/*
 * Stand-in for the spreadsheet reader and layout of the Excel converter, which the tree does not
 * hold and no registry serves. No workbook can be read: parsing fails with the reader's own
 * DocumentParseException, which the converter reports as a failed conversion.
 */
package com.solvalio.layout.sheet;

import com.solvalio.document.PdfDocument;
import com.solvalio.metadata.DocumentProperties;
import com.solvalio.spreadsheet.SpreadsheetModel;

import java.util.Collections;
import java.util.List;

public class WorkbookLayout {

	public WorkbookLayout(SpreadsheetModel model) {
	}

	/**
	 * No sheets: no workbook is ever read.
	 */
	public List<SheetLayout> getSheets() {
		return Collections.emptyList();
	}

	public DocumentProperties getDocumentProperties() {
		return null;
	}

	/**
	 * Adds no pages.
	 */
	public void renderTo(PdfDocument document, Object options, List<String> sheetNames) {
	}
}
