package com.solvalio.pdf.objects;

import com.solvalio.pdf.security.StreamCipher;
import com.solvalio.pdf.util.PdfWriter;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class PdfNumber extends PdfObject {
	private double value;
	/**
	 * Locale.US keeps '.' as the separator. Output has up to eight fraction digits and never an
	 * exponent: 3 writes 3, and 1/3 writes 0.33333333.
	 */
	private static final DecimalFormat FORMATTER = new DecimalFormat("0.########", new DecimalFormatSymbols(Locale.US)); //$NON-NLS-1$
	
	/**
	 * Create a new PDF Real object with the given double value.
	 */
	public PdfNumber(double value) {
		this.value = value;
	}

	public double getValue() {
		return value;
	}

	@Override
	public int intValue() {
		// Truncates toward zero, so -2.7 gives -2.
		return (int) value;
	}

	public long longValue() {
		return (long) value;
	}

	@Override
	public double doubleValue() {
		return value;
	}

	@Override
	public String toString() {
		return Double.toString(value);
	}

	@Override
	public void writeTo(PdfWriter writer, StreamCipher cipher, int objNum, int genNum) throws IOException {
		writer.writeString(FORMATTER.format(value));
	}

	@Override
	public boolean sameValue(PdfObject other) {
		if (other instanceof PdfNumber){
			// Exact comparison: NaN never matches, and 0.0 matches -0.0.
			return (value == ((PdfNumber)other).value);
		}
		else{
			return false;
		}
	}
}
