/*
 * Builds DecodedImage objects from PDF image streams. loadImage caches its results by the stream's
 * indirect reference and resolves the ColorSpace entry through the resources, defaulting to RGB.
 * createImage serves inline images: it first copies abbreviated keys to their full names and does
 * not cache. Both paths end in createImageObject, which picks a stencil or an image class from the
 * last filter and attaches optional content visibility. Any failure yields an empty image sized
 * from Width and Height.
 */
package com.solvalio.pdf.fonts.loader;

import com.solvalio.graphics.colorspace.PdfColorSpace;
import com.solvalio.graphics.colorspace.GrayColorSpace;
import com.solvalio.graphics.colorspace.RgbColorSpace;
import com.solvalio.document.structure.OptionalContent;
import com.solvalio.graphics.image.CcittImage;
import com.solvalio.graphics.image.EmptyImage;
import com.solvalio.graphics.image.Jbig2Image;
import com.solvalio.graphics.image.JpxImage;
import com.solvalio.graphics.image.RawImage;
import com.solvalio.pdf.PDFException;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.imaging.DctImage;
import com.solvalio.pdf.imaging.DecodedImage;
import com.solvalio.pdf.imaging.StencilImage;
import com.solvalio.pdf.objects.FilteredStream;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.support.ObjectCache;
import com.solvalio.pdf.support.ObjectCache2;
import com.solvalio.pdf.dialogs.ColorUtil;

public class ImageLoader {
	
	private static final String IMAGE_MASK_KEY = "imagemask";
	/**
	 * Maps a PdfReference to the DecodedImage decoded from that stream.
	 */
	private ObjectCache cache = new ObjectCache();
	private AnnotRect resources;
	
	public ImageLoader(AnnotRect resources) {
		this.resources = resources;
	}
	
	public boolean isCached(FilteredStream stream) {
		PdfReference ref = stream.getReference();
		if (cache.get(ref) != null) {
			return true;
		}
		return false;
	}
	
	public DecodedImage loadImage(FilteredStream stream, FieldFlags flags) throws PDFException {
		PdfReference ref = stream.getReference();
		// A cache hit skips color space parsing and decoding entirely.
		DecodedImage di = (DecodedImage) cache.get(ref);
		if (di != null) {
			return di;
		}
		
		PdfColorSpace cs = RgbColorSpace.getInstance();
		PdfObject csNode = stream.get("ColorSpace");
		if (csNode != null) {
			cs = resources.parseColorSpace(csNode, flags);
		}
		
		di = createImageObject(stream, cs, flags, resources);

		// Streams without a reference are never cached, so they are decoded again on each call.
		if (ref != null) {
			cache.put(ref, di);
		}
		return di;
	}
	
	/**
	 * The profiles cache is passed on so that ICC profiles can be shared while parsing the inline
	 * color space.
	 */
	public DecodedImage createImage(AnnotRect resources, FilteredStream stream, FieldFlags flags, ObjectCache2 profiles) throws PDFException {
		// Expand abbreviated inline image keys to their full names
		copyEntry(stream, "CS", "ColorSpace");
		copyEntry(stream, "BPC", "BitsPerComponent");
		copyEntry(stream, "D", "decode");
		copyEntry(stream, "F", "Filter");
		copyEntry(stream, "H", "Height");
		copyEntry(stream, "IM", IMAGE_MASK_KEY);
		copyEntry(stream, "W", "Width");
		copyEntry(stream, "DP", "DecodeParms");
	
		PdfColorSpace cs = RgbColorSpace.getInstance();
		PdfObject csNode = stream.get("ColorSpace");
		if (csNode != null)
			cs = resources.parseColorSpace(csNode, flags, profiles);
		
		return createImageObject(stream, cs, flags, resources);
	}
	
	/**
	 * Copies the value of key1 to key2 only when key1 exists, overwriting key2 and leaving key1 in
	 * place.
	 */
	private void copyEntry(FilteredStream stream, String key1, String key2) throws PDFException {
		if (stream.get(key1) != null)
			stream.put(key2, stream.get(key1));
	}
	
	private DecodedImage createImageObject(FilteredStream stream, PdfColorSpace colorSpace, FieldFlags flags, AnnotRect resources) throws PDFException {
		try {
			// An image mask set to true takes precedence over every filter and color space.
			if (stream.get(IMAGE_MASK_KEY) != null && ColorUtil.toBoolean(stream.get(IMAGE_MASK_KEY))) {
				//A stencil mask is a boolean mask
				return new StencilImage(stream, resources, flags);
			}
	
			OptionalContent ocv = null;
			PdfDictionary ocdict = (PdfDictionary) stream.get("OC");
			if (ocdict != null)
				ocv = new OptionalContent(ocdict, resources.getOptionalContent());
	
			// Only the last filter in the chain decides the image class.
			if (stream.isLastFilter("DCTDecode") || stream.isLastFilter("DCT")) {
				DctImage img = new DctImage(stream, resources, flags);
				img.setContentVisibility(ocv);
				return img;
			} else if (stream.isLastFilter("JPXDecode")) {
				JpxImage img = new JpxImage(stream, resources, flags);
				img.setContentVisibility(ocv);
				return img;
			} else if (stream.isLastFilter("JBIG2Decode")) {
				Jbig2Image img = new Jbig2Image(stream, resources, flags);
				img.setContentVisibility(ocv);
				return img;
			} else if (stream.isLastFilter("ccittfaxdecode") && colorSpace instanceof GrayColorSpace) {
				CcittImage img = new CcittImage(stream, resources, flags);
				img.setContentVisibility(ocv);
				return img;
			} else {
				RawImage img = new RawImage(stream, resources, flags);
				img.setContentVisibility(ocv);
				return img;
			}
		} catch (Throwable e) {
			Logger.logError(e, "Error creating image: "); //$NON-NLS-1$
			// The logged failure is replaced by an empty image with the stream's Width and Height,
			// so callers still get an object of the expected size.
			return EmptyImage.create(ColorUtil.toInt(stream.get("Width")), ColorUtil.toInt(stream.get("Height")));
		}
	}

	/**
	 * After removal, the next loadImage for this reference decodes the stream again.
	 */
	public void removeFromCache(PdfReference ref) {
		cache.remove(ref);
	}
}
