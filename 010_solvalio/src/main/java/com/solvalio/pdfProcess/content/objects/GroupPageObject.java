package com.solvalio.pdfProcess.content.objects;

import com.solvalio.document.OcrDocument;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operators.MarkedContentOperator;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Vector;

/**
 * The objects of a marked-content sequence of a page's content (BMC or BDC ... EMC).
 */
public class GroupPageObject extends PageObject {

	private final Vector<PageObject> objects = new Vector<PageObject>();

	public GroupPageObject(OcrDocument page, MarkedContentOperator operator, PageObjectListener listener) {
		super(page, operator, listener);
	}

	public Vector<PageObject> getObjects() {
		return objects;
	}

	public List<PageObject> getChildren() {
		return objects;
	}

	@Override
	public Rectangle2D getBounds() {
		Rectangle2D r = null;
		for (PageObject o : objects) {
			r = r == null ? o.getBounds() : r.createUnion(o.getBounds());
		}
		return r != null ? r : new Rectangle2D.Double();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void transform(AffineTransform t, List undos) throws PDFException {
		for (PageObject o : objects) {
			o.transform(t, undos);
		}
	}

	@Override
	public String getContent() throws PDFException {
		StringBuilder content = new StringBuilder();
		for (PageObject o : objects) {
			content.append(o.getContent());
		}
		return content.toString();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void delete(List undos) throws PDFException {
		// the last first, so that the places of the operators still to go stay as they were read
		for (int i = objects.size() - 1; i >= 0; i--) {
			objects.get(i).delete(undos);
		}
	}
}
