/*
 * Stand-in for the spreadsheet reader and layout of the Excel converter, which the tree does not
 * hold and no registry serves. No workbook can be read: parsing fails with the reader's own
 * DocumentParseException, which the converter reports as a failed conversion.
 */
package com.solvalio.spreadsheet.parser;

import com.solvalio.DocumentParseException;
import com.solvalio.ooxml.core.OoxmlPackage;
import com.solvalio.ooxml.model.OoxmlModelFactory;
import com.solvalio.spreadsheet.SpreadsheetModel;
import com.solvalio.spreadsheet.model.ModelFactory;

public class SpreadsheetParser {

	public SpreadsheetParser(ModelFactory modelFactory, OoxmlModelFactory ooxmlFactory) {
	}

	/**
	 * Always fails: there is no spreadsheet reader.
	 */
	public SpreadsheetModel parse(OoxmlPackage pkg, Object options) throws DocumentParseException {
		throw new DocumentParseException("Excel conversion is not available: no spreadsheet reader is installed"); //$NON-NLS-1$
	}
}
