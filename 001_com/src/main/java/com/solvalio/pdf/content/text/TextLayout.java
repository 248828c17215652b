package com.solvalio.pdf.content.text;

import com.solvalio.document.PdfDocument;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * Arranges the text items of a page into lines and blocks. Items whose heights overlap by at
 * least half the smaller height share a line, ordered left to right; lines follow each other
 * top to bottom, and a line joins the block above it when the gap between them is less than
 * the line's height and they overlap horizontally.
 */
public class TextLayout {

	private final List<TextBlock> blocks = new ArrayList<TextBlock>();

	/**
	 * @param items the text items (TextItem) of the page; other elements are left out
	 * @param pageBox the part of the page laid out; items outside it are left out, null for all
	 * @param document the document of the page
	 */
	public TextLayout(Vector<?> items, Rectangle2D pageBox, PdfDocument document) {
		List<TextItem> text = new ArrayList<TextItem>();
		for (Object o : items) {
			if (o instanceof TextItem && ((TextItem) o).getBounds() != null
					&& (pageBox == null || pageBox.intersects(((TextItem) o).getBounds()))) {
				text.add((TextItem) o);
			}
		}
		// Top to bottom (y grows upward in PDF user space), then left to right.
		Collections.sort(text, new Comparator<TextItem>() {
			public int compare(TextItem a, TextItem b) {
				int c = Double.compare(b.getBounds().getCenterY(), a.getBounds().getCenterY());
				return c != 0 ? c : Double.compare(a.getBounds().getMinX(), b.getBounds().getMinX());
			}
		});

		List<TextLine> lines = new ArrayList<TextLine>();
		for (TextItem item : text) {
			TextLine line = null;
			for (TextLine candidate : lines) {
				if (sameLine(candidate.getBounds(), item.getBounds())) {
					line = candidate;
					break;
				}
			}
			if (line == null) {
				line = new TextLine();
				lines.add(line);
			}
			line.add(item);
		}
		for (TextLine line : lines) {
			Collections.sort(line.getTextItems(), new Comparator<TextItem>() {
				public int compare(TextItem a, TextItem b) {
					return Double.compare(a.getBounds().getMinX(), b.getBounds().getMinX());
				}
			});
		}

		TextBlock block = null;
		Rectangle2D previous = null;
		for (TextLine line : lines) {
			Rectangle2D b = line.getBounds();
			if (block == null || previous == null || previous.getMinY() - b.getMaxY() > b.getHeight()
					|| b.getMaxX() < previous.getMinX() || b.getMinX() > previous.getMaxX()) {
				block = new TextBlock();
				blocks.add(block);
			}
			block.add(line);
			previous = b;
		}
	}

	private static boolean sameLine(Rectangle2D line, Rectangle2D item) {
		double overlap = Math.min(line.getMaxY(), item.getMaxY()) - Math.max(line.getMinY(), item.getMinY());
		return overlap >= Math.min(line.getHeight(), item.getHeight()) / 2;
	}

	/**
	 * @return the blocks, top to bottom.
	 */
	public List<TextBlock> getBlocks() {
		return blocks;
	}
}
