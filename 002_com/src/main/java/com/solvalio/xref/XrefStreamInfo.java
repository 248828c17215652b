package com.solvalio.xref;

import com.solvalio.pdf.objects.PdfReference;

/**
 * Offset and reference of a written xref stream.
 */
public class XrefStreamInfo {
	/**
	 * Position of the stream's "obj" header, with offsetBase already added.
	 */
	public long offset;
	public PdfReference reference;
	
	public XrefStreamInfo(long offset, PdfReference reference) {
		this.offset = offset;
		this.reference = reference;
	}
}
