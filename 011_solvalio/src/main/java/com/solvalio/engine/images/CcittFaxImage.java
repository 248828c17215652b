package com.solvalio.engine.images;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.fonts.ParseContext;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.images.DecodedImage;
import com.solvalio.pdf.objects.PdfStream;

/**
 * A bitonal image compressed with CCITTFaxDecode; the stream's CCITT decoder gives one bit per
 * pixel, read as gray samples.
 */
public class CcittFaxImage extends DecodedImage {

	public CcittFaxImage(PdfStream stream, ResourceContext resourceContext, ParseContext parseContext) throws PDFException {
		super(stream, resourceContext, parseContext);
	}

	@Override
	public int getBitsPerComponent() {
		return 1;
	}
}
