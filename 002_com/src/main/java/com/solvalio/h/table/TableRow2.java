/*
 * Wraps one table row: a TableCell2 for each cell in document order, row properties from trPr, and
 * the table properties shared with its cells. Height rule, height and cant-split are read from the
 * row, each with a fixed default, and cant-split also falls back to the table.
 */
package com.solvalio.h.table;

import com.solvalio.docx.model.DocumentContext;
import com.solvalio.docx.table.style.FallbackTableProperties;
import com.solvalio.docx.table.style.TrPrRowProperties;
import com.solvalio.h.style.StyleSheet;
import com.solvalio.model.table.CellProperties;
import com.solvalio.docx.frame.FrameSpec;
import com.solvalio.layout.measure.Measure;

import java.util.ArrayList;
import java.util.List;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTc;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTrPr;

public class TableRow2 implements FrameSpec {
    private List<TableCell2> cells = new ArrayList<TableCell2>();
	private TrPrRowProperties rowProps;
	private FallbackTableProperties tableStyle;

	public TableRow2(DocumentContext context, CTRow row, StyleSheet styles, FallbackTableProperties tableStyle) {

		// Build cells.
		for (CTTc cell : row.getTcList()) {
			cells.add(new TableCell2(context, cell, styles, tableStyle));
		}

		CTTrPr props = row.getTrPr();
		if (props == null) {
			// A row without trPr gets an empty one, so rowProps is never built from null.
			props = CTTrPr.Factory.newInstance();
		}

		rowProps = new TrPrRowProperties(props);
		this.tableStyle = tableStyle;
	}

	@Override
    public List<? extends CellProperties> getCells() {
		return cells;
	}

	@Override
    public RowHeightRule getHeightRule() {
		// An unset rule reads as AUTO.
		RowHeightRule rule = rowProps.getRowHeightRule();

		if (rule == null) {
			rule = RowHeightRule.AUTO;
		}

		return rule;
	}

	@Override
    public float getHeight() {
		Measure height = rowProps.getRowHeight();
		// No height gives 0 points.
		if (height == null) {
			return 0;
		}

		return height.getPointsExact();
	}

	@Override
    public boolean isCantSplit() {
		// Row value first, then the table fallback's value, then false.
		Boolean header = rowProps.isCantSplit();

		if (header == null) {
			header = tableStyle.getFallback().isCantSplit();
		}

		if (header == null) {
			header = false;
		}

		return header;
	}
}
