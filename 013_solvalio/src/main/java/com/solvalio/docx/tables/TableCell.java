/*
 * Builds one table cell from its OOXML element and answers layout queries about it. Each property
 * is looked up first in the cell's own properties, then in the style context resolved for the
 * cell's row and column position. Height and margins then also try the table layout's defaults,
 * before a fixed fallback applies. The constructor builds the cell content with that resolved
 * context. For a cell wrapped in a structured document tag, it replaces the first paragraph's text
 * with the tag's control text.
 */
package com.solvalio.docx.tables;

import com.solvalio.docx.parts.Background;
import com.solvalio.docx.parts.ContentBuilder;
import com.solvalio.docx.parts.styles.DocumentContext;
import com.solvalio.docx.parts.styles.properties.CellProperties;
import com.solvalio.docx.parts.styles.properties.StyleContext;
import com.solvalio.docx.parts.styles.properties.TableLayout;
import com.solvalio.docx.parts.styles.properties.TcProperties;
import com.solvalio.k.b.paragraph.ParagraphImpl;
import com.solvalio.docx.measure.Measure;
import com.solvalio.docx.measure.PointsMeasure;
import com.solvalio.docx.model.Borders;
import com.solvalio.docx.model.Cell;
import com.solvalio.layout3.Renderable;
import com.solvalio.word.layout.OoxmlUtils;
import com.solvalio.word.WordException;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSdtCell;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSdtPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTc;

public class TableCell implements Cell {

	/**
	 * Replaced in the constructor by the list ContentBuilder returns.
	 */
	List<Renderable> children = new ArrayList<Renderable>();

	private CellProperties cellProps;
	private CellProperties resolved;
	private TableLayout layout;

	public TableCell(Background owner, CTTc ctCell, DocumentContext ctx, TableLayout layout, int rowIndex, int rowCount,
			int columnIndex, int columnCount, CTSdtCell ctSdtCell) throws WordException {
		// ctSdtCell and owner may be null; the other three are required.
		if (ctCell == null || ctx == null || layout == null) {
			throw new NullPointerException();
		}

		if (ctCell.isSetTcPr()) {
			cellProps = new TcProperties(ctCell.getTcPr());
		} else {
			// An empty property set lets every getter fall through to the resolved style.
			cellProps = new TcProperties();
		}

		this.layout = layout;

		// Row and column position, together with the table look and banding flags, let the table
		// style choose position-dependent cell formatting.
		StyleContext ctxx = layout.getCellDefaults().resolve(rowIndex, rowCount, layout.getTableLook(), columnIndex,
				columnCount, layout.getCellMargins(), layout.getBandingFlags());
		resolved = ctxx;

		// Content is built with the position-resolved context, so paragraph defaults follow the
		// cell's conditional style.
		children = ContentBuilder.buildContents(ctCell, ctxx, owner, this, true);

		if (ctSdtCell != null) {
			CTSdtPr sdtPr = ctSdtCell.getSdtPr();
			if (sdtPr != null) {
				String controlText = OoxmlUtils.getControlText(sdtPr, owner);
				// Only the first child is changed, and only when it is a paragraph; the rest of
				// the cell is left as built.
				if (controlText != null && !children.isEmpty()) {
					Renderable node = children.get(0);
					if (node instanceof ParagraphImpl) {
						ParagraphImpl para = (ParagraphImpl) node;
						para.replaceText(controlText);
					}
				}
			}
		}
	}

	@Override
	public List<? extends Renderable> getChildren() {
		return children;
	}

	@Override
	public float getWidth() {
		Measure m = cellProps.getWidth();
		// Width falls back to the resolved style only; unlike height there is no table-wide
		// default.
		if (m == null) {
			m = resolved.getWidth();
		}

		// Missing and non-point widths both give 72 points; isAutoWidth reports true in exactly
		// these cases.
		if (m == null) {
			return 72;
		}

		if (m instanceof PointsMeasure) {
			return ((PointsMeasure) m).getDimension().getValue();
		}

		return 72;
	}

	@Override
	public float getHeight() {
		Measure m = cellProps.getHeight();
		if (m == null) {
			m = resolved.getHeight();
			if (m == null) {
				m = layout.getDefaultHeight();
			}

			// The layout default is consulted only when neither the cell nor its resolved style
			// gives a height.
			if (m == null) {
				return 72;
			}
		}

		// A height in any unit other than points also yields 72, even when the cell set it itself.
		if (m instanceof PointsMeasure) {
			return ((PointsMeasure) m).getDimension().getValue();
		}

		return 72;
	}

	@Override
	public float getMarginLeft() {

		Measure m = cellProps.getMarginLeft();
		if (m == null) {
			m = resolved.getMarginLeft();
			if (m == null) {
				m = layout.getDefaultMarginLeft();
			}

			// Margins fall back to 0 rather than 72; the same chain repeats for the right and top
			// margins.
			if (m == null) {
				return 0;
			}
		}

		if (m instanceof PointsMeasure) {
			return ((PointsMeasure) m).getDimension().getValue();
		}

		return 0;
	}

	@Override
	public float getMarginRight() {

		Measure m = cellProps.getMarginRight();
		if (m == null) {
			m = resolved.getMarginRight();
			if (m == null) {
				m = layout.getDefaultMarginRight();
			}

			if (m == null) {
				return 0;
			}
		}

		if (m instanceof PointsMeasure) {
			return ((PointsMeasure) m).getDimension().getValue();
		}

		return 0;
	}

	@Override
	public float getMarginTop() {

		Measure m = cellProps.getMarginTop();
		if (m == null) {
			m = resolved.getMarginTop();
			if (m == null) {
				m = layout.getDefaultMarginTop();
			}

			if (m == null) {
				return 0;
			}
		}

		if (m instanceof PointsMeasure) {
			return ((PointsMeasure) m).getDimension().getValue();
		}

		return 0;
	}

	@Override
	public int getColumnSpan() {

		Integer span = cellProps.getGridSpan();
		if (span == null) {
			span = resolved.getGridSpan();
		}

		// A cell with no gridSpan from either source covers one grid column.
		return span == null ? 1 : span;
	}

	@Override
	public boolean isNoWrap() {

		Boolean wrap = cellProps.isNoWrap();
		if (wrap == null) {
			wrap = resolved.isNoWrap();
		}

		return wrap == null ? false : wrap;
	}

	@Override
	public boolean isFitText() {

		Boolean fit = cellProps.isFitText();
		if (fit == null) {
			fit = resolved.isFitText();
		}

		return fit == null ? false : fit;
	}

	@Override
	public Borders getTopBorder() {

		Borders b = cellProps.getTopBorder();
		if (b == null) {
			b = resolved.getTopBorder();
		}

		// Null when neither the cell nor its resolved style defines this border; the other three
		// sides behave alike, as does the background colour.
		return b;
	}

	@Override
	public Borders getLeftBorder() {

		Borders b = cellProps.getLeftBorder();
		if (b == null) {
			b = resolved.getLeftBorder();
		}

		return b;
	}

	@Override
	public Borders getRightBorder() {

		Borders b = cellProps.getRightBorder();
		if (b == null) {
			b = resolved.getRightBorder();
		}

		return b;
	}

	@Override
	public Borders getBottomBorder() {

		Borders b = cellProps.getBottomBorder();
		if (b == null) {
			b = resolved.getBottomBorder();
		}

		return b;
	}

	@Override
	public OoxmlUtils.VerticalAlignment getVerticalAlignment() {

		OoxmlUtils.VerticalAlignment align = cellProps.getVerticalAlignment();
		if (align == null) {
			align = resolved.getVerticalAlignment();

			if (align == null) {
				// TOP applies only when neither source gives an alignment.
				align = OoxmlUtils.VerticalAlignment.TOP;
			}
		}

		return align;
	}

	@Override
	public int getTextDirection() {
		int direction = cellProps.getTextDirection();
		// -1 means no direction set on the cell itself
		if (direction == -1) {
			direction = resolved.getTextDirection();
		}
		return direction;
	}

	@Override
	public Color getBackgroundColor() {
		Color c = cellProps.getBackgroundColor();
		if (c == null) {
			c = resolved.getBackgroundColor();
		}
		return c;
	}

	@Override
	public boolean isAutoWidth() {
		Measure m = cellProps.getWidth();
		if (m == null) {
			m = resolved.getWidth();
		}

		if (m == null) {
			return true;
		}

		if (m instanceof PointsMeasure) {
			return false;
		}
		return true;
	}

}
