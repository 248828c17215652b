/*
 * Builds PdfImage objects from image streams: indirect ones are cached by object reference, inline
 * ones are not. Both paths resolve the color space through the DocumentContext, defaulting to
 * DeviceRGB. They then call createImageObject, which picks an implementation by image-mask flag
 * and filter and substitutes a placeholder on any failure. evictImage drops a cached entry so the
 * next getImage rebuilds it.
 */
package com.solvalio.pdf.font;

import com.solvalio.core.colorspace.DeviceGrayColorSpace;
import com.solvalio.core.colorspace.DeviceRGBColorSpace;
import com.solvalio.graphics.colorspace.PdfColorSpace;
import com.solvalio.document.structure.OptionalContent;
import com.solvalio.core.image.CcittImage;
import com.solvalio.core.image.FlateImage;
import com.solvalio.core.image.Jbig2Image;
import com.solvalio.core.image.JpxImage;
import com.solvalio.core.image.PlaceholderImage;
import com.solvalio.pdf.PDFException;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.image.ImageMask;
import com.solvalio.pdf.image.JpegImage;
import com.solvalio.pdf.image.PdfImage;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.util.ColorSpaceCache;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.util.ReferenceCache;

public class ImageFactory {
	/**
	 * An image marked as an image mask.
	 */
	private static final String IMAGE_MASK_KEY = "ImageMask"; //$NON-NLS-1$


	/**
	 * Cache of images by reference.
	 */
	private ReferenceCache imageCache;

	/**
	 * Resources from which we're creating images.
	 */
	private DocumentContext resources;

	/**
	 * Create a new image factory.
	 */
	public ImageFactory(DocumentContext res) {
		resources = res;

		imageCache = new ReferenceCache();
	}
	
	/**
	 * Consults the reference cache only; getImage stores only streams that have a reference.
	 */
	public boolean hasCachedImage(PdfStream imgStream) {
		PdfReference imgRef = imgStream.getReference();
		if(imageCache.get(imgRef) != null)
			return true;
		else
			return false;
	}

	public PdfImage getImage(PdfStream imgStream, PdfResources pdfResources) throws PDFException {
		PdfReference imgRef = imgStream.getReference();
		PdfImage ig = (PdfImage) imageCache.get(imgRef);
		if (ig != null) {
			return ig;
		}

		PdfColorSpace imgCS = DeviceRGBColorSpace.getInstance();

		PdfObject csObj = imgStream.get("ColorSpace"); //$NON-NLS-1$
		if (csObj != null) {
			imgCS = resources.getColorSpace(csObj, pdfResources);
		}

		PdfImage ret = createImageObject(imgStream, imgCS, pdfResources);
		// Direct streams have no reference and are rebuilt on each call.
		if (imgRef != null) {
			imageCache.put(imgRef, ret);
		}
		return ret;
	}

	/**
	 * Create an inline image, expanding its abbreviated keys first.
	 */
	public PdfImage createImage(DocumentContext resources, PdfStream img, PdfResources pdfResources, ColorSpaceCache icf) throws PDFException {
		// Inline dictionaries use abbreviated keys, and each one found is copied under its full
		// name with the short key left in place, so later code reads only full names. The
		// resources parameter is used only for getInlineColorSpace; createImageObject uses the
		// factory's own context.
		renameKey(img, "CS", "ColorSpace"); //$NON-NLS-1$ //$NON-NLS-2$
		renameKey(img, "BPC", "BitsPerComponent"); //$NON-NLS-1$ //$NON-NLS-2$
		renameKey(img, "D", "decode"); //$NON-NLS-1$ //$NON-NLS-2$
		renameKey(img, "F", "Filter"); //$NON-NLS-1$ //$NON-NLS-2$
		renameKey(img, "H", "Height"); //$NON-NLS-1$ //$NON-NLS-2$
		renameKey(img, "IM", IMAGE_MASK_KEY); //$NON-NLS-1$
		renameKey(img, "W", "Width"); //$NON-NLS-1$ //$NON-NLS-2$
		renameKey(img, "DP", "DecodeParms"); //$NON-NLS-1$ //$NON-NLS-2$

		PdfColorSpace imgCS = DeviceRGBColorSpace.getInstance();

		PdfObject csObj = img.get("ColorSpace"); //$NON-NLS-1$
		if (csObj != null) {
			imgCS = resources.getInlineColorSpace(csObj, pdfResources, icf);
		}

		return createImageObject(img, imgCS, pdfResources);
	}

	private void renameKey(PdfStream img, String orig, String newKey) throws PDFException {
		if (img.get(orig) != null) {
			img.put(newKey, img.get(orig));
		}
	}

	// Create an image object according to the stream's filter.
	private PdfImage createImageObject(PdfStream img, PdfColorSpace imgCS, PdfResources pdfResources) throws PDFException {
		try {
			// Check for image mask.
			if (img.get(IMAGE_MASK_KEY) != null && ColorUtil.toBoolean(img.get(IMAGE_MASK_KEY))) {
				return new ImageMask(img, resources, pdfResources);
			}

			OptionalContent ocPdf = null;
			PdfDictionary ocDict = (PdfDictionary) img.get("OC"); //$NON-NLS-1$
			if (ocDict != null) {
				ocPdf = new OptionalContent(ocDict, resources.getOCProperties());
			}

			// Filters are tested in this order. CCITT data gets its own class only with a
			// DeviceGray space, and everything else, including other filters or none, goes to
			// FlateImage.
			if (img.hasFilter("DCTDecode") || img.hasFilter("DCT")) { //$NON-NLS-1$ //$NON-NLS-2$
				JpegImage igJPEG = new JpegImage(img, resources, pdfResources);
				igJPEG.setOptionalContent(ocPdf);
				return igJPEG;
			} else if (img.hasFilter("JPXDecode")) { //$NON-NLS-1$
				JpxImage igJPX = new JpxImage(img, resources, pdfResources);
				igJPX.setOptionalContent(ocPdf);
				return igJPX;
			} else if (img.hasFilter("JBIG2Decode")) { //$NON-NLS-1$
				Jbig2Image igJBIG2 = new Jbig2Image(img, resources, pdfResources);
				igJBIG2.setOptionalContent(ocPdf);
				return igJBIG2;
			} else if (img.hasFilter("CCITTFaxDecode") && imgCS instanceof DeviceGrayColorSpace) { //$NON-NLS-1$
				CcittImage igCCITT = new CcittImage(img, resources, pdfResources);
				igCCITT.setOptionalContent(ocPdf);
				return igCCITT;
			} else {
				FlateImage igFlate = new FlateImage(img, resources, pdfResources);
				igFlate.setOptionalContent(ocPdf);
				return igFlate;
			}
		} catch (Throwable t) {
			// Any error, including one thrown by a constructor, yields a placeholder of the
			// declared Width and Height.
			Logger.logError(t, "Error creating image: "); //$NON-NLS-1$
			int width = ColorUtil.toInt(img.get("Width")); //$NON-NLS-1$
			int height = ColorUtil.toInt(img.get("Height")); //$NON-NLS-1$
			return PlaceholderImage.create(width, height);
		}
	}

	/**
	 * The next getImage for this reference builds the image again.
	 */
	public void evictImage(PdfReference imgRef) {
		imageCache.remove(imgRef);
	}
}
