package com.solvalio.engine.images;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.fonts.ParseContext;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.images.DecodedImage;
import com.solvalio.pdf.objects.PdfStream;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * A bitonal image compressed with JBIG2Decode. Data that refers to JBIG2Globals needs a reader
 * that finds them itself.
 */
public class Jbig2Image extends DecodedImage {

	public Jbig2Image(PdfStream stream, ResourceContext resourceContext, ParseContext parseContext) throws PDFException {
		super(stream, resourceContext, parseContext);
	}

	/**
	 * Reads the data before the filter with the JBIG2 ImageIO reader installed.
	 */
	@Override
	protected BufferedImage decode() throws PDFException {
		Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("jbig2"); //$NON-NLS-1$
		if (!readers.hasNext()) {
			throw new PDFException("No JBIG2 reader installed"); //$NON-NLS-1$
		}
		ImageReader reader = readers.next();
		try (ImageInputStream input = ImageIO.createImageInputStream(new ByteArrayInputStream(stream.decodeBytesUntil("JBIG2Decode")))) { //$NON-NLS-1$
			reader.setInput(input);
			return reader.read(0);
		} catch (IOException e) {
			throw new PDFException("Error reading JBIG2 image", e); //$NON-NLS-1$
		} finally {
			reader.dispose();
		}
	}

	@Override
	public int getBitsPerComponent() {
		return 1;
	}
}
