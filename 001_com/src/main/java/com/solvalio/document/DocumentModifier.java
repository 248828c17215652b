package com.solvalio.document;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.StampAnnotation;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.xfa.text.AppearanceStream;

import java.awt.Image;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Changes made to a document's objects on behalf of the viewer.
 */
public class DocumentModifier {

	private DocumentModifier() {
	}

	/**
	 * Makes an image stamp ready to be put on a page of the document: the image is written to the
	 * document once and the stamp gets a normal appearance (AP N) that draws it over the stamp's
	 * bounds. A stamp without an image is left as it is.
	 */
	public static void prepareStamp(PdfDocumentReader document, StampAnnotation stamp) throws PDFException {
		Image image = stamp.getImage();
		if (image == null) {
			return;
		}
		ImageOptions options = stamp instanceof AppearanceStream && ((AppearanceStream) stamp).getImageOptions() != null
				? ((AppearanceStream) stamp).getImageOptions() : new ImageOptions(0, 1f);
		PdfReference imageRef = document.getImageReference(image, options);

		double width = stamp.getBounds().getWidth();
		double height = stamp.getBounds().getHeight();

		PdfDictionary xobjects = new PdfDictionary();
		xobjects.put("Im0", imageRef); //$NON-NLS-1$
		PdfDictionary resources = new PdfDictionary();
		resources.put("XObject", xobjects); //$NON-NLS-1$

		PdfArray bbox = new PdfArray();
		bbox.add(new PdfNumber(0));
		bbox.add(new PdfNumber(0));
		bbox.add(new PdfNumber(width));
		bbox.add(new PdfNumber(height));

		PdfDictionary formDict = new PdfDictionary();
		formDict.put("Type", new PdfName("XObject")); //$NON-NLS-1$ //$NON-NLS-2$
		formDict.put("Subtype", new PdfName("Form")); //$NON-NLS-1$ //$NON-NLS-2$
		formDict.put("BBox", bbox); //$NON-NLS-1$
		formDict.put("Resources", resources); //$NON-NLS-1$
		PdfStream form = new PdfStream(formDict);
		// The image fills the unit square, so it is stretched to the stamp's size.
		form.setData(String.format(Locale.ROOT, "q %.4f 0 0 %.4f 0 0 cm /Im0 Do Q", width, height) //$NON-NLS-1$
				.getBytes(StandardCharsets.US_ASCII));

		PdfDictionary ap = new PdfDictionary();
		ap.put("N", document.getWriter().addObject(form)); //$NON-NLS-1$
		stamp.getDictionary().put("AP", ap); //$NON-NLS-1$
	}
}
