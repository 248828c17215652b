package com.solvalio.pdf.common;

import com.solvalio.jp2.Jp2ImageWriter;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes page images as JPEG 2000 (JP2) files with the tree's own codec. The codec codes
 * losslessly, so the quality asked for gives the lossless file; the JP2 writer has no resolution
 * box, so the resolution is not recorded.
 */
public final class Jpeg2000Writer {

	private Jpeg2000Writer() {
	}

	public static void write(OutputStream os, BufferedImage image, int dpiX, int dpiY, float quality)
			throws IOException {
		os.write(Jp2ImageWriter.write(image, null));
	}
}
