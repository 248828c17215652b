/*
 * Converts one-channel tint samples to packed RGB, RGB bytes, gray, XYZ or a caller-supplied
 * ColorSpace. Each method picks its branch from the mode fixed in the constructor. Ordinary
 * colorants are mapped, either per pixel or through ColorConverter.applyTintTransform with a
 * lazily created 256-entry LookupTable, into the alternate space, which does the final conversion.
 * In the "All" mode the bulk RGB paths skip the function and copy each sample into every alternate
 * component. Several methods throw RuntimeException for "All" and "None", and convertToRgbBytes
 * writes nothing for "None".
 */
package com.solvalio.colorspace;

import com.solvalio.graphics.function.CompiledFunction;
import com.solvalio.graphics.function.ShadingFunction;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;

import java.awt.color.ColorSpace;
import java.util.Arrays;

/**
 * Single-tint separation. The colorant name picks the mode: "All" and "None" have fixed handling,
 * and any other name goes through the tint transform into the alternate space.
 */
public class SeparationColorSpace extends TintColorSpace {
    private AlternateColorSpace alternateSpace;
    private CompiledFunction tintTransform;
    private static final String ALL_NAME = "All";
    private static final String NONE_NAME = "None";
    private final static int MODE_UNSET = 0;
    private final static int MODE_ALL = 1;
    private final static int MODE_NONE = 2;
    /**
     * Stays MODE_UNSET for any colorant other than "All" or "None", and that value selects the
     * tint-transform branch in every method.
     */
    private int mode = MODE_UNSET;
    private String colorantName;
    /**
     * Built on first use and kept for later calls of the tint-transform bulk methods.
     */
    private LookupTable lookupCache;

    public SeparationColorSpace(String colorantName, AlternateColorSpace alternate, CompiledFunction tintTransform) {
        this.alternateSpace = alternate;
        this.tintTransform = tintTransform;
        if (ColorUtil.isEqual((Object) colorantName, (Object) ALL_NAME))
            mode = MODE_ALL;
        else if (ColorUtil.isEqual((Object) colorantName, (Object) NONE_NAME))
            mode = MODE_NONE;
        this.colorantName = colorantName;
    }

    @Override
    public String getName() {
        return "Separation";
    }

    public String getColorantName() {
        return colorantName;
    }

    @Override
    public String getDescription() {
        return "Separation";
    }

    @Override
    public int toRgb(float[] colorValues) {
        if (mode == MODE_ALL) {
            // "All" renders as inverse gray: tint 1 gives 0 (black), tint 0 gives 255, and tint
            // 0.25 gives 191.
            int lvl = (int) (((1.0f - (colorValues[0])) * 255.0f) + 0.5);
            // The same level goes into red, green and blue, with opaque alpha.
            return 0xFF000000 | (lvl << 16) | (lvl << 8) | lvl;
        } else if (mode == MODE_NONE)
            return 0;
        try {
            float[] convert = tintTransform.getFunction().evaluate(colorValues, null);
            return alternateSpace.toRgb(convert);
        } catch (PDFException e) {
            // A failed function evaluation yields opaque black instead of propagating the
            // exception.
            return 0xFF000000;
        }
    }

    @Override
    public float[] toXyzValues(float[] colorValues) throws PDFException {
        if (mode == MODE_ALL) {
            // For "All" the tint is copied into every alternate component instead of being
            // evaluated.
            float[] vals = new float[alternateSpace.componentCount()];
            for (int i = 0; i < vals.length; ++i)
                vals[i] = colorValues[0];
            return alternateSpace.toXyzValues(vals);
        } else if (mode == MODE_NONE) {
            // Returns the noneColorValues field directly without evaluating anything.
            return noneColorValues;
        }
        float[] convert = tintTransform.getFunction().evaluate(colorValues, null);
        return alternateSpace.toXyzValues(convert);
    }

    @Override
    public void convertToRgbInts(int[] arr, int w, int h, int b, int[] ret, int cnt) throws PDFException {
        if (mode == MODE_ALL) {
            int cc = 0;
            int comps = alternateSpace.componentCount();
            // One slot per alternate component per pixel, so a 2x2 image with a four-component
            // alternate needs 16 entries.
            int[] comConverted = new int[w * h * comps];
            for (int i = 0; i < w * h; i++) {
                // The depth test sits inside the pixel loop, so a depth above 8 only throws when
                // the image has at least one pixel.
                if (b == 8) {
                    for (int c = 0; c < comps; c++)
                        comConverted[cc++] = arr[i];
                } else if (b < 8) {
                    // Depths below 8 are looked up in bitDepthLookup[b] because the alternate
                    // space is then called with depth 8.
                    int[] componentLookup = ColorConverter.bitDepthLookup[b];
                    for (int c = 0; c < comps; c++)
                        comConverted[cc++] = componentLookup[arr[i]];
                } else {
                    throw new PDFException("Unimplemented feature: 16 bit separation colors not supported.");
                }
            }
            alternateSpace.convertToRgbInts(comConverted, w, h, 8, ret, cnt);
        } else if (mode == MODE_NONE) {
            // Fills w*h ints from cnt with opaque black.
            Arrays.fill(ret, cnt, cnt + w * h, 0xFF000000);
        } else {
            if (lookupCache == null)
                lookupCache = new LookupTable(256);
            // Component count 1, since a separation has a single tint per pixel.
            int[] alternates = ColorConverter.applyTintTransform(arr, w, h, b, 1, tintTransform, alternateSpace.componentCount(), lookupCache);
            alternateSpace.convertToRgbInts(alternates, w, h, 8, ret, cnt);
        }
    }

    @Override
    public void convertToRgbBytes(int[] arr, int w, int h, int b, byte[] ret, int cnt, boolean sMaskCompatible) throws PDFException {
        if (mode == MODE_ALL) {
            int cc = 0;
            int comps = alternateSpace.componentCount();
            int[] comConverted = new int[w * h * comps];
            for (int i = 0; i < w * h; i++) {
                if (b == 8) {
                    for (int c = 0; c < comps; c++)
                        comConverted[cc++] = arr[i];
                } else if (b < 8) {
                    int[] componentLookup = ColorConverter.bitDepthLookup[b];
                    for (int c = 0; c < comps; c++)
                        comConverted[cc++] = componentLookup[arr[i]];
                } else {
                    throw new PDFException("Unimplemented feature: 16 bit separation colors not supported.");
                }
            }
            alternateSpace.convertToRgbBytes(comConverted, w, h, 8, ret, cnt, sMaskCompatible);
        } else if (mode != MODE_NONE) {
            if (lookupCache == null)
                lookupCache = new LookupTable(256);
            int[] alternates = ColorConverter.applyTintTransform(arr, w, h, b, 1, tintTransform, alternateSpace.componentCount(), lookupCache);
            alternateSpace.convertToRgbBytes(alternates, w, h, 8, ret, cnt, sMaskCompatible);
        }
    }

    @Override
    public int componentCount() {
        return 1;
    }

    public AlternateColorSpace getAlternateSpace() {
        return alternateSpace;
    }

    @Override
    public AlternateColorSpace getAlternate() {
        return alternateSpace;
    }

    @Override
    public void convertToGray(int[] arr, int w, int h, int b, byte[] ret, int cnt) {

        if (mode == MODE_ALL) {
            throw new RuntimeException("Not implemented yet.");
        } else if (mode == MODE_NONE) {
            throw new RuntimeException("Not implemented yet.");
        } else {
            try {
                float[] colorValues = new float[1];
                float[] alternateValues = new float[alternateSpace.componentCount()];
                ShadingFunction f = tintTransform.getFunction();
                // 255 for 8-bit samples; dividing by it maps each sample into 0..1 for the
                // function.
                float maxn = (int) (Math.pow(2, b) - 1);

                int i = 0;
                for (int hCnt = 0; hCnt < h; ++hCnt) {
                    for (int wCnt = 0; wCnt < w; ++wCnt) {
                        colorValues[0] = arr[i++] / maxn;
                        // Writes into the preallocated alternateValues, which is sized from the
                        // alternate space's component count.
                        f.evaluate(colorValues, alternateValues);
                        int c = alternateSpace.toRgb(alternateValues);
                        // Uses luma weights 0.299/0.587/0.114: pure red (255, 0, 0) gives 76.245,
                        // which the cast truncates to 76.
                        ret[cnt++] = (byte) (0.299 * ((c >> 16) & 0xff) + 0.587 * ((c >> 8) & 0xff) + 0.114 * (c & 0xff));
                    }
                }
            } catch (PDFException e) {
                // Any PDFException from getting or evaluating the function zero-fills w*h bytes
                // starting at the position cnt had reached.
                Arrays.fill(ret, cnt, cnt + w * h, (byte) 0);
            }
        }
    }

    @Override
    public void convertToRgb(int[] arr, int w, int h, int b, byte[] ret, int cnt) {
        if (mode == MODE_ALL) {
            throw new RuntimeException("Not implemented yet.");
        } else if (mode == MODE_NONE) {
            throw new RuntimeException("Not implemented yet.");
        } else {
            try {
                float[] colorValues = new float[1];
                float[] alternateValues = new float[alternateSpace.componentCount()];
                ShadingFunction f = tintTransform.getFunction();
                float maxn = (int) (Math.pow(2, b) - 1);

                int i = 0;
                for (int hCnt = 0; hCnt < h; ++hCnt) {
                    for (int wCnt = 0; wCnt < w; ++wCnt) {
                        colorValues[0] = arr[i++] / maxn;
                        f.evaluate(colorValues, alternateValues);
                        int c = alternateSpace.toRgb(alternateValues);
                        // Three bytes per pixel with no alpha slot, unlike convertToRgbBytes with
                        // sMaskCompatible.
                        ret[cnt++] = (byte) ((c >> 16) & 0xff);
                        ret[cnt++] = (byte) ((c >> 8) & 0xff);
                        ret[cnt++] = (byte) (c & 0xff);
                    }
                }
            } catch (PDFException e) {
                Arrays.fill(ret, cnt, cnt + w * h * 3, (byte) 0);
            }
        }
    }

    @Override
    public void convertToColorSpace(int[] arr, int w, int h, int b, byte[] ret, int cnt, ColorSpace toCS) {
        if (mode == MODE_ALL) {
            throw new RuntimeException("Not implemented yet.");
        } else if (mode == MODE_NONE) {
            throw new RuntimeException("Not implemented yet.");
        } else {
            try {
                float[] colorValues = new float[1];
                float[] tempConvertedValues = new float[3];
                float[] alternateValues = new float[alternateSpace.componentCount()];
                ShadingFunction f = tintTransform.getFunction();
                float maxn = (int) (Math.pow(2, b) - 1);
                int i = 0;
                for (int hCnt = 0; hCnt < h; ++hCnt) {
                    for (int wCnt = 0; wCnt < w; ++wCnt) {
                        colorValues[0] = arr[i++] / maxn;
                        f.evaluate(colorValues, alternateValues);
                        int c = alternateSpace.toRgb(alternateValues);
                        // ColorSpace.fromRGB takes sRGB components in 0..1, so each packed channel
                        // is divided by 255.
                        tempConvertedValues[0] = ((c >> 16) & 0xff) / 255.0f;
                        tempConvertedValues[1] = ((c >> 8) & 0xff) / 255.0f;
                        tempConvertedValues[2] = (c & 0xff) / 255.0f;
                        float[] convertedComps = toCS.fromRGB(tempConvertedValues);
                        // Writes getNumComponents() bytes per pixel, each scaled to 0..255 and
                        // capped at 255.
                        for (int j = 0; j < toCS.getNumComponents(); ++j)
                            ret[cnt++] = (byte) Math.min(255, (int) (convertedComps[j] * 255.0f));
                    }
                }
            } catch (PDFException e) {
                Arrays.fill(ret, cnt, cnt + w * h * 3, (byte) 0);
            }
        }
    }

    @Override
    public ColorSpace getColorSpace() throws PDFException {
        return alternateSpace.getColorSpace();
    }

    @Override
    public void convertToRgbWithAlpha(int[] componentValues, int w, int h, int b, byte[] ret, int cnt, boolean sMaskCompatible) throws PDFException {
        if (mode == MODE_ALL) {
            throw new RuntimeException("Not implemented yet.");
        } else if (mode == MODE_NONE) {
            throw new RuntimeException("Not implemented yet.");
        } else {
            if (lookupCache == null)
                lookupCache = new LookupTable(256);
            // Uses the same lazy table and single-component tint path as convertToRgbInts, then
            // hands the 8-bit alternate samples to the alternate's convertToRgbWithAlpha.
            int[] alternates = ColorConverter.applyTintTransform(componentValues, w, h, b, 1, tintTransform, alternateSpace.componentCount(), lookupCache);
            alternateSpace.convertToRgbWithAlpha(alternates, w, h, 8, ret, cnt, sMaskCompatible);
        }
    }
}
