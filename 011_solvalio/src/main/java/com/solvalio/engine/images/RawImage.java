package com.solvalio.engine.images;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.fonts.ParseContext;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.images.DecodedImage;
import com.solvalio.pdf.objects.PdfStream;

/**
 * An image of plain samples (after Flate, LZW, RunLength and the like), mapped through Decode and
 * its colour space; a colour-key Mask and an SMask give it its alpha.
 */
public class RawImage extends DecodedImage {

	public RawImage(PdfStream stream, ResourceContext resourceContext, ParseContext parseContext) throws PDFException {
		super(stream, resourceContext, parseContext);
	}
}
