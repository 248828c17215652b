package com.solvalio.optimize.convert;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.image.ImageStream;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdfOptimizer.ImageOutput;

/**
 * An image with what it is to become and, once converted, its new data.
 */
public class ConvertedImage {
	private ImageStream stream;

	private ImageOutput output;

	private byte[] data;

	private String filter;

	private String colorSpace;

	private int bitsPerComponent;

	private int width;

	private int height;

	public ConvertedImage(ImageStream stream, ImageOutput output) {
		this.stream = stream;
		this.output = output;
	}

	public ImageStream getStream() {
		return stream;
	}

	public ImageOutput getOutput() {
		return output;
	}

	/**
	 * Keeps the encoded image, to be put into the image object by apply.
	 */
	void setResult(byte[] data, String filter, String colorSpace, int bitsPerComponent, int width, int height) {
		this.data = data;
		this.filter = filter;
		this.colorSpace = colorSpace;
		this.bitsPerComponent = bitsPerComponent;
		this.width = width;
		this.height = height;
	}

	/**
	 * Puts the new data into the image object; an image that was not converted is left as it is.
	 * The decoding entries of the old data go, since the new data is plain samples.
	 */
	public void apply() throws PDFException {
		if (data == null) {
			return;
		}
		PdfStream image = stream.getImageObject();
		image.remove("DecodeParms");
		image.remove("Decode");
		image.put("Width", new PdfInteger(width));
		image.put("Height", new PdfInteger(height));
		image.put("BitsPerComponent", new PdfInteger(bitsPerComponent));
		image.put("ColorSpace", new PdfName(colorSpace));
		image.setDataWithFilter(data, filter);
	}
}
