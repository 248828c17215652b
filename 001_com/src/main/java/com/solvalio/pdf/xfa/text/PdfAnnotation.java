package com.solvalio.pdf.xfa.text;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.ContentStream;
import com.solvalio.pdf.objects.PdfDictionary;

import java.awt.geom.Rectangle2D;

/**
 * An annotation whose appearance the editor rebuilds after a change: the appearance is marked
 * dirty when the annotation changes and rebuilt (AnnotationAppearance.applyAnnotation) before
 * the dictionary is kept.
 */
public interface PdfAnnotation {

	boolean isAppearanceDirty();

	void setAppearanceDirty(boolean dirty);

	Rectangle2D getRectangle();

	PdfDictionary getDictionary();

	/**
	 * Writes the annotation's appearance into the content stream of a new appearance form.
	 */
	void setAppearanceContent(ContentStream content) throws PDFException;

	/**
	 * Rebuilds the appearance the annotation's own way.
	 */
	void regenerateAppearance() throws PDFException;
}
