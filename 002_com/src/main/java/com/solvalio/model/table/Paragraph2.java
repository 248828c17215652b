package com.solvalio.model.table;

import com.solvalio.docx.frame.BorderSpec;
import com.solvalio.docx.frame.FrameSpec;
import com.solvalio.layout.Block;
import com.solvalio.layout.measure.WidthSpec;

import java.util.List;

/**
 * A table block as the table layout reads it: its rows, the grid column sizes in points, the
 * table's size spec, whether it is kept on one page, and its outer and inside borders.
 */
public interface Paragraph2 extends Block {
	List<? extends FrameSpec> getFrames();

	List<Float> getSlotHeights();

	WidthSpec getHeightSpec();

	boolean isKeepTogether();

	BorderSpec getTopBorder();

	BorderSpec getBottomBorder();

	BorderSpec getLeftBorder();

	BorderSpec getRightBorder();

	BorderSpec getInsideHorizontalBorder();

	BorderSpec getInsideVerticalBorder();
}
