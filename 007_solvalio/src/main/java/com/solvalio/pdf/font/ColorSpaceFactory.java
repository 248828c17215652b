/*
 * Turns PDF color space objects, either a bare name or an array whose first entry names the
 * family, into PdfColorSpace instances. convertColorSpace is the entry point. Names go to
 * getDeviceColorSpace, or failing that to the page's resources. Arrays go to parseColorSpace,
 * which dispatches on the family and recurses through convertColorSpace for base and alternate
 * spaces. ICC-based spaces are kept in a cache owned by this factory, and Indexed spaces get an
 * 8-bit RGB palette.
 */
package com.solvalio.pdf.font;

import com.solvalio.colorspace.CalGrayColorSpace;
import com.solvalio.core.colorspace.CalRGBColorSpace;
import com.solvalio.core.colorspace.DeviceCMYKColorSpace;
import com.solvalio.core.colorspace.DeviceGrayColorSpace;
import com.solvalio.colorspace.DeviceNColorSpace;
import com.solvalio.core.colorspace.DeviceRGBColorSpace;
import com.solvalio.core.colorspace.ICCBasedColorSpace;
import com.solvalio.core.colorspace.IndexedColorSpace;
import com.solvalio.colorspace.LabColorSpace;
import com.solvalio.colorspace.PatternColorSpace;
import com.solvalio.graphics.colorspace.PdfColorSpace;
import com.solvalio.colorspace.SeparationColorSpace;
import com.solvalio.core.function.PdfFunction;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.util.ColorSpaceCache;
import com.solvalio.pdf.dialogs.ColorUtil;

import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.IndexColorModel;

public class ColorSpaceFactory {
	/**
	 * Document context, used here only to build tint transform functions for Separation and
	 * DeviceN spaces.
	 */
	private DocumentContext resources;

	/**
	 * Keyed by ICC profile stream, and holds only ICC-based spaces that loaded without error; one
	 * cache per factory instance.
	 */
	private ColorSpaceCache cache;

	public ColorSpaceFactory(DocumentContext doc){
		this.resources = doc;
		cache = new ColorSpaceCache();
	}

	/**
	 * Convert a colorspace from PDF data
	 * @param colorSpaceObj Color space object
	 * @param pageResources Resource dictionary on a particular page.
	 */
	PdfColorSpace convertColorSpace(PdfObject colorSpaceObj, PdfResources pageResources) throws PDFException {
		if (colorSpaceObj instanceof PdfArray) {
			return parseColorSpace((PdfArray) colorSpaceObj,pageResources);
		} else if (colorSpaceObj instanceof PdfName) {
			PdfColorSpace cs = getDeviceColorSpace((PdfName) colorSpaceObj);
			
			// A name that is not a device family, such as /CS0, is looked up in the page's
			// ColorSpace resources and converted recursively; without page resources, or when the
			// name is absent, null is returned instead of an exception.
			if (cs == null) {
				if(pageResources!=null){
					PdfObject colorSpaceRes = pageResources.findColorSpace(((PdfName)colorSpaceObj).getName());
					
					if(colorSpaceRes!=null){
						return convertColorSpace(colorSpaceRes,pageResources);
					}
				}
			}

			return cs;
		} else {
			throw new PDFException("Invalid color space: " + colorSpaceObj.toString());  //$NON-NLS-1$
		}
	}

	/**
	 * Maps device names, including the short forms RGB, G and CMYK, to shared singletons and
	 * returns null for anything else so the caller can try resources; a bare /Pattern has no
	 * underlying space, so its base is null.
	 */
	private PdfColorSpace getDeviceColorSpace(PdfName name) {
		PdfColorSpace cs = null;
		String colorSpaceName = name.getName();

		if (ColorUtil.isEqual(colorSpaceName, "DeviceRGB") || ColorUtil.isEqual(colorSpaceName, "RGB")) { //$NON-NLS-1$ //$NON-NLS-2$
			cs = DeviceRGBColorSpace.getInstance();
		} else if (ColorUtil.isEqual(colorSpaceName, "DeviceGray") || ColorUtil.isEqual(colorSpaceName, "G")) { //$NON-NLS-1$ //$NON-NLS-2$
			cs = DeviceGrayColorSpace.getInstance();
		} else if (ColorUtil.isEqual(colorSpaceName, "DeviceCMYK") || ColorUtil.isEqual(colorSpaceName, "CMYK")) { //$NON-NLS-1$ //$NON-NLS-2$
			cs = DeviceCMYKColorSpace.getInstance();
		} else if (ColorUtil.isEqual(colorSpaceName, "Pattern")) { //$NON-NLS-1$
			cs = new PatternColorSpace(null);
		}

		return cs;
	}

	private PdfColorSpace parseColorSpace(PdfArray array,PdfResources pageResources) throws PDFException {
		String csType = ((PdfName) array.get(0)).getName();

		if (ColorUtil.isEqual(csType, "CalGray")) { //$NON-NLS-1$
			PdfDictionary cs = (PdfDictionary) array.get(1);
			PdfArray whitePoint = (PdfArray) cs.get("whitepoint"); //$NON-NLS-1$
			PdfArray blackPoint = (PdfArray) cs.get("blackpoint"); //$NON-NLS-1$
			PdfObject gamma = cs.get("gamma"); //$NON-NLS-1$
			return new CalGrayColorSpace(whitePoint, blackPoint, gamma);
		} else if (ColorUtil.isEqual(csType, "CalRGB")) { //$NON-NLS-1$
			PdfDictionary cs = (PdfDictionary) array.get(1);
			PdfArray whitePoint = (PdfArray) cs.get("whitepoint"); //$NON-NLS-1$
			PdfArray blackPoint = (PdfArray) cs.get("blackpoint"); //$NON-NLS-1$
			PdfArray gamma = (PdfArray) cs.get("gamma"); //$NON-NLS-1$
			PdfArray matrix = (PdfArray) cs.get("Matrix"); //$NON-NLS-1$
			return new CalRGBColorSpace(whitePoint, blackPoint, gamma, matrix);
		} else if (ColorUtil.isEqual(csType, "Lab")) { //$NON-NLS-1$
			PdfDictionary cs = (PdfDictionary) array.get(1);
			PdfArray labWhitePoint = (PdfArray) cs.get("whitepoint"); //$NON-NLS-1$
			// Lab needs a white point; the black point and range are optional and stay null when
			// absent.
			if (labWhitePoint == null) {
				throw new PDFException("Missing white point in Lab color space."); //$NON-NLS-1$
			}
			float[] whitePoint = ColorUtil.toFloatArray(labWhitePoint);
			float[] blackPoint = null;
			PdfArray labBlackPoint = (PdfArray) cs.get("blackpoint"); //$NON-NLS-1$
			if (labBlackPoint != null) {
				blackPoint = ColorUtil.toFloatArray(labBlackPoint);
			}
			float[] range0, range1;
			range0 = range1 = null;
			PdfArray labRange = (PdfArray) cs.get("range"); //$NON-NLS-1$
			if (labRange != null) {
				// The four range values split into two pairs, so [-100 100 -50 50] gives range0
				// {-100, 100} and range1 {-50, 50}.
				range0 = new float[] {ColorUtil.toFloat(labRange.get(0)), ColorUtil.toFloat(labRange.get(1))};
				range1 = new float[] {ColorUtil.toFloat(labRange.get(2)), ColorUtil.toFloat(labRange.get(3))};				
			}
			return new LabColorSpace(whitePoint, blackPoint, range0, range1);
		} else if (ColorUtil.isEqual(csType, "CalCMYK")) { //$NON-NLS-1$
			// CalCMYK becomes plain DeviceCMYK and its parameter dictionary is not read.
			return DeviceCMYKColorSpace.getInstance();
		} else if (ColorUtil.isEqual(csType, "Pattern")) { //$NON-NLS-1$
			PdfColorSpace base = null;

			// An uncolored-pattern array such as [/Pattern /DeviceGray] names a base space, which
			// is converted recursively and may itself be a resource name.
			if (array.size() > 1) {
				base = convertColorSpace(array.get(1),pageResources); //Recursive call to convert underlying colorspace
			}else{
				base = DeviceRGBColorSpace.getInstance(); //Pattern colorspace defaults to RGB
			}
			return new PatternColorSpace(base);
		} else if (ColorUtil.isEqual(csType, "Separation")) { //$NON-NLS-1$
			// Layout is [/Separation name alternate tint]; the alternate is converted recursively
			// and the tint entry becomes a function through the document context. DeviceN below
			// uses the same layout with an array of names.
			String colorantName = ((PdfName) array.get(1)).getName();
			PdfColorSpace alternateCS = convertColorSpace(array.get(2),pageResources);
			PdfFunction tintFx = resources.getFunction(array.get(3));
			return new SeparationColorSpace(colorantName, alternateCS, tintFx);
		} else if (ColorUtil.isEqual(csType, "DeviceN")) { //$NON-NLS-1$
			PdfArray names = (PdfArray) array.get(1);
			PdfColorSpace alternateCS = convertColorSpace(array.get(2),pageResources);
			PdfFunction tintFx = resources.getFunction(array.get(3));
			return new DeviceNColorSpace(names, alternateCS, tintFx);
		} else if (ColorUtil.isEqual(csType, "Indexed") || ColorUtil.isEqual(csType, "I")) { //$NON-NLS-1$ //$NON-NLS-2$
			return parseIndexed(array,pageResources);
		} else if (ColorUtil.isEqual(csType, "ICCBased")) { //$NON-NLS-1$
			return parseIccBased(array,pageResources);
		} else if (ColorUtil.isEqual(csType, "DeviceRGB") || ColorUtil.isEqual(csType, "RGB")) { //$NON-NLS-1$ //$NON-NLS-2$
			return DeviceRGBColorSpace.getInstance();
		} else if (ColorUtil.isEqual(csType, "DeviceGray") || ColorUtil.isEqual(csType, "G")) { //$NON-NLS-1$ //$NON-NLS-2$
			return DeviceGrayColorSpace.getInstance();
		} else if (ColorUtil.isEqual(csType, "DeviceCMYK") || ColorUtil.isEqual(csType, "CMYK")) { //$NON-NLS-1$ //$NON-NLS-2$
			return DeviceCMYKColorSpace.getInstance();
		} else {
			throw new PDFException("Unsupported color space: " + csType);  //$NON-NLS-1$
		}
	}

	/**
	 * Reuses a cached space for the same profile stream. If loading the profile or the test
	 * conversion throws anything, the Alternate entry is converted instead, or without one N picks
	 * Gray, RGB or CMYK. These fallbacks are not cached, so the profile is retried on each call.
	 */
	private PdfColorSpace parseIccBased(PdfArray array,PdfResources pageResources) throws PDFException {
		PdfStream cs = (PdfStream) array.get(1);
		ICCBasedColorSpace ret = null;

		// See if we've already created it:
		ret = (ICCBasedColorSpace) cache.get(cs);
		if (ret == null) {
			// Try to create it.
			int csN = ColorUtil.toInt(cs.get("n")); //$NON-NLS-1$
			try {
				// Try to create the ICC profile
				ICC_Profile icc = ICC_Profile.getInstance(cs.getDecodedBytes());

				// Create a colorspace wrapping it:
				ret = new ICCBasedColorSpace(icc);

				// Run one conversion on a mid-range color so the transform is set up.
				ICC_ColorSpace iccCS = ret.getICCColorSpace();
				float [] pix = new float[icc.getNumComponents()];

				for (int i = 0; i < pix.length; i++) {
					// Midpoint of each component's range, e.g. 0.5 for a component spanning 0 to
					// 1; any error from the conversion is caught below and triggers the fallback.
					pix[i] = iccCS.getMinValue(i) + ((iccCS.getMaxValue(i) - iccCS.getMinValue(i)) / 2);
				}

				iccCS.toRGB(pix);

				//Cache the colorspace for use later
				cache.put(cs,ret);
				
			} catch (Throwable t) {
				// Couldn't get the ICC profile.  Use the alternative colorspace.
				PdfObject alt = cs.get("Alternate"); //$NON-NLS-1$

				if (alt == null) {
					// If there is no alternative colorspace, then just use the N value.
					if (csN == 1) {
						return DeviceGrayColorSpace.getInstance();
					} else if (csN == 3) {
						return DeviceRGBColorSpace.getInstance();
					} else if (csN == 4) {
						return DeviceCMYKColorSpace.getInstance();
					} else {
						// Any other N, such as 2, has no device equivalent.
						throw new PDFException("Invalid ICC based color space."); //$NON-NLS-1$
					}
				} else {
					return convertColorSpace(alt,pageResources);
				}
			}
		}

		return ret;
	}

	/**
	 * Builds an IndexColorModel palette by converting each lookup entry to RGB through the base
	 * space; the table comes from a stream or a string, with base.getNumComponents() bytes per
	 * entry.
	 */
	private IndexedColorSpace parseIndexed(PdfArray array,PdfResources pageResources) throws PDFException {
		IndexedColorSpace ret = null;
		PdfColorSpace base = convertColorSpace(array.get(1),pageResources);
		int hival = ColorUtil.toInt(array.get(2));
		if (hival < 0) {
			throw new PDFException("Invalid hival in indexed color space."); //$NON-NLS-1$
		}
		// An 8-bit index can address at most 256 entries.
		hival = Math.min(hival, 255);

		PdfObject lu = array.get(3);

		byte[] lookup;
		if (lu instanceof PdfStream) {
			lookup = ((PdfStream) lu).getDecodedBytes();
		} else if (lu instanceof PdfString){
			lookup = ((PdfString) lu).getBytes();
		} else {
			throw new PDFException("Invalid lookup table in indexed color space."); //$NON-NLS-1$
		}

		// A short table limits the converted entries: RGB base, hival 3 and 6 bytes give min(4, 2)
		// = 2. The palette is still sized for hival + 1 colors, and unfilled slots stay zero,
		// which is black.
		int entries = Math.min(hival + 1, lookup.length / base.getNumComponents());
		byte[] colorMap = new byte[3 * (hival + 1)];
		float[] decode = new float[base.getNumComponents()];
		for (int i = 0; i < entries; i++) {
			for (int j = 0; j < base.getNumComponents(); j++) {
				// Each byte scales to 0..1, so 0xFF becomes 1.0 and 0x80 about 0.502.
				decode[j] = (float) (lookup[(i * base.getNumComponents()) + j] & 0xFF) / 255.0f;
			}

			// If base color space is Lab, then scale values into its range before converting 
			if( base instanceof LabColorSpace){
				float[] range = ((LabColorSpace)base).getRange();
				decode[0] = range[0] + decode[0] * (range[1] - range[0]);
				decode[1] = range[2] + decode[1] * (range[3] - range[2]);
				decode[2] = range[4] + decode[2] * (range[5] - range[4]);
			}
			int rgb = base.toRgb(decode);

			 // The packed result splits into red, green and blue bytes; 0x336699 gives 0x33, 0x66
			 // and 0x99.
			 colorMap[i*3] = (byte) ((rgb & 0xff0000) >> 16);
			 colorMap[i*3 + 1] = (byte) ((rgb & 0xff00) >> 8);
			 colorMap[i*3 + 2] = (byte) (rgb & 0xff);
		}

		// 8 bits per index and hival + 1 opaque entries; the raw lookup bytes are kept alongside
		// the model.
		IndexColorModel cm = new IndexColorModel(8, hival + 1, colorMap, 0, false);
		ret = new IndexedColorSpace(cm, base, lookup);
		return ret;
	}
}
