package com.solvalio.document;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.TextPosition;
import com.solvalio.pdf.model.PageModel;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;

import java.awt.geom.AffineTransform;
import java.util.Vector;

/**
 * A page of a loaded document as the document and its annotations see it: the page dictionary,
 * the object it is stored in, and the text laid out on it.
 */
public abstract class PageImpl implements PageModel {

	protected PdfDictionary pageDictionary;

	protected PageImpl() {
	}

	protected PageImpl(PdfDictionary pageDictionary) {
		this.pageDictionary = pageDictionary;
	}

	PdfDictionary getPageDictionary() {
		return pageDictionary;
	}

	/**
	 * @return the number of the object the page dictionary is stored in, or -1 for a page not
	 *         stored as an indirect object.
	 */
	public int getObjectNumber() {
		PdfDictionary dict = getPageDictionary();
		PdfReference ref = dict != null ? dict.getReference() : null;
		return ref != null ? ref.getObjectNumber() : -1;
	}

	/**
	 * @return the index of this page in its document.
	 */
	public abstract int getPageIndex();

	/**
	 * @return the page's Contents entry: a stream, an array of streams, or null.
	 */
	public PdfObject getContents() throws PDFException {
		return getPageDictionary().get("Contents"); //$NON-NLS-1$
	}

	/**
	 * @return the text of the page split at the given delimiters, one position per token.
	 */
	public abstract Vector<TextPosition> findTextPositions(String delims) throws PDFException;

	/**
	 * @return the text of the page, one position per run of text shown.
	 */
	public abstract Vector<TextPosition> getPageTextPositions() throws PDFException;

	/**
	 * @return the transform from PDF user space to the page as displayed.
	 */
	public abstract AffineTransform getTextTransform();
}
