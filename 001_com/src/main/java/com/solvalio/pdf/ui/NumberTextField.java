/*
 * Keeps the field to digits with a document filter that strips every non-digit from typed or
 * pasted text before it reaches the document.
 */
package com.solvalio.pdf.ui;

import javax.swing.JFormattedTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A text field for a whole number: what is typed or pasted keeps only its digits.
 */
public class NumberTextField extends JFormattedTextField {

	public NumberTextField() {
		((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
			@Override
			public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
				super.insertString(fb, offset, digits(text), attr);
			}

			@Override
			public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
				super.replace(fb, offset, length, digits(text), attrs);
			}
		});
	}

	/**
	 * Character.isDigit also accepts non-ASCII decimal digits. "a1b2" becomes "12", text with no
	 * digit becomes empty, and a replace then only removes the selected range. Null stays null.
	 */
	private static String digits(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			if (Character.isDigit(text.charAt(i))) {
				sb.append(text.charAt(i));
			}
		}
		return sb.toString();
	}
}
