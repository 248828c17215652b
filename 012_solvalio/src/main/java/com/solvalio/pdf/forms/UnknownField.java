package com.solvalio.pdf.forms;

import com.solvalio.document.Destinations;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.fonts.ParseContext;
import com.solvalio.pdf.objects.PdfDictionary;

/**
 * A field of an unrecognized type. It is kept in the form, but holds no value: reading, writing,
 * binding and value updates do nothing.
 */
public class UnknownField extends ValuelessField {

	private static final String UNKNOWN_TYPE = "Unknown"; //$NON-NLS-1$

	public UnknownField(AcroForm form, FormField2 parent, PdfDictionary dictionary, ParseContext decodeParams, int objnum, int gennum, Destinations dests) throws PDFException {
		super(form, parent, dictionary, decodeParams, objnum, gennum, dests);
	}

	@Override
	public String getFieldType() {
		return UNKNOWN_TYPE;
	}

	@Override
	protected boolean isInteractive() {
		return true;
	}

	@Override
	protected void bindKid(FormField2 parent, PdfDictionary field) {
	}
}
