package com.solvalio.pdf.objects;

/**
 * An indirect reference to a stream object (a content stream, form or image) in a document's
 * object table. It resolves, compares and writes as any other reference.
 */
public class PdfContentStream extends PdfReference {

	public PdfContentStream(ObjectTable xref, int objectNumber, int generationNumber) {
		super(xref, objectNumber, generationNumber);
	}

	/**
	 * The object table the reference belongs to.
	 */
	public ObjectTable getOwner() {
		return getXRef();
	}
}
