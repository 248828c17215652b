package com.solvalio.pdf.content.operators;

import com.solvalio.pdf.objects.PdfObject;

/**
 * The start of a marked-content sequence with a property list (BDC): the inline dictionary, or
 * the dictionary the resources' Properties entry names.
 */
public class MarkedContentWithProperties extends PdfMarkedContentBegin {

	private final PdfObject properties;

	public MarkedContentWithProperties(String tag, PdfObject properties) {
		super(tag);
		this.properties = properties;
	}

	public PdfObject getProperties() {
		return properties;
	}

	@Override
	public String toString() {
		return "/" + getTag() + " " + properties + " BDC"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
