/*
 * Presents a referenced image stream through ImageInfo. Each accessor resolves the reference, asks
 * the owning DocumentContext for the PdfImage and reads one property from it.
 */
package com.solvalio.pdf.font;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.image.PdfImage;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.resources.ImageInfo;

import java.awt.image.BufferedImage;

public class PdfImageSource extends ObjectReference implements ImageInfo {

	public PdfImageSource(DocumentContext owner, PdfReference imageRef) {
		super(owner, imageRef);
	}

	@Override
	public BufferedImage getImage() throws PDFException {
		return loadImage().getImage();
	}

	@Override
	public int getWidth() throws PDFException {
		return loadImage().getWidth();
	}

	@Override
	public int getHeight() throws PDFException {
		return loadImage().getHeight();
	}

	@Override
	public String getColorSpaceName() throws PDFException {
		return loadImage().getColorSpaceName();
	}

	@Override
	public String getFilterName() throws PDFException {
		return loadImage().getFilterName();
	}

	@Override
	public int getBitsPerComponent() throws PDFException {
		return loadImage().getBitsPerComponent();
	}

	@Override
	public int getComponentCount() throws PDFException {
		return loadImage().getComponentCount();
	}
	
	/**
	 * Page resources are passed as null, and whether repeated calls reuse one image depends on the
	 * owner's getImage.
	 */
	protected PdfImage loadImage() throws PDFException {
		return owner.getImage((PdfStream) directObject.resolve(), null);
	}
}
