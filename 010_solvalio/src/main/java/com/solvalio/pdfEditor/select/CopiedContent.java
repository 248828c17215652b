package com.solvalio.pdfEditor.select;

import com.solvalio.document.OcrDocument;
import com.solvalio.logging.Logger;
import com.solvalio.editing.ContentObjectWriter;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdfProcess.PageContentWriter;
import com.solvalio.pdfProcess.content.objects.PageObject;
import com.solvalio.pdfProcess.content.objects.PageObjectListener;
import com.solvalio.pdfProcess.content.objects.PageObjectParser;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.document.OcrUtils;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * An object of a page's content copied: the content that draws it, with the page it was copied
 * from (whose resources its names refer to).
 */
public class CopiedContent {

	private final OcrDocument sourcePage;
	private final String content;

	public CopiedContent(PageObject object) throws PDFException {
		sourcePage = object.getPage();
		content = object.getContent();
	}

	public OcrDocument getSourcePage() {
		return sourcePage;
	}

	/**
	 * Draws the copy over the content of the page, and reads it as a page object; its objects are
	 * added to the page's objects.
	 * 
	 * @return the copy, or null when the page is not the one copied from (the names of the copy's
	 *         fonts and images are those of its page's resources)
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public PageObject createCopy(OcrDocument page, Vector<PageObject> pageObjects, Collection<? extends PageObjectListener> listeners, List undos)
			throws PDFException {
		if (page != sourcePage) {
			Logger.warn("Content copied from page " + (sourcePage.getPageIndex() + 1) + " is pasted only onto that page"); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
		PdfObject before = OcrUtils.getPageDictionary(page).getRaw("Contents"); //$NON-NLS-1$
		ContentObjectWriter.append(page, content);
		undos.add(PageContentWriter.contentsEdit(page, before));
		Vector<PageObject> objects = new PageObjectParser(page, listeners.isEmpty() ? null : listeners.iterator().next())
				.parse(page.getPDFGraphicsOperators());
		if (objects.isEmpty()) {
			return null;
		}
		PageObject copy = objects.lastElement();
		pageObjects.add(copy);
		return copy;
	}
}
