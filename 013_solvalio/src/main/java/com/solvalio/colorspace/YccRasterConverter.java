/*
 * Makes one static pass over a four-band raster, rewriting the first three bands with clamped,
 * inverted values computed from luma and two chroma bands.
 */
package com.solvalio.colorspace;

import java.awt.image.Raster;
import java.awt.image.WritableRaster;

public class YccRasterConverter {

    // Converts YCC samples to inverted RGB, passing the fourth band through unchanged.
    public static WritableRaster convert(Raster toConvert) {
        int[] arRGB = new int[4];
        int[] pixels = new int[4];
        WritableRaster r;
        // A writable input is modified in place and returned. Each pixel is read before it is
        // written, so the in-place updates do not disturb later reads.
        if (toConvert instanceof WritableRaster)
            r = (WritableRaster) toConvert;
        else
            r = toConvert.createCompatibleWritableRaster();

        int w = toConvert.getWidth();
        int h = toConvert.getHeight();
        for (int y = 0; y < h; ++y) {
            for (int x = 0; x < w; ++x) {
                toConvert.getPixel(x, y, pixels);
                double yC = pixels[0];
                // Example: Y = 200 with both chroma bands at 128 gives 255 - 200 = 55 for red,
                // green and blue.
                int red = (int) (255 - (yC + 1.402 * (pixels[2] - 128)));
                arRGB[0] = red < 0 ? 0 : red > 255 ? 255 : red;
                int green = (int) (255 - (yC - 0.34414 * (pixels[1] - 128) - 0.71414 * (pixels[2] - 128)));
                arRGB[1] = green < 0 ? 0 : green > 255 ? 255 : green;
                int blue = (int) (255 - (yC + 1.772 * (pixels[1] - 128)));
                arRGB[2] = blue < 0 ? 0 : blue > 255 ? 255 : blue;
                arRGB[3] = pixels[3];
                r.setPixel(x, y, arRGB);
            }
        }

        return r;
    }
}
