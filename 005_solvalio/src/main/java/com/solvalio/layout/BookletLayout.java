/*
 * Lays out pages for booklet printing on a 4 by 2 grid per sheet side. The constructor multiplies
 * the given sheet width by 4 and build pairs page numbers into tiles, one row of two PageSides per
 * fold position. getSheetSides then reads eight rows per sheet side, rotating the top four by 180
 * degrees. getPageOffset finds a page's row with PaperSize.indexOfTile and turns it into a
 * horizontal offset through getSlotOffset.
 */
package com.solvalio.layout;

import java.awt.Dimension;

public class BookletLayout implements Imposition, LayoutListener {

	private PageSide[][] tiles;
	private int sheetWidth;

	public BookletLayout(int numPages, int sheetWidth) {
		this.sheetWidth = sheetWidth * 4;
		build(numPages, this.sheetWidth);
	}

	/**
	 * Example: 8 pages with a constructor width of 1 gives 4 tiles per sheet, 16 per sheet of four
	 * rows, and the rows [8,1], [2,7], [6,3], [4,5]: the right page counts down from the last page
	 * while the left counts up, and odd rows swap the pair.
	 */
	private void build(int numPages, int sheetWidth) {
		int numCols = (int) Math.ceil((double) numPages / 4);
		int numRows = 2;

		int numTilesPerSheet = sheetWidth * 4;
		int numSheets = (int) Math.ceil((double) numPages / (double) numTilesPerSheet);

		tiles = new PageSide[numCols * numRows][numRows];

		int numTilesOnMiddleRow;
		for (int z = 0; z < numSheets; z++) {
			numTilesOnMiddleRow = (int) Math.min(Math.ceil((double) (numPages - z * numTilesPerSheet) / 4.0), sheetWidth);

			for (int x = 0; x < numTilesOnMiddleRow * numRows; x++) {
				PageSide left = null;
				PageSide right = null;

				int rightIdx = (numTilesOnMiddleRow * 4) - x + z * numTilesPerSheet;
				// A page number past numPages leaves that half of the pair null, i.e. blank.
				if (rightIdx <= numPages) {
					right = new PageSide(rightIdx);
				}

				int leftIdx = x + 1 + z * numTilesPerSheet;
				if (leftIdx <= numPages) {
					left = new PageSide(leftIdx);
				}

				int rowIdx = x + z * numTilesPerSheet / numRows;
				if (rowIdx % 2 == 0) {
					tiles[rowIdx][0] = right;
					tiles[rowIdx][1] = left;
				} else {
					tiles[rowIdx][0] = left;
					tiles[rowIdx][1] = right;
				}
			}
		}
	}

	@Override
	public int getSheetCount() {
		// Eight rows fill one sheet, which has two sides, e.g. 4 rows give 2 * ((4 + 7) / 8) = 2
		// sides.
		return 2 * ((tiles.length + 7) / 8);
	}

	@Override
	public PageSide[] getSheetSides(int n) {
		// Side 0 starts at row 0 and takes rows 7, 4 (rotated) and 0, 3; side 1 starts at row 1
		// and takes rows 5, 4 (rotated) and 1, 2; rows beyond the array come back null from
		// tileAt.
		int row = 8 * (n / 2) + n % 2;
		PageSide[] sides = new PageSide[8];
		if ((row + 1) % 2 == 0) {
			sides[0] = tileAt(row + 4, 1);
			rotateUpsideDown(sides[0]);

			sides[1] = tileAt(row + 4, 0);
			rotateUpsideDown(sides[1]);

			sides[2] = tileAt(row + 5, 1);
			rotateUpsideDown(sides[2]);

			sides[3] = tileAt(row + 5, 0);
			rotateUpsideDown(sides[3]);

			sides[4] = tileAt(row + 1, 0);
			sides[5] = tileAt(row + 1, 1);
			sides[6] = tileAt(row, 0);
			sides[7] = tileAt(row, 1);
		} else {
			sides[0] = tileAt(row + 7, 1);
			rotateUpsideDown(sides[0]);

			sides[1] = tileAt(row + 7, 0);
			rotateUpsideDown(sides[1]);

			sides[2] = tileAt(row + 4, 1);
			rotateUpsideDown(sides[2]);

			sides[3] = tileAt(row + 4, 0);
			rotateUpsideDown(sides[3]);

			sides[4] = tileAt(row, 0);
			sides[5] = tileAt(row, 1);
			sides[6] = tileAt(row + 3, 0);
			sides[7] = tileAt(row + 3, 1);
		}
		return sides;
	}

	private void rotateUpsideDown(PageSide side) {
		if (side != null) {
			side.rotate(180);
		}
	}

	private PageSide tileAt(int x, int y) {
		if (x < tiles.length && y < tiles[x].length) {
			return tiles[x][y];
		}
		return null;
	}

	@Override
	public Dimension getSheetSize() {
		return new Dimension(4, 2);
	}

	@Override
	public double getSlotOffset(int slot, double sheetWidth) {
		// The sheetWidth parameter is the slot width in output units and shadows the field; with a
		// field value of 4, sheetPages is 8, so slot 0 gives 3 widths, slot 3 gives 2 and slot 7
		// gives 0 (integer division).
		int sheetPages = this.sheetWidth * 2;
		return (double) ((sheetPages - (slot % sheetPages + 1)) / 2) * sheetWidth;
	}

	@Override
	public double getPageOffset(PageSide pageSide, double sheetWidth) {
		// The slot is the tile's row index; a page not found in tiles gets offset 0.
		int slot = PaperSize.indexOfTile(tiles, pageSide);
		if (slot != -1) {
			return getSlotOffset(slot, sheetWidth);
		}
		return 0;
	}

	@Override
	public void setOptions(LayoutListener.Options options) {
		// no options
	}

	@Override
	public int getSideCount() {
		return 2;
	}
}
