/*
 * Holds a PDF boolean. writeTo emits the keyword true or false, and sameValue matches only another
 * PdfBoolean holding the same value.
 */
package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.security.StreamCipher;
import com.solvalio.pdf.util.PdfWriter;

import java.io.IOException;

/**
 * Represents a boolean value in the PDF file
 * 
 */
public class PdfBoolean extends PdfObject {
	private boolean boolValue;
	
	public PdfBoolean(boolean boolValue) {
		this.boolValue = boolValue;
	}
	
	public boolean booleanValue() {
		return boolValue;
	}

	@Override
	public String toString() {
		return new Boolean(boolValue).toString();
	}

	public void writeTo(PdfWriter writer, StreamCipher cipher, int start, int end) throws IOException, PDFException {
		if (boolValue) {
			writer.writeString( "true");
		} else {
			writer.writeString( "false");
		}
	}

	@Override
	public boolean sameValue(PdfObject o2) {
		// A reference is not resolved here, so comparing against an indirect boolean gives false
		// unless the caller resolves it first.
		if (o2 instanceof PdfBoolean) {
			return boolValue == ((PdfBoolean) o2).boolValue;
		} else {
			return false;
		}
	}
}
