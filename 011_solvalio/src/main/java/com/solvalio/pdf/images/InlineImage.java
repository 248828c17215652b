package com.solvalio.pdf.images;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.fonts.ParseContext;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.objects.PdfStream;

/**
 * A stencil image mask: one bit per pixel, the painted pixels opaque black and the others
 * transparent, to be painted in the current fill colour.
 */
public class InlineImage extends DecodedImage {

	public InlineImage(PdfStream stream, ResourceContext resourceContext, ParseContext parseContext) throws PDFException {
		super(stream, resourceContext, parseContext);
	}

	@Override
	public int getNumComponents() {
		return 1;
	}
}
