package com.solvalio.pdf.content.ops;

import com.solvalio.document.DocumentAccess;
import com.solvalio.document.OcrUtils;
import com.solvalio.document.PageItems;
import com.solvalio.document.PdfPage;
import com.solvalio.ocr.layout.items.PageItem;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.ContentStream;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * The content of a page as a list: the items its content draws (PageItems), followed by the
 * operators added to it. Each operator added is written at once into a content stream of its
 * own after the page's content, which is wrapped in q and Q first, so the added operators start
 * from the page's initial graphics state.
 */
public class PageContentOps extends AbstractList<Object> {

	private final PdfPage page;
	private final List<Object> elements = new ArrayList<Object>();
	private ContentStream added;

	private PageContentOps(PdfPage page) throws PDFException {
		this.page = page;
		elements.addAll(PageItems.collect(page));
	}

	/**
	 * @return the page's content as it is now.
	 */
	public static PageContentOps of(PdfPage page) throws PDFException {
		return new PageContentOps(page);
	}

	@Override
	public Object get(int index) {
		return elements.get(index);
	}

	@Override
	public int size() {
		return elements.size();
	}

	/**
	 * Adds an operator (ContentOp) to the page's content; other elements are only listed.
	 */
	@Override
	public boolean add(Object element) {
		if (element instanceof ContentOp) {
			try {
				((ContentOp) element).write(addedStream());
				DocumentAccess.refreshResources(page);
				PageItems.forget(page);
				page.invalidateRenderCache();
			} catch (PDFException e) {
				throw new IllegalStateException("The page content cannot be changed: " + e.getMessage(), e); //$NON-NLS-1$
			}
		}
		return elements.add(element);
	}

	/**
	 * The stream the added operators go to, made on the first add: the page's Contents become
	 * [q-stream, the streams it had, Q-stream, this stream].
	 */
	private ContentStream addedStream() throws PDFException {
		if (added == null) {
			PdfDictionary pageDict = OcrUtils.getPageDictionary(page);
			PdfArray contents = new PdfArray();
			PdfObject old = pageDict.getRaw("Contents"); //$NON-NLS-1$
			if (old instanceof PdfReference && ((PdfReference) old).resolve() instanceof PdfArray) {
				old = ((PdfReference) old).resolve();
			}

			ContentStream save = new ContentStream();
			save.appendOperator("q"); //$NON-NLS-1$
			contents.add(PdfReference.createReference(pageDict, save));
			if (old instanceof PdfArray) {
				for (int i = 0; i < ((PdfArray) old).size(); i++) {
					contents.add(((PdfArray) old).getRaw(i));
				}
			} else if (old instanceof PdfReference || old instanceof PdfStream) {
				contents.add(old);
			}
			ContentStream restore = new ContentStream();
			restore.appendOperator("Q"); //$NON-NLS-1$
			contents.add(PdfReference.createReference(pageDict, restore));

			added = new ContentStream();
			contents.add(PdfReference.createReference(pageDict, added));
			pageDict.put("Contents", contents); //$NON-NLS-1$
		}
		return added;
	}
}
