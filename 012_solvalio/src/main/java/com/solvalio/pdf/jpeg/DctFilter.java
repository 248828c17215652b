/*
 * Turns a PDF image stream that carries a DCT (JPEG) filter into image sources that can be
 * decoded. The constructor records which filter name the stream uses. Each source is built from
 * the data that decodeUpTo returns for that name. It is wrapped in a ColorTransformFilter when the
 * inherited decode array requires one and the color space is not indexed. createFilteredImage also
 * picks a color space to match the JPEG's own component count, and resamples when the render scale
 * is not 1.
 */
package com.solvalio.pdf.jpeg;

import com.solvalio.graphics.color.DeviceCmykColorSpace;
import com.solvalio.graphics.color.DeviceGrayColorSpace;
import com.solvalio.graphics.color.DeviceRgbColorSpace;
import com.solvalio.graphics.color.IndexedColorSpace;
import com.solvalio.graphics.colorspace.PdfColorSpace;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.filter.DecodeParams;
import com.solvalio.pdf.io.filter.DocumentContext;
import com.solvalio.pdf.jpeg.codec.JpegDecodeException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.render.RenderContext;

import java.awt.Rectangle;

public class DctFilter extends ImageFilterBase {
	/**
	 * Set once by the constructor to the name found on the stream, with DCTDecode checked first,
	 * and later passed to decodeUpTo.
	 */
	private String filterName;

	public DctFilter(PdfDictionary dict, DocumentContext docContext, DecodeParams params) throws PDFException {
		super(dict, docContext, params);
		if (((PdfStream) dict).hasFilter("DCTDecode")) {
			filterName = "DCTDecode";
		} else if (((PdfStream) dict).hasFilter("DCT")) {
			filterName = "DCT";
		} else
			throw new PDFException("Invalid JPEG filter.");
	}

	/**
	 * The declared color space wins whenever its component count equals the JPEG's. Otherwise the
	 * transform value decides, and the component count chooses only for values other than 0, 2 and
	 * 4. Example: a declared 3-component space with a 4-component JPEG and transform 1 falls
	 * through to default and yields CMYK.
	 */
	private PdfColorSpace pickDecoder(int colorTransform, int jpegCompCount) throws PDFException {
		if (colorSpace.getNumComponents() == jpegCompCount)
			return colorSpace;

		switch (colorTransform) {
		case 0:
			return DeviceGrayColorSpace.getInstance();
		case 2:
			return DeviceRgbColorSpace.getInstance();
		case 4:
			return DeviceCmykColorSpace.getInstance();
		default:
			if (jpegCompCount == 1)
				return DeviceGrayColorSpace.getInstance();
			else if (jpegCompCount == 3)
				return DeviceRgbColorSpace.getInstance();
			else if (jpegCompCount == 4)
				return DeviceCmykColorSpace.getInstance();
			break;
		}

		// Reached only from the default branch, when the JPEG has a component count other than 1,
		// 3 or 4.
		throw new PDFException("Unable to decode JPEG image.");
	}

	/**
	 * Makes the same choice as pickDecoder, but wraps each result in a new DecoderWrapper.
	 */
	private DecoderWrapper pickDecoderStream(int colorTransform, int jpegCompCount) throws PDFException {
		if (colorSpace.getNumComponents() == jpegCompCount)
			return new DecoderWrapper(colorSpace);

		switch (colorTransform) {
		case 0:
			return new DecoderWrapper(DeviceGrayColorSpace.getInstance());
		case 2:
			return new DecoderWrapper(DeviceRgbColorSpace.getInstance());
		case 4:
			return new DecoderWrapper(DeviceCmykColorSpace.getInstance());
		default:
			if (jpegCompCount == 1)
				return new DecoderWrapper(DeviceGrayColorSpace.getInstance());
			else if (jpegCompCount == 3)
				return new DecoderWrapper(DeviceRgbColorSpace.getInstance());
			else if (jpegCompCount == 4)
				return new DecoderWrapper(DeviceCmykColorSpace.getInstance());
			break;
		}

		throw new PDFException("Unable to decode JPEG image.");
	}

	@Override
	protected FilteredImage createFilteredImage(RenderContext rjo, Rectangle renderBounds, float xScale, float yScale) throws PDFException {
		try {
			JpegStreamSource jpegSource = new JpegStreamSource(stream.decodeUpTo(filterName));
			ImageSource source = jpegSource;
			DecoderWrapper transform = pickDecoderStream(jpegSource.getColorTransform(), jpegSource.getJpegComponentCount());

			// Indexed color spaces never get the decode-array wrapper, even when isRequired is
			// true.
			if (ColorTransformFilter.isRequired(this.decodeArray) && !(colorSpace instanceof IndexedColorSpace)) {
				source = new ColorTransformFilter(source, this.decodeArray);
			}

			PdfColorSpace dec = pickDecoder(jpegSource.getColorTransform(), jpegSource.getJpegComponentCount());
			// At unit scale the source itself is cropped to renderBounds; at any other scale the
			// bounds go to ImageScaler instead.
			if (xScale == 1 && yScale == 1) {
				source.setRegion(renderBounds);
				return new FilteredImage(source, dec, transform);
			}

			ImageScaler resample = ImageScaler.create(source, renderBounds, xScale, yScale);

			return new FilteredImage(resample, dec, transform);
		} catch (JpegDecodeException jde) {
			throw new PDFException("Error creating JPEG Image", jde);
		}
	}

	/**
	 * Builds the same source chain as createFilteredImage, but with no cropping, scaling or color
	 * space choice.
	 */
	@Override
	public ImageSource createSourceImage() throws PDFException {
		try {
			ImageSource source = new JpegStreamSource(stream.decodeUpTo(filterName));

			if (ColorTransformFilter.isRequired(decodeArray) && !(colorSpace instanceof IndexedColorSpace)) {
				source = new ColorTransformFilter(source, decodeArray);
			}
			return source;
		} catch (JpegDecodeException e) {
			throw new PDFException("Error creating JPEG source", e);
		}
	}

	/**
	 * Reports the declared color space's count, which can differ from the JPEG component count
	 * that pickDecoder compares against.
	 */
	@Override
	public int getComponentCount() {
		return colorSpace.getNumComponents();
	}

}
