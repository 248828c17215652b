/*
 * Converts PDF color space descriptions, given as a name or an array, into PdfColorSpace objects.
 * parseColorSpace sends arrays to parseSpecialSpace and names to parseDeviceSpace. A name that is
 * not a device space is looked up in the resources and parsed again. parseSpecialSpace dispatches
 * on the array's first name, and Pattern, Separation, DeviceN and Indexed parse their base or
 * alternate spaces recursively. ICCBased profiles are built and test-converted once per stream and
 * kept in profileCache; a profile that fails falls back to the stream's Alternate or to a device
 * space chosen by component count.
 */
package com.solvalio.pdf.fonts.loader;

import com.solvalio.colorspace.CalGrayColorSpace;
import com.solvalio.graphics.colorspace.CalRgbColorSpace;
import com.solvalio.graphics.colorspace.CmykColorSpace;
import com.solvalio.graphics.colorspace.PdfColorSpace;
import com.solvalio.colorspace.DeviceNColorSpace;
import com.solvalio.graphics.colorspace.GrayColorSpace;
import com.solvalio.graphics.colorspace.IccColorSpace;
import com.solvalio.graphics.colorspace.IndexedColorSpace;
import com.solvalio.colorspace.LabColorSpace;
import com.solvalio.colorspace.PatternColorSpace;
import com.solvalio.graphics.colorspace.RgbColorSpace;
import com.solvalio.colorspace.SeparationColorSpace;
import com.solvalio.function.PdfFunction;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.FilteredStream;
import com.solvalio.pdf.stream.HexEncoder;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.support.ObjectCache2;
import com.solvalio.pdf.dialogs.ColorUtil;

import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.IndexColorModel;

/**
 * Turns PDF color space names and arrays into PdfColorSpace objects. ICC-based spaces are cached per
 * profile stream.
 */
public class ColorSpaceParser {
	/**
	 * Used only to parse the tint transform functions of Separation and DeviceN spaces.
	 */
	private AnnotRect owner;
	
	/**
	 * Keyed by the ICCBased profile stream and kept for the lifetime of this parser.
	 */
	private ObjectCache2 profileCache;
	
	public ColorSpaceParser(AnnotRect owner) {
		this.owner = owner;
		profileCache = new ObjectCache2();
	}
	
	/**
	 * Any object other than an array or a name throws PDFException.
	 */
	PdfColorSpace parseColorSpace(PdfObject pdfObject, FieldFlags fresources) throws PDFException {
		if (pdfObject instanceof PdfArray)
			return parseSpecialSpace((PdfArray) pdfObject, fresources);
		else if (pdfObject instanceof PdfName) {
			PdfColorSpace colorSpace = parseDeviceSpace((PdfName) pdfObject);
			
			//Some implementations reference a color space in the resource dictionary
			if (colorSpace == null && fresources != null) {
				// A resource name such as CS0 that is not a device name is replaced by its
				// resource entry, typically an array, which is then parsed like any other color
				// space.
				pdfObject = fresources.getObject(((PdfName)pdfObject).getName());
				if (pdfObject != null)
					colorSpace = parseColorSpace(pdfObject, fresources); 
			}
			
			return colorSpace;
		} else
			throw new PDFException("Invalid color space: " + pdfObject.toString()); //$NON-NLS-1$
	}
	
	/**
	 * Returns null for names it does not recognise, which tells parseColorSpace to try the
	 * resources. Pattern gets no base space here.
	 */
	private PdfColorSpace parseDeviceSpace(PdfName sCS) {
		PdfColorSpace cs = null;
		String colorSpace = sCS.getName();
		
		if (ColorUtil.isEqual(colorSpace, "DeviceRGB") || ColorUtil.isEqual(colorSpace, "RGB")) //$NON-NLS-1$ //$NON-NLS-2$
			cs = RgbColorSpace.getInstance();
		else if (ColorUtil.isEqual(colorSpace, "DeviceGray") || ColorUtil.isEqual(colorSpace, "G")) //$NON-NLS-1$ //$NON-NLS-2$
			cs = GrayColorSpace.getInstance();
		else if (ColorUtil.isEqual(colorSpace, "DeviceCMYK") || ColorUtil.isEqual(colorSpace, "CMYK")) //$NON-NLS-1$ //$NON-NLS-2$
			cs = CmykColorSpace.getInstance();
		else if (ColorUtil.isEqual(colorSpace, "Pattern")) //$NON-NLS-1$
			cs = new PatternColorSpace(null);
		
		return cs;
	}

	private PdfColorSpace parseSpecialSpace(PdfArray cs, FieldFlags fresources) throws PDFException {
		PdfDictionary params;
		// The first element must be a name; anything else fails the cast.
		String colorSpace = ((PdfName) cs.get(0)).getName();
		
		if (ColorUtil.isEqual(colorSpace, "CalGray")) { //$NON-NLS-1$
			// The CalGray entries are handed on unconverted, and a missing key arrives as null.
			params = (PdfDictionary) cs.get(1);
			PdfArray wp = (PdfArray) params.get("whitepoint"); //$NON-NLS-1$
			PdfArray bp = (PdfArray) params.get("blackpoint"); //$NON-NLS-1$
			PdfObject gamma = params.get("gamma"); //$NON-NLS-1$
			return new CalGrayColorSpace(wp, bp, gamma);
		} else if (ColorUtil.isEqual(colorSpace, "CalRGB")) { //$NON-NLS-1$
			params = (PdfDictionary) cs.get(1);
			PdfArray wp = (PdfArray) params.get("whitepoint"); //$NON-NLS-1$
			PdfArray bp = (PdfArray) params.get("blackpoint"); //$NON-NLS-1$
			PdfArray gamma = (PdfArray) params.get("gamma"); //$NON-NLS-1$
			PdfArray matrix = (PdfArray) params.get("Matrix"); //$NON-NLS-1$
			return new CalRgbColorSpace(wp, bp, gamma, matrix);
		} else if (ColorUtil.isEqual(colorSpace, "Lab")) { //$NON-NLS-1$
			params = (PdfDictionary) cs.get(1);
			PdfArray wp = (PdfArray) params.get("whitepoint"); //$NON-NLS-1$
			// The white point is the only required Lab entry; the black point and range may be
			// absent and stay null.
			if (wp == null)
				throw new PDFException("Missing white point in Lab color space."); //$NON-NLS-1$
			
			float[] whitePoint = ColorUtil.toFloatArray(wp);
			
			float[] blackPoint = null;
			PdfArray bp = (PdfArray) params.get("blackpoint"); //$NON-NLS-1$
			if (bp != null)
				blackPoint = ColorUtil.toFloatArray(bp);

			float[] range1 = null;
			float[] range2 = null;
			PdfArray range = (PdfArray) params.get("range"); //$NON-NLS-1$
			// The range holds four numbers, a-min, a-max, b-min and b-max, split here into two
			// pairs; fewer than four elements fails.
			if (range != null) {
				range1 = new float[] { ColorUtil.toFloat(range.get(0)), ColorUtil.toFloat(range.get(1)) };
				range2 = new float[] { ColorUtil.toFloat(range.get(2)), ColorUtil.toFloat(range.get(3)) };
			}

			return new LabColorSpace(whitePoint, blackPoint, range1, range2);
		} else if (ColorUtil.isEqual(colorSpace, "CalCMYK")) { //$NON-NLS-1$
			// CalCMYK is treated as plain device CMYK.
			return CmykColorSpace.getInstance();
		} else if (ColorUtil.isEqual(colorSpace, "Pattern")) { //$NON-NLS-1$
			PdfColorSpace basecs;
			// A base space is present for uncolored patterns; without one, RGB is used.
			if (cs.size() > 1)
				basecs = parseColorSpace(cs.get(1), fresources);
			else
				basecs = RgbColorSpace.getInstance();
			
			return new PatternColorSpace(basecs);
		} else if (ColorUtil.isEqual(colorSpace, "Separation")) { //$NON-NLS-1$
			// Layout is [Separation name alternate tintTransform]; the alternate is parsed
			// recursively before the tint function.
			String name = ((PdfName) cs.get(1)).getName();
			PdfColorSpace alternate = parseColorSpace(cs.get(2), fresources);
			PdfFunction tint = owner.parseFunction(cs.get(3));
			return new SeparationColorSpace(name, alternate, tint);
		} else if (ColorUtil.isEqual(colorSpace, "DeviceN")) { //$NON-NLS-1$
			// Same layout as Separation, but the second element is an array of colorant names.
			PdfArray names = (PdfArray) cs.get(1);
			PdfColorSpace alternate = parseColorSpace(cs.get(2), fresources);
			PdfFunction tint = owner.parseFunction(cs.get(3));
			return new DeviceNColorSpace(names, alternate, tint);
		} else if (ColorUtil.isEqual(colorSpace, "Indexed") || ColorUtil.isEqual(colorSpace, "I")) { //$NON-NLS-1$ //$NON-NLS-2$
			return parseIndexed(cs, fresources);
		} else if (ColorUtil.isEqual(colorSpace, "ICCBased")) { //$NON-NLS-1$
			return parseIccBased(cs, fresources);
		} else if (ColorUtil.isEqual(colorSpace, "DeviceRGB") || ColorUtil.isEqual(colorSpace, "RGB")) { //$NON-NLS-1$ //$NON-NLS-2$
			return RgbColorSpace.getInstance();
		} else if (ColorUtil.isEqual(colorSpace, "DeviceGray") || ColorUtil.isEqual(colorSpace, "G")){ //$NON-NLS-1$ //$NON-NLS-2$
			return GrayColorSpace.getInstance();
		} else if (ColorUtil.isEqual(colorSpace, "DeviceCMYK") || ColorUtil.isEqual(colorSpace, "CMYK")) { //$NON-NLS-1$ //$NON-NLS-2$
			return CmykColorSpace.getInstance();
		}

		throw new PDFException("Unsupported color space: " + colorSpace);
	}

	private PdfColorSpace parseIccBased(PdfArray cs, FieldFlags fresources) throws PDFException {
		IccColorSpace icc = null;
		// The second element must be the profile stream; it is also the cache key.
		FilteredStream stream = (FilteredStream) cs.get(1);
		icc = (IccColorSpace) profileCache.get(stream);
		if (icc == null) {
			ICC_Profile profile;
			// N is read before the try so that the fallback below can use it.
			int componentCount = ColorUtil.toInt(stream.get("n"));
			try {
				profile = ICC_Profile.getInstance(stream.getDecodedStream());
				
				icc = new IccColorSpace(profile);

				//Test this profile to see if it can handle color conversions
				ICC_ColorSpace testCs = icc.getColorSpace();

				// The test color is the midpoint of each component's range; for example, a range
				// of 0 to 1 gives 0.5. Any Throwable from loading or converting sends control to
				// the fallback.
				float[] test = new float[profile.getNumComponents()];
				for (int ictr = 0; ictr < test.length; ++ictr)
					test[ictr] = testCs.getMinValue(ictr) + (testCs.getMaxValue(ictr) - testCs.getMinValue(ictr)) / 2;

				testCs.toRGB(test);
				// Only profiles that pass the test are cached, so a failing profile is parsed
				// again on each call.
				profileCache.put(stream, icc);
			} catch (Throwable t) {
				PdfObject alternate = stream.get("Alternate");
				if (alternate == null) {
					// With no Alternate, N of 1 gives gray, 3 gives RGB and 4 gives CMYK; any
					// other count throws.
					if (componentCount == 1)
						return GrayColorSpace.getInstance();
					else if (componentCount == 3)
						return RgbColorSpace.getInstance();
					else if (componentCount == 4)
						return CmykColorSpace.getInstance();
					else
						throw new PDFException("Invalid ICC based color space."); //$NON-NLS-1$
				} else 
					return parseColorSpace(alternate,fresources);
			}
		}
		return icc;
	}

	private IndexedColorSpace parseIndexed(PdfArray cs, FieldFlags fresources) throws PDFException {
		// The base space is parsed first because its component count determines how the lookup
		// bytes are read.
		PdfColorSpace base = parseColorSpace(cs.get(1), fresources);
		// Indices are 8 bits wide, so hival is limited to the range 0..255
		int hival = Math.max(0, Math.min(ColorUtil.toInt(cs.get(2)), 255));
		byte[] lookup;
		// The lookup table may be a stream or a hex string.
		PdfObject lookupObj = cs.get(3);
		if (lookupObj instanceof FilteredStream)
			lookup = ((FilteredStream) lookupObj).getDecodedData();
		else if (lookupObj instanceof HexEncoder)
			lookup = ((HexEncoder) lookupObj).getBytes();
		else
			throw new PDFException("Invalid lookup table in indexed color space."); //$NON-NLS-1$
		// Only entries fully present in the table are converted. For example, with hival 255, an
		// RGB base and 600 bytes, count is 200, and palette entries 200 to 255 stay zero, which is
		// black.
		int count = Math.min(hival + 1, lookup.length / base.getNumComponents());
		byte[] b = new byte[3 * (hival + 1)];
		float[] comp = new float[base.getNumComponents()];
		for (int ictr = 0; ictr < count; ++ictr) {
			for (int partr = 0; partr < base.getNumComponents(); ++partr)
				comp[partr] = (lookup[ictr * base.getNumComponents() + partr] & 0xff) / 255f;
			// Lab components are rescaled into the space's ranges; for example, an L range of 0 to
			// 100 turns byte 255 into 100.
			if (base instanceof LabColorSpace) {
				float[] range = ((LabColorSpace) base).getRanges();
				comp[0] = range[0] + comp[0] * (range[1] - range[0]);
				comp[1] = range[2] + comp[1] * (range[3] - range[2]);
				comp[2] = range[4] + comp[2] * (range[5] - range[4]);
			}
			
			int rgb = base.toRgb(comp);

			// The packed RGB int is split into red, green and blue palette bytes.
			b[ictr * 3] = (byte) ((rgb & 0xff0000) >> 16);
			b[ictr * 3 + 1] = (byte) ((rgb & 0xff00) >> 8);
			b[ictr * 3 + 2] = (byte) (rgb & 0xff);
		}

		// An 8-bit palette of hival+1 entries with no alpha; the raw lookup bytes are kept
		// alongside it.
		IndexColorModel model = new IndexColorModel(8, hival + 1, b, 0, false);
		return new IndexedColorSpace(model, base, lookup);
	}
}
