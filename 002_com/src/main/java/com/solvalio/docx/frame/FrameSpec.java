package com.solvalio.docx.frame;

import com.solvalio.model.table.CellProperties;

import java.util.List;

/**
 * One table row as the table layout reads it: its cells, its height and how that height applies,
 * and whether the row may be split across pages.
 */
public interface FrameSpec {
	/**
	 * How a row's height is applied: grown to fit, at least the given height, or exactly it.
	 */
	enum RowHeightRule { AUTO, AT_LEAST, EXACT }

	List<? extends CellProperties> getCells();

	RowHeightRule getHeightRule();

	/**
	 * The row height in points; 0 when none is given.
	 */
	float getHeight();

	boolean isCantSplit();
}
