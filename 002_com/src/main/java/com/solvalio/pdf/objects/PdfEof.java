package com.solvalio.pdf.objects;

import com.solvalio.pdf.util.PdfWriter;
import com.solvalio.pdf.security.StreamCipher;

import java.io.IOException;

/**
 * What the object readers return at the end of the data, in place of an object. marker is true
 * when the end is a "%%EOF" comment rather than the end of the bytes.
 */
public class PdfEof extends PdfObject {
	private boolean marker;

	public PdfEof(boolean marker) {
		this.marker = marker;
	}

	public void writeTo(PdfWriter writer, StreamCipher cipher, int objectNumber, int generation) throws IOException {
		throw new IOException("End of data can not be written.");
	}

	@Override
	public boolean sameValue(PdfObject o2) {
		return o2 instanceof PdfEof && ((PdfEof) o2).marker == marker;
	}

	@Override
	public String toString() {
		return marker ? "%%EOF" : "EOF";
	}
}
