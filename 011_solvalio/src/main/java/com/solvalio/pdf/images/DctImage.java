package com.solvalio.pdf.images;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.fonts.ParseContext;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.objects.PdfStream;

/**
 * An image compressed with DCTDecode (JPEG). Gray and RGB data are read by ImageIO, CMYK data is
 * converted with the image's colour space.
 */
public class DctImage extends DecodedImage {

	public DctImage(PdfStream stream, ResourceContext resourceContext, ParseContext parseContext) throws PDFException {
		super(stream, resourceContext, parseContext);
	}
}
