package com.solvalio.pdf.jpeg;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.jpeg.decoder.JpegDecodeException;
import com.solvalio.render.image.PdfImage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * JPEG data read to an image by the JPEG decoder images in documents are read with.
 */
public class JpegStreamSource {

	/**
	 * Reads the stream to its end and decodes it. The stream is left open.
	 */
	public static BufferedImage read(InputStream in) throws IOException, JpegDecodeException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			data.write(buf, 0, n);
		}
		try {
			BufferedImage image = PdfImage.decodeJpeg(data.toByteArray(), null, null);
			if (image != null) {
				return image;
			}
		} catch (PDFException e) {
			throw new JpegDecodeException("Unable to decode JPEG image.", e); //$NON-NLS-1$
		}
		throw new JpegDecodeException("No JPEG reader for this image.", null); //$NON-NLS-1$
	}
}
