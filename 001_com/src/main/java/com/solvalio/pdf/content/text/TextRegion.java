package com.solvalio.pdf.content.text;

import com.solvalio.document.OcrDocument;
import com.solvalio.document.PageItems;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operators.GraphicsOperator;
import com.solvalio.pdf.content.operators.TextOperator;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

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
		// the runs of the text operators, each with the operator that shows it
		List<PageItems.Text> runs = new ArrayList<PageItems.Text>();
		Map<PageItems.Text, TextOperator> operators = new IdentityHashMap<PageItems.Text, TextOperator>();
		for (GraphicsOperator op : GraphicsOperator.collect(page)) {
			if (op instanceof TextOperator) {
				for (PageItems.Item item : op.getItems()) {
					if (item.getBounds() != null) {
						runs.add((PageItems.Text) item);
						operators.put((PageItems.Text) item, (TextOperator) op);
					}
				}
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
			line.add(run, operators.get(run));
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
