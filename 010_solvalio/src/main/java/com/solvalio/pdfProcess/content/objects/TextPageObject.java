package com.solvalio.pdfProcess.content.objects;

import com.solvalio.document.OcrDocument;
import com.solvalio.document.PageItems;
import com.solvalio.editing.TextRunWriter;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operators.GraphicsOperator;
import com.solvalio.pdf.content.operators.TextOperator;

import java.util.ArrayList;
import java.util.List;

/**
 * A text object of a page's content (BT ... ET) with its text-showing operators. Moving it moves
 * the whole text object.
 */
public class TextPageObject extends PageObject {

	private final List<TextOperator> operators = new ArrayList<TextOperator>();

	public TextPageObject(OcrDocument page, TextOperator operator, PageObjectListener listener) {
		super(page, operator, listener);
		operators.add(operator);
	}

	/**
	 * The first text-showing operator of the text object.
	 */
	public TextOperator getTextOperator() {
		return (TextOperator) getOperator();
	}

	void addOperator(TextOperator operator) {
		operators.add(operator);
	}

	@Override
	protected List<PageItems.Item> getItems() {
		List<PageItems.Item> items = new ArrayList<PageItems.Item>();
		try {
			for (GraphicsOperator op : GraphicsOperator.collect(page)) {
				if (operators.contains(op)) {
					items.addAll(op.getItems());
				}
			}
		} catch (PDFException e) {
			com.solvalio.logging.Logger.log(e);
		}
		return items;
	}

	/**
	 * The run of the object drawn at a point of PDF user space, or its first.
	 */
	public PageItems.Text getRunAt(double x, double y) {
		List<PageItems.Item> items = getItems();
		for (PageItems.Item item : items) {
			if (item.getBounds() != null && item.getBounds().contains(x, y)) {
				return (PageItems.Text) item;
			}
		}
		return items.isEmpty() ? null : (PageItems.Text) items.get(0);
	}

	/**
	 * The text the operator of the run shows: its strings, a space where a gap of a fifth of the
	 * height or more parts two of them.
	 */
	public String getText(PageItems.Text run) {
		StringBuilder text = new StringBuilder();
		java.awt.geom.Rectangle2D last = null;
		for (PageItems.Item item : getItems()) {
			if (((PageItems.Text) item).getOperatorIndex() == run.getOperatorIndex()) {
				java.awt.geom.Rectangle2D b = item.getBounds();
				text.append(TextRunWriter.gap(last, b)).append(((PageItems.Text) item).getText());
				last = b;
			}
		}
		return text.toString();
	}

	public void changed() {
		fireChanged();
	}
}
