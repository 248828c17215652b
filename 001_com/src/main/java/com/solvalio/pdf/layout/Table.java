/*
 * Turns table sections into a grid. Every section edge is snapped to an x or y band, where values
 * within 4 units share a band, and the bands are ordered left to right and top down. Each slot
 * between neighbouring bands holds the cell of the section covering it. Rows of slots are exposed
 * as ScaledLayout instances, and link continues the element chain from the table's final item.
 */
package com.solvalio.pdf.layout;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A table detected in a page's layout.
 */
public class Table implements TableSource {
	/**
	 * A class for gathering together x levels.
	 */
	private static class XBand {
		/**
		 * These are the smallest and largest x values joined into this band.
		 */
		double min, max;

		/**
		 * Construct a new <code>XBand</code>.
		 * @param x It's x.
		 */
		public XBand(double x) {
			max = x;
			min = x;
		}

		/**
		 * @return The center of the band.
		 */
		public double center() {
			return (min + max) / 2;
		}
	}

	/**
	 * A class for gathering together y levels.
	 */
	private static class YBand {
		/**
		 * yBand stores the smallest joined y in max and the largest in min.
		 */
		double min, max;

		/**
		 * Construct a new <code>YBand</code>.
		 * @param y It's y.
		 */
		public YBand(double y) {
			max = y;
			min = y;
		}

		/**
		 * @return The center of the band.
		 */
		public double center() {
			return (max + min) / 2;
		}
	}

	/**
	 * A Cell is one row's share of a section; the same Cell fills each slot of that row that the
	 * section covers.
	 */
	private static class Cell {
		Section item;
		int span;
		boolean continues;

		/**
		 * Construct a new <code>Cell</code>.
		 * @param item The item it represents.
		 * @param span The number of columns it spans.
		 * @param continues True if it's a continuation in terms of a chunk item.
		 */
		public Cell(Section item, int span, boolean continues) {
			this.item = item;
			this.span = span;
			this.continues = continues;
		}
	}

	private class CellSegment implements Segment {
		private Cell cell;

		/**
		 * Construct a new <code>CellSegment</code>.
		 * @param cell A cell representing a segment.
		 */
		public CellSegment(Cell cell) {
			this.cell = cell;
		}

		@Override
		public int getSpan() {
			return cell.span;
		}

		@Override
		public boolean isContinuation() {
			return cell.continues;
		}

		@Override
		public List<LayoutElement> getItems() {
			return cell.item.getItems();
		}
	}

	/**
	 * A Column is one horizontal row of the grid: index picks the gap between y bands index and
	 * index+1, counted from the top.
	 */
	private class Column implements ScaledLayout {
		private int index;

		/**
		 * Construct a new <code>Column</code>.
		 * @param index Its column index.
		 */
		public Column(int index) {
			this.index = index;
		}

		@Override
		public double getScale() {
			// For example, bands centered at 200 and 150 give a scale of 50, the row height; the
			// value is positive because the set runs top down.
			YBand[] yb = yBandSet.toArray(new YBand[0]);
			return yb[index].center() - yb[index + 1].center(); 
		}

		@Override
		public List<Segment> getItems() {
			List<Segment> segments = new ArrayList<Segment>();

			for (int i = 0; i < xBandSet.size() - 1; ++i) {
				Cell cell = cells[index][i];
				if (cell != null) {
					segments.add(new CellSegment(cell));
					// This skips the other slots of a multi-slot cell so that it is listed once;
					// null slots are gaps.
					i += cell.span - 1;
				}
			}

			return segments;
		}
	}

	/**
	 * Maps an exact coordinate to its band, so repeated lookups of one edge return the same band
	 * without searching.
	 */
	private Map<Double, XBand> xBands = new HashMap<Double, Table.XBand>();
	private Map<Double, YBand> yBands = new HashMap<Double, Table.YBand>(); 

	private XBand xBand(double x) {
		Double d = x;
		XBand band = xBands.get(d);
		if (band == null) {
			boolean found = false;
			for (XBand current : xBandSet) {
				// x joins a band if it lies within 4 of both max and min. For example, band
				// [100,103] takes 104 but not 105, so no band spans more than 4 units.
				if ((current.max - x <= 4) && (x - current.min <= 4)) {
					xBands.put(d, current);
					current.min = Math.min(x, current.min);
					current.max = Math.max(x, current.max);
					band = current;
					found = true;
					break;
				}
			}

			if (!found) {
				band = new XBand(x);
				xBands.put(d, band);
				xBandSet.add(band);
			}
		}

		return band;
	}

	private YBand yBand(double y) {
		Double d = y;
		YBand band = yBands.get(d);
		if (band == null) {
			boolean found = false;
			for (YBand current : yBandSet) {
				if ((current.min - y <= 4) && (y - current.max <= 4)) {
					yBands.put(d, current);
					current.max = Math.min(y, current.max);
					current.min = Math.max(y, current.min);
					band = current;
					found = true;
					break;
				}
			}

			if (!found) {
				band = new YBand(y);
				yBands.put(d, band);
				yBandSet.add(band);
			}
		}

		return band;
	}

	private SortedSet<XBand> xBandSet = new TreeSet<XBand>(
		new Comparator<XBand>() {
			public int compare(XBand a, XBand b) {
				return Double.compare((a.max + a.min) / 2, (b.max + b.min) / 2);
			}
		}
	);

	/**
	 * Ordered by descending center, so first() is the top band.
	 */
	private SortedSet<YBand> yBandSet = new TreeSet<YBand>(
		new Comparator<YBand>() {
			public int compare(YBand a, YBand b) {
				return Double.compare((b.min + b.max) / 2, (a.min + a.max) / 2);
			}
		}
	);

	private Cell[][] cells;

	/**
	 * Construct a new <code>Table</code>.
	 * @param elements The sections that make up the table.
	 */
	public Table(Collection<? extends Section> elements) {
		for (Section item : elements) {
			Rectangle2D bounds = item.getBounds();

			// All edges are banded before the grid is sized.
			yBand(bounds.getMaxY());
			yBand(bounds.getMinY());
			xBand(bounds.getMinX());
			xBand(bounds.getMaxX());
		}

		Comparator<YBand> ycomp = new Comparator<YBand>() {
			public int compare(YBand a, YBand b) {
				return Double.compare((b.min + b.max) / 2, (a.min + a.max) / 2);
			}
		};
		YBand[] yb = yBandSet.toArray(new YBand[0]);
		XBand[] xb = xBandSet.toArray(new XBand[0]);

		Comparator<XBand> xcomp = new Comparator<XBand>() {
			public int compare(XBand a, XBand b) {
				return Double.compare((a.max + a.min) / 2, (b.max + b.min) / 2);
			}
		};

		// n y bands and m x bands give (n-1) by (m-1) slots; with no sections both sizes are -1
		// and the allocation throws.
		cells = new Cell[yBandSet.size() - 1][xBandSet.size() - 1];

		for (Section item : elements) {
			Rectangle2D bounds = item.getBounds();
			// The band lookups hit the caches, and the comparators match the sets' order, so each
			// index is the band's position in yb or xb.
			int ytop = Arrays.binarySearch(yb, yBand(bounds.getMaxY()), ycomp);
			int ybot = Arrays.binarySearch(yb, yBand(bounds.getMinY()), ycomp);
			XBand left = xBand(bounds.getMinX());
			XBand right = xBand(bounds.getMaxX());
			int xleft = Arrays.binarySearch(xb, left, xcomp);
			int xright = Arrays.binarySearch(xb,  right, xcomp);

			for (int y = ytop; y < ybot; ++y) {
				// For example, ytop 1, ybot 3, xleft 0 and xright 2 fill rows 1 and 2, slots 0 and
				// 1, with span 2, and continues is true only on row 2. A section whose top and
				// bottom share a band fills nothing.
				Cell cell = new Cell(item, xright - xleft, y != ytop);

				for (int x = xleft; x < xright; ++x) {
					cells[y][x] = cell;
				}
			}
		}
	}

	@Override
	public Rectangle2D getBounds() {
		YBand ytop = yBandSet.first();
		YBand ybot = yBandSet.last();
		XBand xleft = xBandSet.first();
		XBand xright = xBandSet.last();

		// The bounds are measured between band centers, not raw edges.
		return new Rectangle2D.Double(xleft.center(), ybot.center(), xright.center() - xleft.center(), ytop.center() - ybot.center());
	}

	@Override
	public boolean isSelectable() {
		return true;
	}

	@Override
	public void accept(LayoutVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public boolean isGroup() {
		// PageLayout.linkPageItems wraps only non-group elements, so a table reaching it is added
		// without a LayoutWrapper.
		return true;
	}

	public List<Double> getGapWidths() {
		List<Double> widths = new ArrayList<Double>();

		Iterator<XBand> iter = xBandSet.iterator();
		// n x bands give n-1 widths, each the distance between neighbouring centers.
		double left = iter.next().center();
		while (iter.hasNext()) {
			double right = iter.next().center();
			widths.add(right - left);
			left = right;
		}

		return widths;
	}

	@Override
	public List<ScaledLayout> getColumns() {
		List<ScaledLayout> columns = new ArrayList<ScaledLayout>();

		for (int i = 0; i < yBandSet.size() - 1; ++i) {
			columns.add(new Column(i));
		}

		return columns;
	}

	@Override
	public void link(LayoutElement next) {
		List<ScaledLayout> columns = getColumns();
		// This expects the bottom row's last cell to hold at least one item; that item is linked
		// to next.
		ScaledLayout last = columns.get(columns.size() - 1);
		List<Segment> segments = last.getItems();
		Segment lastSeg = segments.get(segments.size() - 1);

		List<LayoutElement> items = lastSeg.getItems();
		LayoutElement lastElement = items.get(items.size() - 1);
		lastElement.link(next);
	}
}
