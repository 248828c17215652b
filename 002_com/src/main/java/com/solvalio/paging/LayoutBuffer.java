/*
 * Collects named positions, deferred text columns and page-reference drawings across all painted
 * pages, then renders the deferred items in a second pass. Callers set the current page and size
 * before painting a page, and every record snapshots those values. After all pages are painted,
 * flushColumns and flushDrawings replay the records against the full entry map, so a reference can
 * resolve a position recorded on a later page.
 */
package com.solvalio.paging;

import com.solvalio.document.PdfPage;
import com.solvalio.layout.text2.RunList;
import com.solvalio.layout.text3.PageRefLayout;
import com.solvalio.pdf.PDFException;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LayoutBuffer {
	/**
	 * Holds the page passed to setPage. Every entry and column added afterwards records this page.
	 */
	private PdfPage page;
	/**
	 * Value copied into each Entry by addEntry; SectionRenderer sets it to the 1-based running
	 * page number.
	 */
	private int size;
	/**
	 * Keyed by the name given to addEntry; a repeated key replaces the earlier entry, so the last
	 * recorded position wins.
	 */
	private Map<String, Entry> entries = new HashMap<String, Entry>();
	private List<ColumnEntry> columns = new ArrayList<ColumnEntry>();
	private List<DrawEntry> drawings = new ArrayList<DrawEntry>();

	public static class Entry {
		PdfPage page;
		float x;
		float y;
		int size;

		public PdfPage getPage() {
			return page;
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}

		public int getSize() {
			return size;
		}
	}

	public static class ColumnEntry {
		PdfPage page;
		float x;
		float y;
		float width;
		RunList runs;

		public PdfPage getPage() {
			return page;
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}

		public float getWidth() {
			return width;
		}

		public RunList getRuns() {
			return runs;
		}
	}

	/**
	 * Holds the page's Graphics2D until flushDrawings, so that graphics must still accept drawing
	 * after the page itself has been painted.
	 */
	public static class DrawEntry {
		Graphics2D graphics;
		float x;
		float y;
		PageRefLayout layout;

		public DrawEntry(PageRefLayout layout, Graphics2D graphics, float x,
				float y) {
			this.layout = layout;
			this.graphics = graphics;
			this.x = x;
			this.y = y;
		}

		public void draw(Map<String, Entry> entries) throws LayoutException {
			layout.paintPageRef(graphics, x, y, entries);
		}
	}

	public void setPage(PdfPage resource) {
		page = resource;
	}

	public void setSize(int sizeNum) {
		size = sizeNum;
	}

	public int getSize() {
		return size;
	}

	public void addColumn(RunList runs, float x, float y, float width) {
		ColumnEntry entry = new ColumnEntry();
		entry.page = page;
		entry.x = x;
		entry.y = y;
		entry.width = width;
		entry.runs = runs;

		columns.add(entry);
	}

	public void addEntry(String key, float x, float y) {
		Entry entry = new Entry();
		entry.page = page;
		entry.size = size;
		entry.x = x;
		entry.y = y;
		entries.put(key, entry);
	}

	public void flushColumns() throws PDFException {
		for (ColumnEntry entry : columns) {
			entry.runs.renderRuns(entry.page, entry.x, entry.y, entry.width,
					entries);
		}
	}

	public void addDrawing(PageRefLayout layout, Graphics2D graphics, float x,
			float y) {
		drawings.add(new DrawEntry(layout, graphics, x, y));
	}

	public void flushDrawings() throws LayoutException {
		for (DrawEntry drawing : drawings) {
			drawing.draw(entries);
		}
	}
}
