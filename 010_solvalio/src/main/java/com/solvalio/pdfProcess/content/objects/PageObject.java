package com.solvalio.pdfProcess.content.objects;

import com.solvalio.document.OcrDocument;
import com.solvalio.document.OcrUtils;
import com.solvalio.document.PageItems;
import com.solvalio.editing.ContentObjectWriter;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operators.GraphicsOperator;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdfProcess.PageContentWriter;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * An object of a page's content: what one drawing operator draws (an image, a path, a shading).
 * Moving or deleting it writes the page's content, and puts an edit that takes the change back on
 * the list of undos given.
 */
public class PageObject {

	protected final OcrDocument page;
	private final GraphicsOperator operator;
	private final PageObjectListener listener;

	public PageObject(OcrDocument page, GraphicsOperator operator, PageObjectListener listener) {
		this.page = page;
		this.operator = operator;
		this.listener = listener;
	}

	public OcrDocument getPage() {
		return page;
	}

	public GraphicsOperator getOperator() {
		return operator;
	}

	/**
	 * The area the object draws in PDF user space, as the page's content now draws it.
	 */
	public Rectangle2D getBounds() {
		Rectangle2D r = null;
		for (PageItems.Item item : getItems()) {
			Rectangle2D b = item.getBounds();
			if (b != null) {
				r = r == null ? (Rectangle2D) b.clone() : r.createUnion(b);
			}
		}
		return r != null ? r : new Rectangle2D.Double();
	}

	/**
	 * The items the page's content now draws for the object: those of its operator, read again
	 * when the content changed (a move keeps the operators' places).
	 */
	protected List<PageItems.Item> getItems() {
		try {
			for (GraphicsOperator op : GraphicsOperator.collect(page)) {
				if (op.equals(operator)) {
					return op.getItems();
				}
			}
		} catch (PDFException e) {
			com.solvalio.logging.Logger.log(e);
		}
		return operator.getItems();
	}

	/**
	 * Moves the object by dx, dy in PDF user space.
	 */
	@SuppressWarnings("rawtypes")
	public void translate(double dx, double dy, List undos) throws PDFException {
		if (dx != 0 || dy != 0) {
			transform(AffineTransform.getTranslateInstance(dx, dy), undos);
		}
	}

	/**
	 * Transforms the object by t in PDF user space.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void transform(AffineTransform t, List undos) throws PDFException {
		PdfObject before = OcrUtils.getPageDictionary(page).getRaw("Contents"); //$NON-NLS-1$
		ContentObjectWriter.transform(page, getItems().get(0), t);
		undos.add(PageContentWriter.contentsEdit(page, before));
		fireChanged();
	}

	/**
	 * The content that draws the object, in the space of the page.
	 */
	public String getContent() throws PDFException {
		return ContentObjectWriter.extract(page, getItems().get(0));
	}

	/**
	 * Takes the object out of the page's content.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void delete(List undos) throws PDFException {
		PdfObject before = OcrUtils.getPageDictionary(page).getRaw("Contents"); //$NON-NLS-1$
		ContentObjectWriter.remove(page, getItems().get(0));
		undos.add(PageContentWriter.contentsEdit(page, before));
		fireChanged();
	}

	protected void fireChanged() {
		if (listener != null) {
			listener.objectChanged(this, true);
		}
	}
}
