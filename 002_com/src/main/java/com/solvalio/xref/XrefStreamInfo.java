package com.solvalio.xref;

import com.solvalio.pdf.objects.PdfResources;

/**
 * Offset and reference of a written xref stream.
 */
public class XrefStreamInfo {
	/**
	 * Position of the stream's "obj" header, with offsetBase already added.
	 */
	public long offset;
	public PdfResources reference;
	
	public XrefStreamInfo(long offset, PdfResources reference) {
		this.offset = offset;
		this.reference = reference;
	}
}
