package com.solvalio.pdf.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.font.LayerManager;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.render.destinations.DocumentContext;
import com.solvalio.render.image.PdfImage;

import java.awt.image.BufferedImage;

/**
 * An image XObject, with what its data says about it and a way to decode it.
 */
public class ImageStream {
	private PdfStream image;

	private LayerManager layers;

	/**
	 * @param layers
	 *            the document's layer state, which decoding goes through.
	 */
	public ImageStream(PdfStream image, LayerManager layers) {
		this.image = image;
		this.layers = layers;
	}

	public PdfStream getImageObject() {
		return image;
	}

	public int getWidth() throws PDFException {
		return ColorUtil.toInt(image.get("Width"));
	}

	public int getHeight() throws PDFException {
		return ColorUtil.toInt(image.get("Height"));
	}

	public int getBitsPerComponent() throws PDFException {
		if (isImageMask()) {
			return 1;
		}
		return ColorUtil.toInt(image.get("BitsPerComponent"), 8);
	}

	public boolean isImageMask() throws PDFException {
		return ColorUtil.toBoolean(image.get("ImageMask"), false);
	}

	/**
	 * The family of the colour space (DeviceRGB, ICCBased, Indexed ...), or an empty string for an
	 * image mask or an image without one.
	 */
	public String getColorSpaceName() throws PDFException {
		PdfObject cs = image.get("ColorSpace");
		if (cs instanceof PdfArray && ((PdfArray) cs).size() > 0) {
			cs = ((PdfArray) cs).get(0);
		}
		return cs instanceof PdfName ? ((PdfName) cs).getName() : "";
	}

	/**
	 * The number of colour components of a pixel; an indexed image counts those of its base space.
	 */
	public int getComponents() throws PDFException {
		return components(image.get("ColorSpace"));
	}

	private static int components(PdfObject cs) throws PDFException {
		if (cs instanceof PdfName) {
			String name = ((PdfName) cs).getName();
			if (name.equals("DeviceRGB") || name.equals("RGB") || name.equals("CalRGB") || name.equals("Lab")) {
				return 3;
			} else if (name.equals("DeviceCMYK") || name.equals("CMYK")) {
				return 4;
			}
			return 1;
		}
		if (!(cs instanceof PdfArray) || ((PdfArray) cs).size() == 0) {
			return 1;
		}
		PdfArray arr = (PdfArray) cs;
		String family = arr.get(0) instanceof PdfName ? ((PdfName) arr.get(0)).getName() : "";
		if (family.equals("ICCBased") && arr.size() > 1 && arr.get(1) instanceof PdfStream) {
			return ColorUtil.toInt(((PdfStream) arr.get(1)).get("N"), 3);
		} else if ((family.equals("Indexed") || family.equals("I")) && arr.size() > 1) {
			return components(arr.get(1));
		} else if (family.equals("DeviceN") && arr.size() > 1 && arr.get(1) instanceof PdfArray) {
			return ((PdfArray) arr.get(1)).size();
		} else if (family.equals("Separation")) {
			return 1;
		}
		return components(arr.get(0));
	}

	/**
	 * The last filter of the data, the one that gives the image its compression, or "None".
	 */
	public String getCompressionName() throws PDFException {
		PdfObject filter = image.get("Filter");
		if (filter instanceof PdfArray && ((PdfArray) filter).size() > 0) {
			filter = ((PdfArray) filter).get(((PdfArray) filter).size() - 1);
		}
		return filter instanceof PdfName ? ((PdfName) filter).getName() : "None";
	}

	/**
	 * The decoded pixels, or null where the image cannot be decoded.
	 */
	public BufferedImage getImage() throws PDFException {
		return new PdfImage(image, null, new DocumentContext(layers)).getImage();
	}
}
