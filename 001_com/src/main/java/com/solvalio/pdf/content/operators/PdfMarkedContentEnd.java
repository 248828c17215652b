package com.solvalio.pdf.content.operators;

/**
 * The end of a marked-content sequence of a content stream (EMC).
 */
public class PdfMarkedContentEnd {

	@Override
	public String toString() {
		return "EMC"; //$NON-NLS-1$
	}
}
