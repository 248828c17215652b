/*
 * Presents one Word table cell to layout: its content blocks, built once in the constructor, plus
 * width, margins, span, vertical-merge flags, borders and vertical alignment. Each getter reads
 * the cell's own tcPr first; margins and vertical alignment then fall back to the table's
 * properties, and most getters end in a fixed default when nothing is set.
 */
package com.solvalio.h.table;

import com.solvalio.docx.model.BlockBuilder;
import com.solvalio.docx.model.DocumentContext;
import com.solvalio.docx.table.style.FallbackTableProperties;
import com.solvalio.docx.table.style.TcPrCellProperties;
import com.solvalio.h.style.StyleSheet;
import com.solvalio.layout.Block;
import com.solvalio.docx.frame.BorderSpec;
import com.solvalio.model.table.CellProperties;
import com.solvalio.layout.measure.FixedWidth;
import com.solvalio.layout.measure.WidthSpec;
import com.solvalio.word.layout.OoxmlUtils.VerticalAlignment;

import java.util.ArrayList;
import java.util.List;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTc;

public class TableCell2 implements CellProperties {
	List<Block> paragraphs = new ArrayList<Block>();

	private com.solvalio.docx.table.style.CellProperties cellProps;
	private FallbackTableProperties tableStyle;

	public TableCell2(DocumentContext context, CTTc cell, StyleSheet styles, FallbackTableProperties tableProps) {
		// cell, styles and tableProps must be non-null or a NullPointerException is thrown;
		// context is not checked here.
		if (cell == null || styles == null || tableProps == null) {
			throw new NullPointerException();
		} else {
			tableStyle = tableProps;

			if (cell.isSetTcPr()) {
				// A cell without tcPr still gets a properties object, so the getters never need to
				// test cellProps for null.
				cellProps = new TcPrCellProperties(cell.getTcPr());
			} else {
				cellProps = new TcPrCellProperties();
			}

			// Blocks are built once, here, with the table's fallback properties passed in;
			// getBlocks returns this same list.
			paragraphs = BlockBuilder.buildBlocks(cell, tableProps.getFallback(), context);
		}
	}

	@Override
	public List<? extends Block> getBlocks() {
		return paragraphs;
	}

	@Override
	public float getPreferredWidth() {
		// Only a fixed width counts and has no table fallback; an absent or non-fixed width gives
		// 72 points.
		WidthSpec width = cellProps.getWidth();
		if (width == null) {
			return 72;
		}

		if (width instanceof FixedWidth) {
			return ((FixedWidth) width).getMeasure().getPointsExact();
		}

		return 72;
	}

	/**
	 * Cell value first, then table value; absent or non-fixed gives 0 points.
	 */
	@Override
	public float getLeftMargin() {
		WidthSpec margin = cellProps.getMarginLeft();
		if (margin == null) {
			margin = tableStyle.getMarginLeft();
			if (margin == null) {
				return 0;
			}
		}

		if (margin instanceof FixedWidth) {
			return ((FixedWidth) margin).getMeasure().getPointsExact();
		}

		return 0;
	}

	/**
	 * Same cell-then-table lookup and default of 0 as above.
	 */
	@Override
	public float getRightMargin() {
		WidthSpec margin = cellProps.getMarginRight();
		if (margin == null) {
			margin = tableStyle.getMarginRight();
			if (margin == null) {
				return 0;
			}
		}

		if (margin instanceof FixedWidth) {
			return ((FixedWidth) margin).getMeasure().getPointsExact();
		}

		return 0;
	}

	@Override
	public float getTopMargin() {
		// Same lookup as the left and right margins: cell value, then table value, fixed widths
		// only, otherwise 0.
		WidthSpec margin = cellProps.getMarginTop();
		if (margin == null) {
			margin = tableStyle.getMarginTop();
			if (margin == null) {
				return 0;
			}
		}

		if (margin instanceof FixedWidth) {
			return ((FixedWidth) margin).getMeasure().getPointsExact();
		}

		return 0;
	}

	@Override
	public float getBottomMargin() {
		WidthSpec margin = cellProps.getMarginBottom();
		if (margin == null) {
			margin = tableStyle.getMarginBottom();
			if (margin == null) {
				return 0;
			}
		}

		if (margin instanceof FixedWidth) {
			return ((FixedWidth) margin).getMeasure().getPointsExact();
		}

		return 0;
	}

	@Override
	public int getGridSpan() {
		// No gridSpan means the cell covers one grid column.
		Integer spans = cellProps.getGridSpan();
		if (spans == null) {
			return 1;
		}

		return spans.intValue();
	}

	@Override
	public boolean isMergeStart() {
		// True only when the cell explicitly restarts a vertical merge; an unset value reads as
		// false.
		Boolean nowrap = cellProps.isVerticalMergeRestart();
		if (nowrap == null) {
			return false;
		} else {
			return nowrap.booleanValue();
		}
	}

	@Override
	public boolean isMergeContinuation() {
		// True only when the cell explicitly continues a vertical merge; an unset value reads as
		// false.
		Boolean hidden = cellProps.isVerticalMergeContinue();
		if (hidden == null) {
			return false;
		} else {
			return hidden.booleanValue();
		}
	}

	@Override
	public BorderSpec getLeftBorder() {
		// Borders come from the cell properties alone; no table-level fallback is applied here.
		return cellProps.getCellLeftBorder();
	}

	@Override
	public BorderSpec getRightBorder() {
		return cellProps.getCellRightBorder();
	}

	@Override
	public BorderSpec getTopBorder() {
		return cellProps.getCellTopBorder();
	}

	@Override
	public BorderSpec getBottomBorder() {
		return cellProps.getCellBottomBorder();
	}

	@Override
	public VerticalAlignment getVerticalAlignment() {
		// Cell value first, then the table fallback's vertical alignment, then TOP.
		VerticalAlignment align = cellProps.getVerticalAlign();
		if (align == null) {
			align = tableStyle.getFallback().getVerticalAlign();
			if (align == null) {
				return VerticalAlignment.TOP;
			}
		}

		return align;
	}
}
