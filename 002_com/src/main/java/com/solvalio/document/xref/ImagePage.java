package com.solvalio.document.xref;

import com.solvalio.document.PdfDocument;
import com.solvalio.document.PdfPage;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfReference;

import java.awt.geom.AffineTransform;

/**
 * A new page the size of an image at its resolution, showing the image over the whole page:
 * 1700 by 2200 pixels at 200 dpi make a 612 by 792 point page.
 */
public class ImagePage extends PdfPage {

	public ImagePage(PdfDocument document, PdfImage image) throws PDFException {
		super(document, image.getPointWidth(), image.getPointHeight());
		PdfReference imageRef = PdfReference.createReference(pageDict, image);
		String imageName = resources.addImage(pageDict, imageRef);

		// An image fills the unit square, so it is scaled to the page size.
		ContentBuilder content = getContentStream();
		content.append("q\n"); //$NON-NLS-1$
		content.append(AffineTransform.getScaleInstance(image.getPointWidth(), image.getPointHeight()), " cm"); //$NON-NLS-1$
		content.append("/" + imageName + " Do\n"); //$NON-NLS-1$ //$NON-NLS-2$
		content.append("Q\n"); //$NON-NLS-1$
	}
}
