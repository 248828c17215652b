/*
 * Turns PDF image streams into DecodedImage objects, picking a decoder from the image-mask flag
 * and the stream's filters, and caches the results by the stream's indirect reference. getImage
 * checks the cache, resolves the colour space through the resource context (falling back to the
 * default space when /ColorSpace is absent), decodes, then stores the result. getInlineImage first
 * copies the abbreviated inline-image keys to their full names and then decodes the same way,
 * without using this cache. Any failure while decoding yields a blank image of the declared size,
 * and remove drops a cached entry so the next getImage decodes again.
 */
package com.solvalio.pdf.fonts;

import com.solvalio.render.color.DeviceGray;
import com.solvalio.graphics.colorspace.PdfColorSpace;
import com.solvalio.colorspace.ColorSpaces;
import com.solvalio.document.structure.OptionalContent;
import com.solvalio.engine.images.BlankImage;
import com.solvalio.engine.images.CcittFaxImage;
import com.solvalio.engine.images.Jbig2Image;
import com.solvalio.engine.images.JpxImage;
import com.solvalio.engine.images.RawImage;
import com.solvalio.pdf.PDFException;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.images.DctImage;
import com.solvalio.pdf.images.DecodedImage;
import com.solvalio.pdf.images.InlineImage;
import com.solvalio.pdf.base.CacheEntry;
import com.solvalio.pdf.support.ObjectCache;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;

public class ImageCreator {

	private static final String IMAGE_MASK = "ImageMask";

	private ObjectCache				 		cache;
	private ResourceContext					resourceContext;

	public ImageCreator( ResourceContext resourceContext ) {
		cache = new ObjectCache();
		this.resourceContext = resourceContext;
	}

	/**
	 * True only when the cache already holds an image for this stream's reference.
	 */
	public boolean isCached(PdfStream s) {
		PdfReference ref = s.getReference();

		if( cache.get( ref ) != null)
			return true;
		else
			return false;
	}

	public DecodedImage getImage(PdfStream s, ParseContext parseContext) throws PDFException {
		PdfReference ref = s.getReference();

		// A cache hit returns at once, skipping colour space resolution and decoding.
		DecodedImage result = (DecodedImage)cache.get( ref );

		if (result != null)
			return result;

		PdfColorSpace colorSpace = ColorSpaces.getDefault();
		PdfObject cs = s.get("ColorSpace");

		if( cs != null ) {
			colorSpace = resourceContext.getColorSpace(cs, parseContext);
		}

		result = createImage(s, colorSpace, parseContext);

		// Only streams that carry an indirect reference are stored, so any other stream is decoded
		// again on every call.
		if ( ref != null) {
			cache.put(ref, result);
		}

		return result;
	}

	/**
	 * Inline images use short keys such as W, H and CS, so copying them to the full names lets
	 * createImage and the decoder classes read inline and XObject images alike.
	 */
	public DecodedImage getInlineImage(ResourceContext resourceContext, PdfStream s, ParseContext parseContext, CacheEntry cache) throws PDFException {
		//BPC, CS, D, F, DP
		copyEntry ( s, "CS", "ColorSpace" );
		copyEntry ( s, "BPC", "BitsPerComponent" );
		copyEntry ( s, "D", "Decode" );
		copyEntry ( s, "F", "Filter" );
		copyEntry ( s, "H", "Height" );
		copyEntry ( s, "IM", IMAGE_MASK );
		copyEntry ( s, "W", "Width" );
		copyEntry ( s, "DP", "DecodeParms" );

		PdfColorSpace colorSpace = ColorSpaces.getDefault();
		PdfObject cs = s.get("ColorSpace");
		if( cs != null ) {
			colorSpace = resourceContext.getColorSpace(cs, parseContext);
		}

		return createImage(s, colorSpace, parseContext);
	}

	/**
	 * Copies only when the short key is present; if both names exist, the short key's value
	 * replaces the full one.
	 */
	private void copyEntry(PdfStream s, String inlineKey, String resourceKey) throws PDFException {
		if (s.get(inlineKey) != null) {
			s.put(resourceKey, s.get(inlineKey));
		}
	}

	private DecodedImage createImage(PdfStream s, PdfColorSpace colorSpace, ParseContext parseContext) throws PDFException {
		try {
			// The stencil mask test runs before any filter test, so a mask always goes to
			// InlineImage whatever its filter.
			if (s.get(IMAGE_MASK) != null && ColorUtil.toBoolean(s.get(IMAGE_MASK))) { // it is a stencil image mask
				return new InlineImage( s, resourceContext, parseContext );
			}

			OptionalContent ocg = null;
			PdfDictionary oc = (PdfDictionary) s.get("OC");

			if (oc != null) {
				ocg = new OptionalContent(oc, resourceContext.getLayerManager());
			}

			DecodedImage toReturn;

			// Filters are tested in a fixed order (DCT under either name, then JPX, then JBIG2,
			// then CCITT), and the first match wins.
			if (s.hasFilter("DCTDecode") || s.hasFilter("DCT")) { // JPEG Image
				toReturn = new DctImage( s, resourceContext, parseContext );
				toReturn.setOptionalContent(ocg);
				return toReturn;
			}

			if( s.hasFilter("JPXDecode") ) {
				toReturn = new JpxImage( s, resourceContext, parseContext );
				toReturn.setOptionalContent(ocg);
				return toReturn;
			}

			if( s.hasFilter("JBIG2Decode") ) {
				toReturn = new Jbig2Image( s, resourceContext, parseContext );
				toReturn.setOptionalContent(ocg);
				return toReturn;
			}

			// CCITT decoding is chosen only for a DeviceGray colour space; any other space falls
			// through to RawImage.
			if( s.hasFilter("CCITTFaxDecode") && colorSpace instanceof DeviceGray ) {
				toReturn = new CcittFaxImage( s, resourceContext, parseContext );
				toReturn.setOptionalContent(ocg);
				return toReturn;
			}

			toReturn = new RawImage( s, resourceContext, parseContext );
			toReturn.setOptionalContent(ocg);
			return toReturn;

		} catch (Throwable t) { // failed to create the image, fall back to a blank image of the declared size
			Logger.logError(t, "Error creating image: ");

			return BlankImage.create(ColorUtil.toInt(s.get("Width")),
					ColorUtil.toInt(s.get("Height")));
		}
	}


	public void remove(PdfReference ref) {
		cache.remove(ref);
	}
}
