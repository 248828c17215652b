package com.solvalio.pdfProcess.content.objects;

import com.solvalio.document.OcrDocument;
import com.solvalio.pdf.content.operators.GraphicsOperator;
import com.solvalio.pdf.content.operators.MarkedContentOperator;
import com.solvalio.pdf.content.operators.PdfMarkedContentBegin;
import com.solvalio.pdf.content.operators.TextOperator;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;

import java.util.List;
import java.util.Vector;

/**
 * Reads the objects of a page's content from its drawing operators: a text object for the text
 * operators of each BT ... ET, an object for each image, path and shading, and a group for the
 * objects of each outermost marked-content sequence.
 */
public class PageObjectParser {

	private final OcrDocument page;
	private final PageObjectListener listener;

	public PageObjectParser(OcrDocument page, PageObjectListener listener) {
		this.page = page;
		this.listener = listener;
	}

	public Vector<PageObject> parse(List<GraphicsOperator> operators) {
		Vector<PageObject> objects = new Vector<PageObject>();
		PdfArray hidden = hiddenGroups();
		GroupPageObject group = null;
		TextPageObject text = null;
		int groups = 0;
		for (GraphicsOperator op : operators) {
			List<PdfMarkedContentBegin> marks = op.getMarkedContent();
			PdfMarkedContentBegin outer = marks.isEmpty() ? null : marks.get(0);
			if (outer == null) {
				group = null;
			} else if (group == null || ((MarkedContentOperator) group.getOperator()).getBegin() != outer) {
				group = new GroupPageObject(page, new MarkedContentOperator(outer, groups++, hidden), listener);
				objects.add(group);
				text = null;
			}
			Vector<PageObject> into = group != null ? group.getObjects() : objects;
			if (op instanceof TextOperator) {
				TextOperator t = (TextOperator) op;
				if (text != null && t.getTextObject() >= 0 && text.getTextOperator().getTextObject() == t.getTextObject()
						&& !into.isEmpty() && into.lastElement() == text) {
					text.addOperator(t);
					continue;
				}
				text = new TextPageObject(page, t, listener);
				into.add(text);
			} else {
				text = null;
				into.add(new PageObject(page, op, listener));
			}
		}
		return objects;
	}

	/**
	 * The optional content groups the document's default configuration hides, or null.
	 */
	private PdfArray hiddenGroups() {
		try {
			PdfObject properties = com.solvalio.docmodel.RegistrationResult.getOCProperties(page.getDocument());
			PdfObject config = properties instanceof PdfDictionary ? ((PdfDictionary) properties).get("D") : null; //$NON-NLS-1$
			PdfObject off = config instanceof PdfDictionary ? ((PdfDictionary) config).get("OFF") : null; //$NON-NLS-1$
			return off instanceof PdfArray ? (PdfArray) off : null;
		} catch (Exception e) {
			return null;
		}
	}
}
