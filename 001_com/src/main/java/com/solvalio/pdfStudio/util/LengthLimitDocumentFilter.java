package com.solvalio.pdfStudio.util;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Keeps a text field's document at most a given number of characters long; text that would make it
 * longer is refused with a beep.
 */
public class LengthLimitDocumentFilter extends DocumentFilter {
	private final int maxLength;

	public LengthLimitDocumentFilter(int maxLength) {
		this.maxLength = maxLength;
	}

	@Override
	public void insertString(DocumentFilter.FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
		if (string == null || fb.getDocument().getLength() + string.length() <= maxLength) {
			super.insertString(fb, offset, string, attr);
		} else {
			Toolkit.getDefaultToolkit().beep();
		}
	}

	@Override
	public void replace(DocumentFilter.FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
		int added = text != null ? text.length() : 0;
		if (fb.getDocument().getLength() - length + added <= maxLength) {
			super.replace(fb, offset, length, text, attrs);
		} else {
			Toolkit.getDefaultToolkit().beep();
		}
	}
}
