package com.solvalio.model.table;

import com.solvalio.docx.frame.BorderSpec;
import com.solvalio.layout.Block;
import com.solvalio.word.layout.OoxmlUtils.VerticalAlignment;

import java.util.List;

/**
 * One table cell as the table layout reads it: its content blocks, margins and width in points,
 * grid span, vertical merge state, borders and vertical alignment.
 */
public interface CellProperties {
	List<? extends Block> getBlocks();

	float getPreferredWidth();

	float getLeftMargin();

	float getRightMargin();

	float getTopMargin();

	float getBottomMargin();

	int getGridSpan();

	/**
	 * True for the first cell of a vertically merged run.
	 */
	boolean isMergeStart();

	/**
	 * True for a cell that continues the vertically merged cell above it.
	 */
	boolean isMergeContinuation();

	BorderSpec getLeftBorder();

	BorderSpec getRightBorder();

	BorderSpec getTopBorder();

	BorderSpec getBottomBorder();

	VerticalAlignment getVerticalAlignment();
}
