package com.solvalio.pdfStudio.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;

/**
 * Lets a text field hold only a number (digits and at most one decimal point) of at most the
 * given length and not above the greatest value; an empty field is allowed while typing.
 */
public class NumberDocumentFilter extends DocumentFilter {

	private final JTextComponent field;
	private final double minimum;
	private final double maximum;
	private final int maxLength;

	public NumberDocumentFilter(JTextComponent field, double minimum, double maximum, int maxLength) {
		this.field = field;
		this.minimum = minimum;
		this.maximum = maximum;
		this.maxLength = maxLength;
	}

	public double getMinimum() {
		return minimum;
	}

	@Override
	public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
		replace(fb, offset, 0, text, attr);
	}

	@Override
	public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
		replace(fb, offset, length, "", null); //$NON-NLS-1$
	}

	@Override
	public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
		String old = fb.getDocument().getText(0, fb.getDocument().getLength());
		String result = old.substring(0, offset) + (text == null ? "" : text) + old.substring(offset + length); //$NON-NLS-1$
		if (accepts(result)) {
			fb.replace(offset, length, text, attrs);
		} else {
			field.getToolkit().beep();
		}
	}

	private boolean accepts(String s) {
		if (s.length() == 0) {
			return true;
		}
		if (s.length() > maxLength || !s.matches("\\d*\\.?\\d*") || s.equals(".")) { //$NON-NLS-1$ //$NON-NLS-2$
			return s.equals("."); //$NON-NLS-1$
		}
		return Double.parseDouble(s) <= maximum;
	}
}
