/*
 * Converts samples with any number of colorants by running them through a tint transform into an
 * alternate space, which then produces RGB, XYZ, gray or target-space output. The constructor
 * takes the component count from the names array, builds a bracketed display list, and records
 * whether every name is "None". That flag makes each conversion method throw, except toRgb, which
 * returns 0. The bulk RGB methods share one lazily created 256-entry LookupTable, get alternate
 * samples from ColorConverter.applyTintTransform, and hand them on at depth 8.
 */
package com.solvalio.colorspace;

import com.solvalio.graphics.function.CompiledFunction;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfName;

import java.awt.color.ColorSpace;

public class DeviceNColorSpace extends TintColorSpace {
    private AlternateColorSpace alternateSpace;
    private CompiledFunction tintTransform;
    private int componentCount;
    /**
     * True only when no name differs from "None". An empty names array also leaves it true and
     * leaves colorantNames null.
     */
    private boolean isNoneOnly;
    /**
     * Example: names Cyan and Magenta give "[Cyan, Magenta]".
     */
    private String colorantNames;
    /**
     * Created by the first bulk conversion and then reused by later calls of all three bulk
     * methods.
     */
    private LookupTable lookupCache;

    public DeviceNColorSpace(PdfArray names, AlternateColorSpace alternate, CompiledFunction tintTransform) throws PDFException {
        this.alternateSpace = alternate;
        this.tintTransform = tintTransform;
        this.componentCount = names.size();
        isNoneOnly = true;
        for (int i = 0; i < names.size(); ++i) {
            // Each entry is cast to PdfName, so a non-name entry fails here with
            // ClassCastException.
            String name = ((PdfName) names.get(i)).getName();
            if (!ColorUtil.isEqual((Object) name, (Object) "None"))
                isNoneOnly = false;
            if (i == 0) {
                colorantNames = "[";
            }
            colorantNames += name;
            if (i < names.size() - 1) {
                colorantNames += ", ";
            } else if (i == names.size() - 1) {
                colorantNames += "]";
            }
        }
    }

    public String getColorantNames() {
        return colorantNames;
    }

    @Override
    public String getName() {
        return "DeviceN";
    }

    @Override
    public String getDescription() {
        return "DeviceN(" + componentCount + " components)";
    }

    @Override
    public void convertToRgbInts(int[] arr, int w, int h, int b, int[] ret, int cnt) throws PDFException {
        if (isNoneOnly) {
            throw new PDFException("Not implemented yet.");
        } else {
            if (lookupCache == null)
                lookupCache = new LookupTable(256);
            // The alternate samples are handed on with depth 8, whatever b was on input.
            int[] alternates = ColorConverter.applyTintTransform(arr, w, h, b, componentCount, tintTransform, alternateSpace.componentCount(), lookupCache);
            alternateSpace.convertToRgbInts(alternates, w, h, 8, ret, cnt);
        }
    }

    @Override
    public void convertToRgbBytes(int[] arr, int w, int h, int b, byte[] ret, int cnt, boolean sMaskCompatible) throws PDFException {
        if (isNoneOnly) {
            throw new PDFException("Not implemented yet.");
        } else {
            if (lookupCache == null)
                lookupCache = new LookupTable(256);
            int[] alternates = ColorConverter.applyTintTransform(arr, w, h, b, componentCount, tintTransform, alternateSpace.componentCount(), lookupCache);
            alternateSpace.convertToRgbBytes(alternates, w, h, 8, ret, cnt, sMaskCompatible);
        }
    }

    @Override
    public int toRgb(float[] colorValues) {
        if (isNoneOnly) {
            // Read as ARGB, 0 is transparent black, unlike the opaque 0xFF000000 returned when
            // evaluation fails.
            return 0;
        } else {
            try {
                float[] convert = tintTransform.getFunction().evaluate(colorValues, null);
                return alternateSpace.toRgb(convert);
            } catch (PDFException e) {
                return 0xFF000000; // black
            }
        }
    }

    @Override
    public float[] toXyzValues(float[] colorValues) throws PDFException {
        if (isNoneOnly) {
            throw new PDFException("Not implemented yet.");
        } else {
            // A PDFException from evaluation propagates here instead of being mapped to black as
            // in toRgb.
            float[] convert = tintTransform.getFunction().evaluate(colorValues, null);
            return alternateSpace.toXyzValues(convert);
        }
    }

    @Override
    public int componentCount() {
        return componentCount;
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
        if (isNoneOnly) {
            // Uses RuntimeException because this method's signature declares no checked
            // exceptions.
            throw new RuntimeException("Not implemented yet.");
        } else
            ColorConverter.convertTintToGray(arr, w, h, b, ret, cnt, componentCount, tintTransform, alternateSpace);
    }

    @Override
    public void convertToRgb(int[] arr, int w, int h, int b, byte[] ret, int cnt) {
        if (isNoneOnly) {
            throw new RuntimeException("Not implemented yet.");
        } else
            ColorConverter.convertTintToRgb(arr, w, h, b, ret, cnt, componentCount, alternateSpace, tintTransform);
    }

    @Override
    public void convertToColorSpace(int[] arr, int w, int h, int bitsPerComponent, byte[] ret, int cnt, ColorSpace iccProfileCS) {
        if (isNoneOnly) {
            throw new RuntimeException("Not implemented yet.");
        } else
            ColorConverter.convertTintToColorSpace(arr, w, h, bitsPerComponent, ret, cnt, componentCount, alternateSpace, tintTransform, iccProfileCS);
    }

    @Override
    public ColorSpace getColorSpace() throws PDFException {
        return alternateSpace.getColorSpace();
    }

    @Override
    public void convertToRgbWithAlpha(int[] componentValues, int w, int h, int bitsPerComponent, byte[] ret, int cnt, boolean sMaskCompatible) throws PDFException {
        if (isNoneOnly) {
            throw new PDFException("Not implemented yet.");
        } else {
            if (lookupCache == null)
                lookupCache = new LookupTable(256);
            int[] alternates = ColorConverter.applyTintTransform(componentValues, w, h, bitsPerComponent, componentCount, tintTransform, alternateSpace.componentCount(), lookupCache);
            alternateSpace.convertToRgbWithAlpha(alternates, w, h, 8, ret, cnt, sMaskCompatible);
        }
    }
}
