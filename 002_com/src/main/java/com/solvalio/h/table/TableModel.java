/*
 * Builds a layout-ready table from a CTTbl. The constructor picks the table style, the named
 * tblStyle when the style sheet knows it and the style sheet's default table style otherwise, and
 * combines it with the table's direct tblPr into one FallbackTableProperties. That same object is
 * passed to every row and, through the rows, to every cell. Borders, width and the fixed-layout
 * flag are read from it, column widths from the grid, and layout wraps the model in a
 * ParagraphFlow.
 */
package com.solvalio.h.table;

import com.solvalio.docx.model.DocumentContext;
import com.solvalio.docx.table.style.AllTableProperties;
import com.solvalio.docx.table.style.FallbackTableProperties;
import com.solvalio.docx.table.style.NullTableProperties;
import com.solvalio.docx.table.style.TableGrid;
import com.solvalio.docx.table.style.TableLevelProperties;
import com.solvalio.docx.table.style.TableParagraphProperties;
import com.solvalio.docx.table.style.TableProperties;
import com.solvalio.h.style.StyleSheet;
import com.solvalio.layout.BlockVisitor;
import com.solvalio.docx.frame.BorderSpec;
import com.solvalio.docx.frame.FrameSpec;
import com.solvalio.model.table.Paragraph2;
import com.solvalio.layout.attr.SectionItem;
import com.solvalio.layout.measure.NilWidth;
import com.solvalio.layout.measure.WidthSpec;
import com.solvalio.paging.text.TextLayoutException;
import com.solvalio.paging.LayoutException;
import com.solvalio.layout2.Flowable;
import com.solvalio.layout2.ParagraphFlow;

import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTbl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblPrBase;

public class TableModel implements Paragraph2 {
	private TableGrid grid;

	private List<TableRow2> rows = new ArrayList<TableRow2>();

	private FallbackTableProperties properties;
	private AllTableProperties tableStyle;
	private List<SectionItem> headerRows = new ArrayList<SectionItem>();
	private List<SectionItem> footerRows = new ArrayList<SectionItem>();

	public TableModel(CTTbl table, DocumentContext context) {
		CTTblPrBase tblPr = table.getTblPr();

		// Without tblPr the direct properties are the empty NullTableProperties and only the
		// default table style applies.
		TableLevelProperties runProps = NullTableProperties.INSTANCE;
		StyleSheet styles = context.getStyles();
		tableStyle = styles.getDefaultTableStyle();

		if (tblPr != null) {
			runProps = new TableProperties(tblPr);
			if (tblPr.isSetTblStyle()) {
				String style = tblPr.getTblStyle().getVal();
				Map<String, TableParagraphProperties> tableStyles = styles.getTableStyles();
				// An unknown style id keeps the default table style instead of failing.
				if (tableStyles.containsKey(style)) {
					tableStyle = tableStyles.get(style);
				}
			}
		}
		// Built before the rows because every row and cell keeps a reference to it.
		properties = new FallbackTableProperties(runProps, tableStyle);

		for (CTRow ctRow : table.getTrList()) {
			rows.add(new TableRow2(context, ctRow, styles, properties));
		}

		grid = new TableGrid(table.getTblGrid());
	}

	public void accept(BlockVisitor visitor) {
		visitor.visitStyle(this);
	}

	public List<? extends FrameSpec> getFrames() {
		// Returns the row list itself, in document order.
		return rows;
	}

	public BorderSpec getLeftBorder() {
		return properties.getTableLeftBorder();
	}

	public BorderSpec getRightBorder() {
		return properties.getTableRightBorder();
	}

	public BorderSpec getTopBorder() {
		return properties.getTableTopBorder();
	}

	public BorderSpec getBottomBorder() {
		return properties.getTableBottomBorder();
	}

	public BorderSpec getInsideHorizontalBorder() {
		return properties.getInsideHBorder();
	}

	public BorderSpec getInsideVerticalBorder() {
		return properties.getInsideVBorder();
	}

	public WidthSpec getHeightSpec() {
		// Table width from the fallback properties; an absent width yields a NilWidth instead of
		// null.
		WidthSpec shading = properties.getWidth();
		if (shading == null) {
			shading = new NilWidth();
		}
		return shading;
	}

	public List<Float> getSlotHeights() {
		// Grid column widths in points, one entry per grid column in grid order.
		ArrayList<Float> colWidths = new ArrayList<Float>();
		for (TableGrid.GridColumn gridCol : grid.getColumns()) {
			colWidths.add(gridCol.getWidth().getPointsExact());
		}
		return colWidths;
	}

	public boolean isKeepTogether() {
		// Reports the fixed-layout flag; unset reads as false.
		Boolean layout = properties.isFixedLayout();
		if (layout == null) {
			return false;
		}

		return layout.booleanValue();
	}

	public void setLines(List<SectionItem> footnotes) {
		// Appends rather than replaces, so repeated calls accumulate in call order.
		footerRows.addAll(footnotes);

	}

	public void setPositions(List<SectionItem> footnotes) {
		// Appends rather than replaces, so repeated calls accumulate in call order.
		headerRows.addAll(footnotes);
	}

	@Override
	public Flowable layout(FontRenderContext frc, float width, float x, float y) throws TextLayoutException, LayoutException {
		// A new flow is created on every call, for the given width and position.
		return new ParagraphFlow(frc, this, width, x, y);
	}
}
