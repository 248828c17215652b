/*
 * Builds a table model from a w:tbl element. It chooses the table properties and style, creates
 * the TableLayout that cells consult, then builds every row in document order, including rows
 * wrapped in structured document tags. Border, indent, spacing, autofit and floating-position
 * queries are answered from that layout, with defaults for unset values, and column widths come
 * from the table grid. createRenderer wraps a text flow in an anchored flow for floating tables or
 * a column flow otherwise. Bookmarks placed before and after the table are accumulated in two
 * lists.
 */
package com.solvalio.docx.tables;

import com.solvalio.bb.flow.AnchoredFlow;
import com.solvalio.bb.flow.ColumnFlow;
import com.solvalio.bb.flow.Flowable;
import com.solvalio.bb.flow.TextFlow;
import com.solvalio.bb.layout3.PageGeometry;
import com.solvalio.docx.parts.Background;
import com.solvalio.k.attributes.Reference;
import com.solvalio.docx.parts.styles.DocumentContext;
import com.solvalio.docx.parts.styles.properties.TableDefaults;
import com.solvalio.docx.parts.styles.properties.TableGrid;
import com.solvalio.docx.parts.styles.properties.TableLayout;
import com.solvalio.docx.parts.styles.properties.TableProperties;
import com.solvalio.docx.parts.styles.properties.TableProps;
import com.solvalio.docx.parts.styles.properties.TableStyle;
import com.solvalio.docx.measure.DefaultMeasure;
import com.solvalio.docx.measure.Measure;
import com.solvalio.docx.model.Borders;
import com.solvalio.docx.model.FloatingPosition;
import com.solvalio.docx.model.Row;
import com.solvalio.docx.model.Table;
import com.solvalio.word.WordException;

import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSdtRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTbl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblPr;

public class TableContent implements Table {

	private TableGrid grid;
	private List<TableRow> rows = new ArrayList<TableRow>();
	private TableLayout layout;
	private TableStyle style;

	private List<Reference> leadingBookmarks = new ArrayList<Reference>();
	private List<Reference> trailingBookmarks = new ArrayList<Reference>();

	public TableContent(CTTbl ctTbl, Background owner) throws WordException {

		// Shared defaults stand in when the table has no tblPr.
		TableProperties props = TableDefaults.defaults;

		CTTblPr pr = ctTbl.getTblPr();

		DocumentContext ctx = owner.getDocumentContext();

		// The document default style is kept if tblPr names no style or names an id absent from
		// the style map.
		style = ctx.getDefaultStyle();

		if (pr != null) {
			props = new TableProps(pr);

			if (pr.isSetTblStyle()) {
				String styleId = pr.getTblStyle().getVal();

				Map styleMap = ctx.getStyleMap();
				if (styleMap.containsKey(styleId)) {
					// The map entry is cast to TableStyle, so the id must map to a table style.
					style = (TableStyle) styleMap.get(styleId);
				}
			}
		}

		// Initialize the layout before parsing the child elements, so that
		// cells and paras can make decisions based on table style.
		layout = new TableLayout(props, style);

		// Build the list of child rows (and their contents). Account for
		// struct doc tags which may contain the rows.
		List<CTRow> rowList = new ArrayList<CTRow>();
		XmlCursor xmlCursor = ctTbl.newCursor();
		if (xmlCursor.toFirstChild()) {
			do {
				XmlObject obj = xmlCursor.getObject();
				// Only direct rows and rows inside an sdt's content are collected; other children
				// such as tblPr and tblGrid are skipped.
				if (obj instanceof CTRow) {
					rowList.add((CTRow) obj);
				} else if (obj instanceof CTSdtRow) {
					CTSdtRow ctSdtRow = (CTSdtRow) obj;
					for (CTRow row : ctSdtRow.getSdtContent().getTrList()) {
						rowList.add(row);
					}
				}
			} while (xmlCursor.toNextSibling());
		}
		// The cursor is released once all children have been visited.
		xmlCursor.dispose();

		int i = 0;
		for (CTRow row : rowList) {
			// Each row gets its zero-based index and the total count for position-dependent
			// styling. A row inside an sdt counts like any other, so three direct rows followed by
			// an sdt holding two get indexes 0 to 4 of 5.
			rows.add(new TableRow(owner, row, ctx, layout, i++, rowList.size()));
		}

		// The grid is parsed after the rows and is read only by getColumnWidths.
		grid = new TableGrid(ctTbl.getTblGrid());
	}

	@Override
	public List<? extends Row> getRows() {
		return rows;
	}

	@Override
	public void appendTo(StringBuilder sb) {
	}

	@Override
	public Borders getTopBorders() {
		return layout.getTopBorders();
	}

	@Override
	public Borders getBottomBorders() {
		return layout.getBottomBorders();
	}

	@Override
	public Borders getLeftBorders() {
		return layout.getLeftBorders();
	}

	@Override
	public Borders getRightBorders() {
		return layout.getRightBorders();
	}

	@Override
	public Borders getInsideHBorders() {
		return layout.getInsideHBorders();
	}

	@Override
	public Borders getInsideVBorders() {
		return layout.getInsideVBorders();
	}

	@Override
	public Flowable createRenderer() throws com.solvalio.render.LayoutException, com.solvalio.render.errors.LayoutException {
		new TextFlow(new FontRenderContext(null, false, false), this, 0, 0, 0);
		Flowable r;
		// A floating position in the layout selects an anchored flow placed by a page geometry;
		// otherwise the text flow runs inside a column flow.
		if (hasFloatingPosition()) {
			r = new AnchoredFlow(this, new TextFlow(new FontRenderContext(null, false, false), this, 0, 0, 0),
					new PageGeometry(getFloatingPosition(), 0, 0));
		} else {
			r = new ColumnFlow(new TextFlow(new FontRenderContext(null, false, false), this, 0, 0, 0));
		}
		return r;
	}

	@Override
	public List<Float> getColumnWidths() {
		ArrayList<Float> widths = new ArrayList<Float>();
		for (TableGrid.Column col : grid.getColumns()) {
			// Widths keep grid column order, one entry per grid column.
			widths.add(Float.valueOf(col.getWidth().getValue()));
		}
		return widths;
	}

	@Override
	public Measure getIndent() {
		Measure m = layout.getIndent();
		if (m == null) {
			// An unset indent becomes a DefaultMeasure, so callers never receive null.
			m = new DefaultMeasure();
		}
		return m;
	}

	@Override
	public boolean isAutoFit() {
		Boolean autofit = layout.isAutoFit();
		if (autofit == null) {
			autofit = false;
		}
		return autofit;
	}

	@Override
	public void addTrailingBookmarks(List<Reference> bml) {
		// Both lists are appended to, not replaced; repeated calls accumulate and duplicates are
		// kept.
		trailingBookmarks.addAll(bml);

	}

	@Override
	public void addLeadingBookmarks(List<Reference> bml) {
		leadingBookmarks.addAll(bml);
	}

	@Override
	public boolean isRowBreakAllowed() {
		Boolean cantSplit = layout.getCantSplit();
		// rows may break unless the flag is explicitly true
		return cantSplit == null || !cantSplit ? true : false;
	}

	@Override
	public boolean isRightToLeft() {
		Boolean lro = layout.isRightToLeft();
		// An unset flag counts as left-to-right.
		return lro == null || !lro ? false : true;
	}

	@Override
	public float getCellSpacing() {
		Float space = layout.getCellSpacing();
		// Unset spacing is reported as 0.
		return space == null ? 0 : space;
	}

	@Override
	public boolean hasFloatingPosition() {
		return layout.getFloatingPosition() != null ? true : false;
	}

	@Override
	public FloatingPosition getFloatingPosition() {
		return layout.getFloatingPosition();
	}

	@Override
	public boolean isOverlap() {
		Boolean ovl = layout.isOverlap();
		return ovl == null ? false : ovl;
	}
	
}
