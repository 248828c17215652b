package com.solvalio.pdf;

/**
 * Options for writing pages as TIFF images: the resolution, the compression and whether the
 * image is written in shades of gray.
 */
public class TIFFOptions {
	/**
	 * The compression value that writes the image data uncompressed.
	 */
	public static final String TIFF_NO_COMPRESSION = "None"; //$NON-NLS-1$

	private int dpi;
	/**
	 * One of the TIFF compression names: "CCITT RLE", "CCITT T.4" and "CCITT T.6" (black and
	 * white), "PackBits", "LZW", "ZLib", "Deflate", "JPEG", or TIFF_NO_COMPRESSION.
	 */
	private String compression;
	private boolean grayscale;

	public TIFFOptions(int dpi, String compression) {
		this.dpi = dpi;
		this.compression = compression;
	}

	public int getDPI() {
		return dpi;
	}

	public String getCompression() {
		return compression;
	}

	public boolean isGrayscale() {
		return grayscale;
	}

	public void setGrayscale(boolean grayscale) {
		this.grayscale = grayscale;
	}
}
