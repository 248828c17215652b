/*
 * Decodes a JPEG 2000 image stream: the bytes the stream gives from decodeBytesUntil("JPXDecode")
 * are wrapped in a ByteBuffer and passed to JpxDecoder, whose BufferedImage becomes this image's
 * pixels.
 */
package com.solvalio.engine.images;

import com.solvalio.codec.ByteBufferStream;
import com.solvalio.codec.ImageFormatException;
import com.solvalio.codec.JpxDecoder;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.fonts.ParseContext;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.images.DecodedImage;
import com.solvalio.pdf.objects.PdfStream;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * An image compressed with JPXDecode (JPEG 2000). The colour space is the one of the JPEG 2000
 * data.
 */
public class JpxImage extends DecodedImage {

	public JpxImage(PdfStream stream, ResourceContext resourceContext, ParseContext parseContext) throws PDFException {
		super(stream, resourceContext, parseContext);
	}

	@Override
	protected BufferedImage decode() throws PDFException {
		try {
			return JpxDecoder.decode(new ByteBufferStream(ByteBuffer.wrap(stream.decodeBytesUntil("JPXDecode"))), null); //$NON-NLS-1$
		} catch (IOException | ImageFormatException e) {
			// Both I/O and format failures come out as one PDFException that keeps the cause, so
			// callers handle a single exception type.
			throw new PDFException("Error reading JPEG 2000 image", e); //$NON-NLS-1$
		}
	}
}
