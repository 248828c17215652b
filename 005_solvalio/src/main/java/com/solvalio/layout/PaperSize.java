/*
 * Static helpers for page layouts: named paper sizes converted to PDF points, plus small array
 * tools for tile grids. getPaperDimension matches a name against the constants and returns its
 * size, swapping width and height for LANDSCAPE. reverseSides mirrors each row of a side's tile
 * grid, and indexOfTile finds which row of a tile array holds a given page.
 */
package com.solvalio.layout;

import com.solvalio.pdf.dialogs.ColorUtil;

import java.awt.Dimension;

public class PaperSize {
	public static final String PAPER_A3 = "A3"; //$NON-NLS-1$
	public static final String PAPER_A4 = "A4"; //$NON-NLS-1$
	public static final String PAPER_A5 = "A5"; //$NON-NLS-1$
	public static final String PAPER_B5_JIS = "B5 (JIS)"; //$NON-NLS-1$
	public static final String PAPER_B4_JIS = "B4 (JIS)"; //$NON-NLS-1$
	public static final String PAPER_EXECUTIVE = "Executive"; //$NON-NLS-1$
	public static final String PAPER_LEGAL = "Legal"; //$NON-NLS-1$
	public static final String PAPER_LETTER = "Letter"; //$NON-NLS-1$
	public static final String PAPER_TABLOID = "Tabloid"; //$NON-NLS-1$
	public static final String PAPER_B5_ISO = "B5 (ISO)"; //$NON-NLS-1$
	public static final String PAPER_B4_ISO = "B4 (ISO)"; //$NON-NLS-1$
	public static final String PAPER_CUSTOM = "Custom"; //$NON-NLS-1$

	public static final int PORTRAIT = 0;
	public static final int LANDSCAPE = 1;

	private static final double POINTS_PER_INCH = 72;
	/**
	 * Points per millimetre, 72 / 25.4; the metric sizes below are millimetre sizes multiplied by
	 * it, e.g. A4 at 210 mm is 595.2756 points.
	 */
	private static final double POINTS_PER_MM = 2.834645669291339;

	/**
	 * Mirrors each row left to right, e.g. tileWidth 4 turns [a, b, c, d] into [d, c, b, a];
	 * entries past tileWidth * tileHeight stay null.
	 */
	public static PageSide[] reverseSides(PageSide[] sides, int tileWidth, int tileHeight) {
		PageSide[] rev = new PageSide[sides.length];
		for (int i = 0; i < tileHeight; i++) {
			for (int j = 0; j < tileWidth; j++) {
				rev[j + i * tileWidth] = sides[tileWidth - 1 - j + i * tileWidth];
			}
		}
		return rev;
	}

	/**
	 * Returns the first-dimension index of the first entry equal to pageSide, using equals, or -1
	 * when pageSide is null or not present.
	 */
	public static int indexOfTile(Object[][] tiles, Object pageSide) {
		int slot = -1;
		if (pageSide != null) {
			search: for (int i = 0; i < tiles.length; i++) {
				for (int j = 0; j < tiles[i].length; j++) {
					if (pageSide.equals(tiles[i][j])) {
						slot = i;
						break search;
					}
				}
			}
		}
		return slot;
	}

	public static Dimension getPaperDimension(String name, int orientation) {
		// Unknown names, including PAPER_CUSTOM, leave the empty 0 by 0 Dimension;
		// Dimension.setSize with doubles rounds up, so A4 becomes 596 by 842 while Letter is
		// exactly 612 by 792.
		Dimension size = new Dimension();
		if (ColorUtil.isEqual(name, PAPER_LETTER)) {
			size.setSize(8.5 * POINTS_PER_INCH, 11 * POINTS_PER_INCH);
		} else if (ColorUtil.isEqual(name, PAPER_EXECUTIVE)) {
			size.setSize(7.3 * POINTS_PER_INCH, 10.5 * POINTS_PER_INCH);
		} else if (ColorUtil.isEqual(name, PAPER_LEGAL)) {
			size.setSize(8.5 * POINTS_PER_INCH, 14 * POINTS_PER_INCH);
		} else if (ColorUtil.isEqual(name, PAPER_TABLOID)) {
			size.setSize(11 * POINTS_PER_INCH, 17 * POINTS_PER_INCH);
		} else if (ColorUtil.isEqual(name, PAPER_A3)) {
			size.setSize(841.8897637795277, 1190.5511811023623);
		} else if (ColorUtil.isEqual(name, PAPER_A4)) {
			size.setSize(595.2755905511812, 841.8897637795277);
		} else if (ColorUtil.isEqual(name, PAPER_A5)) {
			size.setSize(419.52755905511816, 595.2755905511812);
		} else if (ColorUtil.isEqual(name, PAPER_B5_JIS)) {
			size.setSize(515.9055118110236, 728.5039370078741);
		} else if (ColorUtil.isEqual(name, PAPER_B4_JIS)) {
			size.setSize(728.5039370078741, 1031.8110236220473);
		} else if (ColorUtil.isEqual(name, PAPER_B5_ISO)) {
			size.setSize(498.8976377952756, 708.6614173228347);
		} else if (ColorUtil.isEqual(name, PAPER_B4_ISO)) {
			size.setSize(708.6614173228347, 1000.6299212598426);
		}

		// Any orientation value other than LANDSCAPE leaves the portrait size.
		if (orientation == LANDSCAPE) {
			size.setSize(size.getHeight(), size.getWidth());
		}
		return size;
	}

	public static String[] getPaperNames() {
		// A new array is built on each call, so callers may change it; PAPER_CUSTOM is listed last
		// and has no fixed size in getPaperDimension.
		return new String[] { PAPER_A3, PAPER_A4, PAPER_A5, PAPER_B5_JIS, PAPER_B4_JIS, PAPER_EXECUTIVE, PAPER_LEGAL,
				PAPER_LETTER, PAPER_TABLOID, PAPER_B5_ISO, PAPER_B4_ISO, PAPER_CUSTOM };
	}

}
