package com.solvalio.pdf.content.text;

import com.solvalio.document.OcrDocument;
import com.solvalio.document.PageItems;
import com.solvalio.ocr.layout.items.PageItem;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operators.GraphicsOperator;
import com.solvalio.pdf.content.operators.TextOperator;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A region of a page's text: lines that follow one another down the page, each closer to the
 * last than its height, left edges overlapping.
 */
public class TextRegion extends TextBlock {

	/**
	 * The text regions of the page, top to bottom: its runs put into lines (those on one
	 * baseline, left to right), the lines into regions.
	 */
	public static List<TextRegion> collect(OcrDocument page) throws PDFException {
		List<TextOperator> operators = new ArrayList<TextOperator>();
		for (GraphicsOperator op : GraphicsOperator.collect(page)) {
			if (op instanceof TextOperator) {
				operators.add((TextOperator) op);
			}
		}
		List<PageItems.Text> runs = new ArrayList<PageItems.Text>();
		for (PageItem item : PageItems.collect(page)) {
			if (item instanceof PageItems.Text && operatorOf(operators, (PageItems.Text) item) != null && item.getBounds() != null) {
				runs.add((PageItems.Text) item);
			}
		}
		runs.sort(Comparator.comparingDouble((PageItems.Text r) -> -r.getBounds().getMaxY()).thenComparingDouble(r -> r.getBounds().getX()));

		List<TextLine> lines = new ArrayList<TextLine>();
		TextLine line = null;
		Rectangle2D lineBounds = null;
		for (PageItems.Text run : runs) {
			Rectangle2D b = run.getBounds();
			if (line == null || Math.abs(b.getCenterY() - lineBounds.getCenterY()) > Math.max(b.getHeight(), lineBounds.getHeight()) / 2) {
				line = new TextLine();
				lines.add(line);
				lineBounds = (Rectangle2D) b.clone();
			}
			line.add(run, operatorOf(operators, run));
			lineBounds = lineBounds.createUnion(b);
		}

		List<TextRegion> regions = new ArrayList<TextRegion>();
		TextRegion region = null;
		Rectangle2D last = null;
		for (TextLine l : lines) {
			Rectangle2D b = l.getBounds();
			if (region == null || last.getMinY() - b.getMaxY() > b.getHeight() || b.getX() > last.getMaxX() || b.getMaxX() < last.getX()) {
				region = new TextRegion();
				regions.add(region);
			}
			region.add(l);
			last = b;
		}
		return regions;
	}

	private static TextOperator operatorOf(List<TextOperator> operators, PageItems.Text run) {
		for (TextOperator op : operators) {
			if (op.getIndex() == run.getOperatorIndex()) {
				return op;
			}
		}
		return null;
	}

	/**
	 * The regions of a page's text.
	 */
	public static class Model {
		private final OcrDocument page;

		public Model(OcrDocument page) {
			this.page = page;
		}

		public List<TextRegion> getTextRegions() throws PDFException {
			return collect(page);
		}
	}
}
