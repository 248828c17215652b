package com.solvalio.image.color;

import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * Turns the samples of a four-band YCCK raster (an Adobe JPEG with transform 2) into CMYK: the
 * first three bands are converted from YCbCr to RGB and inverted to CMY, the K band is kept.
 */
public class CmykRasterConverter {
	private CmykRasterConverter() {
	}

	/**
	 * Returns a new raster with the CMYK samples; the source is left as it is.
	 */
	public static WritableRaster toCmyk(Raster r) {
		WritableRaster out = r.createCompatibleWritableRaster();
		out.setRect(-r.getMinX(), -r.getMinY(), r);
		convert(out);
		return out;
	}

	/**
	 * Converts the raster's samples in place. The raster must be writable and have four bands.
	 */
	public static void convert(Raster raster) {
		WritableRaster wr = (WritableRaster) raster;
		int width = wr.getWidth();
		int height = wr.getHeight();
		int minX = wr.getMinX();
		int minY = wr.getMinY();
		int[] pixels = new int[width * 4];
		for (int y = 0; y < height; y++) {
			wr.getPixels(minX, minY + y, width, 1, pixels);
			for (int p = 0; p < pixels.length; p += 4) {
				int yy = pixels[p];
				int cb = pixels[p + 1] - 128;
				int cr = pixels[p + 2] - 128;
				pixels[p] = 255 - clamp(yy + 1.402 * cr);
				pixels[p + 1] = 255 - clamp(yy - 0.344136 * cb - 0.714136 * cr);
				pixels[p + 2] = 255 - clamp(yy + 1.772 * cb);
			}
			wr.setPixels(minX, minY + y, width, 1, pixels);
		}
	}

	private static int clamp(double v) {
		if (v < 0) {
			return 0;
		}
		if (v > 255) {
			return 255;
		}
		return (int) v;
	}
}
