package com.solvalio.pdf.codec;

/**
 * How scanned images are stored in a document: the PDF filter they are compressed with (1 JPEG at
 * a quality, 3 JBIG2 for black and white, 4 Flate) and its parameters.
 */
public class ImageEncoder {

	public static final int JPEG = 1;
	public static final int JBIG2 = 3;
	public static final int FLATE = 4;

	private final int compression;
	private final float quality;

	public ImageEncoder(int compression) {
		this(compression, 1f);
	}

	/**
	 * @param quality the JPEG quality, 0 to 1
	 */
	public ImageEncoder(int compression, float quality) {
		this.compression = compression;
		this.quality = quality;
	}

	/**
	 * @return the name of the PDF filter: DCTDecode, JBIG2Decode or FlateDecode.
	 */
	public String getFilter() {
		if (compression == JPEG) {
			return "DCTDecode"; //$NON-NLS-1$
		} else if (compression == JBIG2) {
			return "JBIG2Decode"; //$NON-NLS-1$
		}
		return "FlateDecode"; //$NON-NLS-1$
	}

	/**
	 * @return the quality for JPEG; null for the exact filters, which take none.
	 */
	public Object getParams() {
		return compression == JPEG ? Float.valueOf(quality) : null;
	}
}
