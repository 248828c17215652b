package com.solvalio.pdf.common;

import com.solvalio.pdf.dom.IPDFDocument;

import java.text.ParseException;
import java.util.List;
import java.util.Vector;

import javax.swing.JFormattedTextField;

/**
 * Formats the value of a page range field, a list of {@link PageRange}, as text joined by commas,
 * and parses typed text back. With a document, a range outside its pages is refused.
 */
public class PageRangeFormatter extends JFormattedTextField.AbstractFormatter {
	private final IPDFDocument document;

	public PageRangeFormatter(IPDFDocument document) {
		this.document = document;
	}

	@Override
	public Object stringToValue(String text) throws ParseException {
		try {
			Vector<PageRange> ranges = PageRange.parse(text);
			if (document != null) {
				for (PageRange r : ranges) {
					if (r.getStart() < 1 || r.getStart() > document.getPageCount() || r.getEnd() > document.getPageCount()) {
						throw new ParseException("Page range out of bounds: " + r, 0); //$NON-NLS-1$
					}
				}
			}
			return ranges;
		} catch (NumberFormatException ex) {
			throw new ParseException(ex.getMessage(), 0);
		}
	}

	@Override
	public String valueToString(Object value) throws ParseException {
		if (value == null) {
			return ""; //$NON-NLS-1$
		}
		StringBuilder text = new StringBuilder();
		for (Object r : (List<?>) value) {
			if (text.length() > 0) {
				text.append(","); //$NON-NLS-1$
			}
			text.append(r);
		}
		return text.toString();
	}
}
