package com.solvalio.pdf.util;

import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfStream;

import java.awt.geom.Rectangle2D;

/**
 * The form XObject an annotation appearance is built in: a stream of subtype Form whose BBox is
 * the appearance bounds, with its own, at first empty, resources and content.
 */
public class DrawContext {

	private PdfStream stream;

	public DrawContext(Rectangle2D bounds, ResourceContext context) {
		stream = new PdfStream();
		stream.put("Type", new PdfName("XObject")); //$NON-NLS-1$ //$NON-NLS-2$
		stream.put("Subtype", new PdfName("Form")); //$NON-NLS-1$ //$NON-NLS-2$
		stream.put("BBox", PdfConverter.toPdfRectArray(bounds)); //$NON-NLS-1$
		stream.put("Resources", new PdfDictionary()); //$NON-NLS-1$
		stream.setData(new byte[0]);
	}

	public PdfStream getStream() {
		return stream;
	}
}
