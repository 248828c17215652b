package com.solvalio.document.xref;

import com.solvalio.document.PdfDocument;
import com.solvalio.document.PdfPage;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;

import java.awt.geom.Rectangle2D;

/**
 * What is drawn into an optional content group of a page. Its dictionary is a form XObject
 * over the page's media box, holding its own content and resources; the page draws it, and the
 * OC entry the page sets on it makes it show or hide with the group. Drawing uses the crop box
 * of the page, so coordinates mean the same as on the page itself.
 */
public class ContentGroupPage extends PdfPage {
	private ContentBuilder form;

	public ContentGroupPage(PdfDocument document, PdfPage page, Rectangle2D mediaBox) throws PDFException {
		super(document, mediaBox.getWidth(), mediaBox.getHeight());
		form = new ContentBuilder();
		form.put("Type", new PdfName("XObject")); //$NON-NLS-1$ //$NON-NLS-2$
		form.put("Subtype", new PdfName("Form")); //$NON-NLS-1$ //$NON-NLS-2$
		PdfArray bbox = new PdfArray();
		bbox.add(new PdfNumber(mediaBox.getX()));
		bbox.add(new PdfNumber(mediaBox.getY()));
		bbox.add(new PdfNumber(mediaBox.getMaxX()));
		bbox.add(new PdfNumber(mediaBox.getMaxY()));
		form.put("BBox", bbox); //$NON-NLS-1$
		pageDict = form;
		this.mediaBox = mediaBox;
		this.cropBox = page.getCropBox();
	}

	/**
	 * The form's own stream: everything drawn goes into the group.
	 */
	@Override
	protected ContentBuilder getContentStream() {
		return form;
	}
}
