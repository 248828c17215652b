package com.solvalio.pdfOptimizer.core;

import com.solvalio.optimize.convert.ConvertedImage;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The images to be written again, by the reference of their image object.
 */
public class ImageConversions {
	private Hashtable<PdfReference, ConvertedImage> conversions = new Hashtable<PdfReference, ConvertedImage>();

	public void put(PdfStream imageObject, ConvertedImage image) {
		conversions.put(imageObject.getReference(), image);
	}

	public ConvertedImage get(PdfReference ref) {
		return conversions.get(ref);
	}

	public int size() {
		return conversions.size();
	}

	public Enumeration<PdfReference> references() {
		return conversions.keys();
	}

	/**
	 * Puts the new data of every converted image into its image object.
	 */
	void apply() throws PDFException {
		for (ConvertedImage image : conversions.values()) {
			image.apply();
		}
	}
}
