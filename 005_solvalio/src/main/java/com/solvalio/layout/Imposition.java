package com.solvalio.layout;

import java.awt.Dimension;

/**
 * Places the pages of a document on the sides of printed sheets.
 */
public interface Imposition {
	public int getSheetCount();

	public PageSide[] getSheetSides(int n);

	public Dimension getSheetSize();

	public double getSlotOffset(int slot, double sheetWidth);

	public double getPageOffset(PageSide pageSide, double sheetWidth);

	public int getSideCount();
}
