/*
 * Builds one table row. It collects the row's cells, including cells wrapped in structured
 * document tags, and creates a TableCell for each with its row and column position. It keeps the
 * row properties for height, header and offset queries. Header-row status falls back from the
 * row's own properties to the table layout's cell defaults, then to false.
 */
package com.solvalio.docx.tables;

import com.solvalio.docx.parts.Background;
import com.solvalio.docx.parts.styles.DocumentContext;
import com.solvalio.docx.parts.styles.properties.RowProps;
import com.solvalio.docx.parts.styles.properties.TableLayout;
import com.solvalio.docx.measure.Dimension2;
import com.solvalio.docx.model.Cell;
import com.solvalio.docx.model.Row;
import com.solvalio.word.WordException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSdtCell;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTc;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTrPr;

public class TableRow implements Row {

	private List<TableCell> cells = new ArrayList<TableCell>();
	private RowProps rowProps;
	private TableLayout layout;

	public TableRow(Background owner, CTRow ctRow, DocumentContext ctx, TableLayout layout, int rowIndex, int rowCount)
			throws WordException {

		// Build the list of child cells (and their contents). Account for
		// struct doc tags which may contain the cells.
		XmlCursor xmlCursor = ctRow.newCursor();

		// Records the sdt wrapping each cell so TableCell can apply its control text; direct cells
		// have no entry and get null.
		Map<CTTc, CTSdtCell> sdtMap = new HashMap<CTTc, CTSdtCell>();

		List<CTTc> cellList = new ArrayList<CTTc>();

		if (xmlCursor.toFirstChild()) {
			do {
				XmlObject obj = xmlCursor.getObject();
				if (obj instanceof CTTc) {
					cellList.add((CTTc) obj);
				} else if (obj instanceof CTSdtCell) {
					CTSdtCell ctSdtCell = (CTSdtCell) obj;
					for (CTTc cell : ctSdtCell.getSdtContent().getTcList()) {
						sdtMap.put(cell, ctSdtCell);
						cellList.add(cell);
					}
				}
			} while (xmlCursor.toNextSibling());
		}
		xmlCursor.dispose();

		int n = cellList.size();
		int colIndex = 0;
		// colIndex counts cells, not grid columns: a cell following one that spans two columns
		// still gets index 1 of n.
		for (CTTc ctCell : cellList) {

			cells.add(new TableCell(owner, ctCell, ctx, layout, rowIndex, rowCount, colIndex++, n,
					sdtMap.get(ctCell)));
		}

		CTTrPr ctRowPr = ctRow.getTrPr();
		if (ctRowPr == null) {
			// An empty trPr lets RowProps treat a row without properties like one with every value
			// unset.
			ctRowPr = CTTrPr.Factory.newInstance();
		}

		rowProps = new RowProps(ctRowPr);

		this.layout = layout;
	}

	@Override
	public List<? extends Cell> getCells() {
		return cells;
	}

	@Override
	public HeightRule getHeightRule() {
		HeightRule rule = rowProps.getHeightRule();

		if (rule == null) {
			// Rows without an explicit height rule are reported as AUTO.
			rule = HeightRule.AUTO;
		}

		return rule;
	}

	@Override
	public float getHeight() {
		Dimension2 height = rowProps.getHeight();

		if (height == null) {
			// 0 signals that no height was given.
			return 0;
		}

		return height.getValue();
	}

	@Override
	public boolean isHeaderRow() {
		Boolean headerRow = rowProps.isHeaderRow();
		if (headerRow == null) {
			headerRow = layout.getCellDefaults().isHeaderRow();
		}
		if (headerRow == null) {
			headerRow = false;
		}
		return headerRow;
	}

	@Override
	public int getColumnOffset() {
		return rowProps.getColumnOffset();
	}
}
