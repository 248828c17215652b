/*
 * Converts calibrated single-channel gray values to CIE XYZ and to RGB. Each conversion raises the
 * value to gamma and blends per channel from the black point toward the white point. It then
 * divides by the ratio of the white point to a reference triple: d65WhitePointXYZ in toRgb,
 * xyzInverseScale elsewhere. Bulk image paths either delegate to ColorConverter with a component
 * count of 1 or loop over the samples themselves. An inner AWT ColorSpace exposes the same math
 * through getColorSpace.
 */
package com.solvalio.colorspace;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.fonts.util.FontUtils;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfObject;

import java.awt.color.ColorSpace;

public class CalGrayColorSpace extends AbstractColorSpace {
    /**
     * Every conversion reads indices 0 to 2 of whitePoint and blackPoint, so both arrays need
     * three entries; the constructor asks FontUtils for length 3.
     */
    float[] whitePoint;
    float[] blackPoint;
    /**
     * Exponent applied to the input before blending. It is 1.0 when the constructor gets no gamma
     * object, which keeps the blend linear.
     */
    double gamma;
    private CieXyzColorSpace cieSpace;

    public CalGrayColorSpace(PdfArray whitePoint, PdfArray blackPoint, PdfObject gamma) throws PDFException {
        cieSpace = new CieXyzColorSpace();
        this.whitePoint = FontUtils.toFloatArray(whitePoint, 3, 1.0f);
        this.blackPoint = FontUtils.toFloatArray(blackPoint, 3, 0.0f);
        if (gamma == null)
            this.gamma = 1.0;
        else
            this.gamma = ColorUtil.toDouble(gamma);
    }

    @Override
    public String getName() {
        return "CalGray";
    }

    @Override
    public String getDescription() {
        return "CalGray";
    }

    @Override
    public int toRgb(float[] colorValues) {
        // Example: gamma 2.2 and input 0.5 give A = 0.5^2.2 ≈ 0.218; with a zero black point, X is
        // then 0.218 times whitePoint[0].
        double A = Math.pow(colorValues[0], gamma);
        double X = blackPoint[0] + (A * (whitePoint[0] - blackPoint[0]));
        double Y = blackPoint[1] + (A * (whitePoint[1] - blackPoint[1]));
        double Z = blackPoint[2] + (A * (whitePoint[2] - blackPoint[2]));
        // Dividing by whitePoint/reference rescales toward the reference white: with A = 1 and a
        // zero black point, X equals whitePoint[0], so xr becomes exactly d65WhitePointXYZ[0].
        float xr = (float) ((X) / (whitePoint[0] / d65WhitePointXYZ[0]));
        float yr = (float) (Y / (whitePoint[1] / d65WhitePointXYZ[1]));
        float zr = (float) (Z / (whitePoint[2] / d65WhitePointXYZ[2]));

        float[] rgb = new float[3];
        xyzToRgb(xr, yr, zr, rgb);
        // Clamps each channel to 0..255. The int cast truncates, whereas convertToRgbInts adds 0.5
        // first, so the two paths can differ by one level.
        int r = (int) Math.max(0, Math.min(255, (rgb[0] * 255.0f)));
        int g = (int) Math.max(0, Math.min(255, (rgb[1] * 255.0f)));
        int b = (int) Math.max(0, Math.min(255, (rgb[2] * 255.0f)));
        return 0xFF000000 | (r << 16) | (g << 8) | (b);
    }

    @Override
    public int componentCount() {
        return 1;
    }

    @Override
    public void convertToColorSpace(int[] arr, int w, int h, int bitsPerComponent, byte[] ret, int cnt, ColorSpace iccProfileColorSpace) {
        ColorConverter.convertToColorSpace(arr, w, h, bitsPerComponent, ret, cnt, iccProfileColorSpace, 1, this);
    }

    @Override
    public void convertToGray(int[] arr, int w, int h, int bitsPerComponent, byte[] ret, int cnt) {
        ColorConverter.convertToGray(arr, w, h, bitsPerComponent, ret, cnt, 1, this);
    }

    @Override
    public void convertToRgb(int[] arr, int w, int h, int bitsPerComponent, byte[] ret, int cnt) {
        ColorConverter.convertToRgb(arr, w, h, bitsPerComponent, ret, cnt, 1, this);
    }

    @Override
    public ColorSpace getColorSpace() throws PDFException {
        return cieSpace;
    }

    @Override
    public void convertToRgbWithAlpha(int[] arr, int w, int h, int bitsPerComponent, byte[] ret, int cnt, boolean sMaskCompatible) throws PDFException {
        // Unlike the other delegations, this one gives ColorConverter only the component count and
        // no reference to this space.
        ColorConverter.convertToRgbWithAlpha(arr, w, h, bitsPerComponent, 1, ret, cnt, sMaskCompatible);
    }

    /**
     * Fills the caller's xyz array instead of allocating, so the pixel loops below can reuse one
     * buffer. toXyzValues and the inner toCIEXYZ repeat the same math but return new arrays.
     */
    public void toXyz(float[] colorValues, float[] xyz) {
        float A = (float) Math.pow(colorValues[0], gamma);
        float X = blackPoint[0] + (A * (whitePoint[0] - blackPoint[0]));
        float Y = blackPoint[1] + (A * (whitePoint[1] - blackPoint[1]));
        float Z = blackPoint[2] + (A * (whitePoint[2] - blackPoint[2]));
        xyz[0] = X / (whitePoint[0] / xyzInverseScale[0]);
        xyz[1] = Y / (whitePoint[1] / xyzInverseScale[1]);
        xyz[2] = Z / (whitePoint[2] / xyzInverseScale[2]);
    }

    @Override
    public float[] toXyzValues(float[] colorValues) throws PDFException {
        float A = (float) Math.pow(colorValues[0], gamma);
        float X = blackPoint[0] + (A * (whitePoint[0] - blackPoint[0]));
        float Y = blackPoint[1] + (A * (whitePoint[1] - blackPoint[1]));
        float Z = blackPoint[2] + (A * (whitePoint[2] - blackPoint[2]));
        float x = (float) ((X) / (whitePoint[0] / xyzInverseScale[0]));
        float y = (float) (Y / (whitePoint[1] / xyzInverseScale[1]));
        float z = (float) (Z / (whitePoint[2] / xyzInverseScale[2]));
        return new float[] { x, y, z };
    }

    @Override
    public void convertToRgbBytes(int[] componentValues, int w, int h, int b, byte[] ret, int cnt, boolean sMaskCompatible) throws PDFException {
        // Writes the XYZ channels themselves, each divided by maxX, maxY or maxZ and scaled to
        // 0..255 with +0.5 rounding, rather than passing them through xyzToRgb as convertToRgbInts
        // does.
        float[] colorValues = new float[1];
        int i = 0;
        // Largest sample at depth b: 255 for b = 8 and 1 for b = 1. Dividing by it maps samples
        // into 0..1, so an 8-bit sample of 128 becomes about 0.502.
        float maxn = (int) (Math.pow(2, b) - 1);
        float[] xyz = new float[3];

        for (int hCnt = 0; hCnt < h; ++hCnt) {
            for (int wCnt = 0; wCnt < w; ++wCnt) {
                colorValues[0] = ((float) componentValues[i++]) / maxn;
                toXyz(colorValues, xyz);
                ret[cnt++] = (byte) ((xyz[0] / maxX * 255.0f) + .5f);
                ret[cnt++] = (byte) ((xyz[1] / maxY * 255.0f) + .5f);
                ret[cnt++] = (byte) ((xyz[2] / maxZ * 255.0f) + .5f);
                // With sMaskCompatible the pixel stride is 4, leaving every fourth byte untouched
                // for the caller.
                if (sMaskCompatible)
                    ++cnt;
            }
        }
    }

    @Override
    public void convertToRgbInts(int[] componentValues, int w, int h, int b, int[] ret, int cnt) throws PDFException {
        // Writes one packed opaque ARGB int per pixel, so cnt counts ints here, not bytes.
        int i = 0;
        float[] rgb = new float[3];
        float[] colorValues = new float[1];
        float[] xyz = new float[3];
        float maxn = (int) (Math.pow(2, b) - 1);

        for (int hCnt = 0; hCnt < h; ++hCnt) {
            for (int wCnt = 0; wCnt < w; ++wCnt) {
                colorValues[0] = (componentValues[i++]) / maxn;
                // convert from CalGray to XYZ
                toXyz(colorValues, xyz);
                // convert from XYZ to RGB
                xyzToRgb(xyz[0], xyz[1], xyz[2], rgb);
                // convert RGB floats to RGB int
                int r = (int) Math.max(0, Math.min(255, rgb[0] * 255.0f + 0.5f));
                int g = (int) Math.max(0, Math.min(255, rgb[1] * 255.0f + 0.5f));
                int bl = (int) Math.max(0, Math.min(255, rgb[2] * 255.0f + .5f));
                ret[cnt++] = 0xFF000000 | (r << 16) | (g << 8) | (bl);
            }
        }
    }

    /**
     * Adapts the CalGray math to java.awt.color.ColorSpace and reads the outer instance's points
     * and gamma on every call. super(6, 1) is ColorSpace.TYPE_GRAY with one component.
     */
    private class CieXyzColorSpace extends ColorSpace {

        private CieXyzColorSpace() {
            super(6, 1);
        }

        @Override
        public float[] fromCIEXYZ(float[] componentValues) {
            // Dividing by xyzInverseScale/whitePoint is the same as multiplying by
            // whitePoint/xyzInverseScale, which undoes the last step of toCIEXYZ.
            float d65X = (float) (componentValues[0] / (xyzInverseScale[0] / whitePoint[0]));
            float d65Y = (float) (componentValues[1] / (xyzInverseScale[1] / whitePoint[1]));
            float d65Z = (float) (componentValues[2] / (xyzInverseScale[2] / whitePoint[2]));

            // Reverses the white-point scaling and the black-to-white blend per channel. The three
            // results are averaged because the space has a single component, and gamma is undone.
            float _d65X = (float) ((d65X - blackPoint[0]) / (whitePoint[0] - blackPoint[0]));
            float _d65Y = (float) ((d65Y - blackPoint[1]) / (whitePoint[1] - blackPoint[1]));
            float _d65Z = (float) ((d65Z - blackPoint[2]) / (whitePoint[2] - blackPoint[2]));

            // Example with a zero black point and gamma 2.2: a blended average of 0.218 comes back
            // as about 0.5.
            return new float[] { (float) Math.pow((_d65X + _d65Y + _d65Z) / 3.0f, 1.0 / gamma) };
        }

        @Override
        public float[] toCIEXYZ(float[] colorValue) {
            float A = (float) Math.pow(colorValue[0], gamma);
            float X = blackPoint[0] + (A * (whitePoint[0] - blackPoint[0]));
            float Y = blackPoint[1] + (A * (whitePoint[1] - blackPoint[1]));
            float Z = blackPoint[2] + (A * (whitePoint[2] - blackPoint[2]));
            float xr = X / (whitePoint[0] / xyzInverseScale[0]);
            float yr = Y / (whitePoint[1] / xyzInverseScale[1]);
            float zr = Z / (whitePoint[2] / xyzInverseScale[2]);
            return new float[] { xr, yr, zr };
        }

        @Override
        public float[] toRGB(float[] colorValue) {
            // Goes through toCIEXYZ and hands the triple to rgbSpace.toRGB; fromRGB below runs the
            // same two steps in reverse order.
            colorValue = toCIEXYZ(colorValue);
            return rgbSpace.toRGB(colorValue);
        }

        @Override
        public float[] fromRGB(float[] rgbValue) {
            rgbValue = rgbSpace.fromRGB(rgbValue);
            return fromCIEXYZ(rgbValue);
        }
    }
}
