package com.solvalio.eb.graphics;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.objects.ContentStream;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;

import java.awt.geom.Rectangle2D;

/**
 * A new appearance form XObject: a content stream with Type XObject, Subtype Form, the bounding
 * box, the resources and, when asked, a transparency group. The content is written into it and
 * the form is then stored as an appearance.
 */
public class AppearanceForm {

	private final ContentStream form = new ContentStream();

	/**
	 * @param document the document the form is made for
	 * @param resources the form's resources, or null for an empty resource dictionary
	 * @param bbox the form's bounding box in form space
	 * @param group true to make the form a transparency group
	 */
	public AppearanceForm(PdfDocumentReader document, PdfDictionary resources, Rectangle2D bbox, boolean group) {
		form.put("Type", new PdfName("XObject")); //$NON-NLS-1$ //$NON-NLS-2$
		form.put("Subtype", new PdfName("Form")); //$NON-NLS-1$ //$NON-NLS-2$
		PdfArray box = new PdfArray();
		box.add(new PdfNumber(bbox.getMinX()));
		box.add(new PdfNumber(bbox.getMinY()));
		box.add(new PdfNumber(bbox.getMaxX()));
		box.add(new PdfNumber(bbox.getMaxY()));
		form.put("BBox", box); //$NON-NLS-1$
		form.put("Resources", resources != null ? resources : new PdfDictionary()); //$NON-NLS-1$
		if (group) {
			PdfDictionary groupDict = new PdfDictionary();
			groupDict.put("S", new PdfName("Transparency")); //$NON-NLS-1$ //$NON-NLS-2$
			form.put("Group", groupDict); //$NON-NLS-1$
		}
	}

	/**
	 * The content stream the appearance is written into.
	 */
	public ContentStream getContent() {
		return form;
	}

	/**
	 * The form XObject: the content stream with its dictionary entries.
	 */
	public PdfDictionary getFormDictionary() {
		return form;
	}
}
