package com.solvalio.core.format.text.date.pdf;

import com.solvalio.core.common.parse.Parser;
import com.solvalio.pdf.misc.PdfConverter;

import java.util.Date;

/**
 * PDF dates: a date held as a Date, or as the text of a PDF date string (D:YYYYMMDDHHmmSSOHH'mm).
 */
public class PdfDates {

	/**
	 * @return the date a value holds
	 * @throws Parser.ParseException when the value is neither a Date nor a PDF date string
	 */
	public static Date toDate(Object value) throws Parser.ParseException {
		if (value instanceof Date) {
			return (Date) value;
		}
		Date date = value == null ? null : PdfConverter.parsePdfDate(value.toString());
		if (date == null) {
			throw new Parser.ParseException("Not a PDF date: " + value); //$NON-NLS-1$
		}
		return date;
	}
}
