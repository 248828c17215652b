package com.solvalio.pdf.images;

import com.solvalio.colorspace.ColorSpaces;
import com.solvalio.document.structure.OptionalContent;
import com.solvalio.graphics.colorspace.PdfColorSpace;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.fonts.ParseContext;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.render.image.PdfImage;

import java.awt.image.BufferedImage;

/**
 * An image XObject or inline image with its pixels decoded, in the colour space its dictionary
 * names (DeviceRGB where it names none). The pixels are decoded when the image is made, so an
 * image that cannot be decoded fails at once.
 */
public class DecodedImage {

	protected final PdfStream stream;
	protected final PdfColorSpace colorSpace;

	private BufferedImage image;
	private OptionalContent optionalContent;

	public DecodedImage(PdfStream stream, ResourceContext resourceContext, ParseContext parseContext) throws PDFException {
		this.stream = stream;
		PdfObject cs = stream.get("ColorSpace"); //$NON-NLS-1$
		colorSpace = cs != null ? resourceContext.getColorSpace(cs, parseContext) : ColorSpaces.getDefault();
		image = decode();
		if (image == null) {
			throw new PDFException("Unable to decode image."); //$NON-NLS-1$
		}
	}

	/**
	 * An image of pixels already made, without a dictionary.
	 */
	protected DecodedImage(BufferedImage image) {
		this.stream = null;
		this.colorSpace = ColorSpaces.getDefault();
		this.image = image;
	}

	/**
	 * Samples, DCT data and masks are decoded by the renderer's image decoder.
	 */
	protected BufferedImage decode() throws PDFException {
		return new PdfImage(stream, colorSpace).getImage();
	}

	public BufferedImage toBufferedImage() throws PDFException {
		return image;
	}

	public int getWidth() throws PDFException {
		return stream != null ? ColorUtil.toInt(stream.get("Width")) : image.getWidth(); //$NON-NLS-1$
	}

	public int getHeight() throws PDFException {
		return stream != null ? ColorUtil.toInt(stream.get("Height")) : image.getHeight(); //$NON-NLS-1$
	}

	public int getBitsPerComponent() throws PDFException {
		return stream != null ? ColorUtil.toInt(stream.get("BitsPerComponent"), 1) : 8; //$NON-NLS-1$
	}

	public int getNumComponents() throws PDFException {
		return colorSpace.getNumComponents();
	}

	/**
	 * Null where there is no filter; the names of a filter array are joined by ", ".
	 */
	public String getFilterName() throws PDFException {
		PdfObject obj = stream != null ? stream.get("Filter") : null; //$NON-NLS-1$
		if (obj instanceof PdfName) {
			return ((PdfName) obj).getName();
		}
		if (!(obj instanceof PdfArray)) {
			return null;
		}
		StringBuilder name = new StringBuilder();
		for (int i = 0; i < ((PdfArray) obj).size(); i++) {
			PdfObject entry = ((PdfArray) obj).get(i);
			if (entry instanceof PdfName) {
				name.append(name.length() > 0 ? ", " : "").append(((PdfName) entry).getName()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return name.length() > 0 ? name.toString() : null;
	}

	/**
	 * The family of the colour space as the dictionary names it, DeviceRGB where it names none.
	 */
	public String getColorSpaceName() throws PDFException {
		PdfObject obj = stream != null ? stream.get("ColorSpace") : null; //$NON-NLS-1$
		if (obj instanceof PdfArray && ((PdfArray) obj).size() > 0) {
			obj = ((PdfArray) obj).get(0);
		}
		return obj instanceof PdfName ? ((PdfName) obj).getName() : "DeviceRGB"; //$NON-NLS-1$
	}

	public OptionalContent getOptionalContent() {
		return optionalContent;
	}

	public void setOptionalContent(OptionalContent optionalContent) {
		this.optionalContent = optionalContent;
	}
}
