/*
 * An image provider for an image reached through a PdfReference. Each getter resolves the
 * reference, asks the resources to load the image, and reports the property of the resulting
 * DecodedImage.
 */
package com.solvalio.pdf.fonts.loader;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.imaging.DecodedImage;
import com.solvalio.pdf.fonts.ImageProvider;
import com.solvalio.pdf.objects.FilteredStream;
import com.solvalio.pdf.objects.PdfReference;

import java.awt.image.BufferedImage;

public class PdfImage extends ImageObject implements ImageProvider {
	
	public PdfImage(AnnotRect resources, PdfReference ref) {
		super(resources, ref);
	}

	@Override
	public BufferedImage getImage() throws PDFException {
		return getDecodedImage().getImage();
	}

	@Override
	public int getWidth() throws PDFException {
		return getDecodedImage().getWidth();
	}

	@Override
	public int getHeight() throws PDFException {
		return getDecodedImage().getHeight();
	}

	@Override
	public String getColorSpaceName() throws PDFException {
		return getDecodedImage().getColorSpaceName();
	}

	@Override
	public String getFilterName() throws PDFException {
		return getDecodedImage().getFilterName();
	}
	
	@Override
	public int getBitsPerComponent() throws PDFException {
		return getDecodedImage().getBitsPerComponent();
	}
	
	@Override
	public int getComponentCount() throws PDFException {
		return getDecodedImage().getComponentCount();
	}

	protected DecodedImage getDecodedImage() throws PDFException {
		// Called by every getter; the reference is resolved on each call, no field flags are
		// given, and the resolved object must be a FilteredStream.
		return resources.loadImage((FilteredStream) reference.resolve(), null);
	}
	
}
