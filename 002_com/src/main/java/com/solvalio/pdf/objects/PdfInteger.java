/*
 * Holds a PDF integer, also passed to the PdfNumber base. intValue, doubleValue, writeTo and
 * toString all read the int field, so 42 is written as the digits 42, with no cipher applied.
 */
package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.security.StreamCipher;
import com.solvalio.pdf.util.PdfWriter;

import java.io.IOException;

/**
 * Represents a numeric value in the PDF file
 * 
 */
public class PdfInteger extends PdfNumber {
	private int intValue;

	public PdfInteger(int intValue) {
		super(intValue);
		this.intValue = intValue;
	}

	public int getIntValue() {
		return intValue;
	}

	/**
	 * @see com.solvalio.pdf.objects.PdfObject#intValue()
	 */
	@Override
	public int intValue() {
		return intValue;
	}

	/**
	 * @see com.solvalio.pdf.objects.PdfObject#doubleValue()
	 */
	@Override
	public double doubleValue() {
		return intValue;
	}

	public void writeTo(PdfWriter writer, StreamCipher cipher, int start, int end) throws IOException {
		writer.writeString(Integer.toString(intValue));
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return Integer.toString(intValue);
	}

	/**
	 * Only another PdfInteger matches: any other object, even one whose intValue is also 5,
	 * compared with PdfInteger 5 gives false.
	 */
	public boolean sameValue(PdfObject o2) {
		if (o2 instanceof PdfInteger) {
			return intValue == ((PdfInteger) o2).intValue;
		} else {
			return false;
		}
	}
}
