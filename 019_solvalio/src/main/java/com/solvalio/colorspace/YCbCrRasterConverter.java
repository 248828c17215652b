/*
 * Converts each pixel from YCbCr with JPEG-style coefficients, storing 255 minus each RGB result
 * clamped to 0..255 and copying the fourth band unchanged. A writable input is changed in place
 * and returned; otherwise a compatible writable raster is filled.
 */
package com.solvalio.colorspace;

import java.awt.image.Raster;
import java.awt.image.WritableRaster;

public class YCbCrRasterConverter {
	public static WritableRaster convertYCbCrRaster(Raster raster) {
		int[] values = new int[4], dstValues = new int[4];
		int R, G, B;
		WritableRaster dstRaster;
		if (raster instanceof WritableRaster) {
			dstRaster = (WritableRaster) raster;
		} else {
			dstRaster = raster.createCompatibleWritableRaster();
		}
		int w = raster.getWidth();
		int h = raster.getHeight();
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				raster.getPixel(x, y, values);
				// Y 128 with Cb and Cr at 128 gives 255 - 128 = 127 in every channel.
				R = (int) (255d - (values[0] + 1.402d * (values[2] - 128d)));
				dstValues[0] = R < 0 ? 0 : R > 255 ? 255 : R;
				G = (int) (255d - (values[0] - 0.34414d * (values[1] - 128d) - 0.71414d * (values[2] - 128d)));
				dstValues[1] = G < 0 ? 0 : G > 255 ? 255 : G;
				B = (int) (255d - (values[0] + 1.772d * (values[1] - 128d)));
				dstValues[2] = B < 0 ? 0 : B > 255 ? 255 : B;
				dstValues[3] = values[3];
				dstRaster.setPixel(x, y, dstValues);
			}
		}
		return dstRaster;
	}
}
