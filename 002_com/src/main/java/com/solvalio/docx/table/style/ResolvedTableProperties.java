/*
 * Resolves a table style by reading its own tblPr, trPr and tcPr. Where a property is absent
 * there, it asks the style it is based on. Table, cell and row getters read through
 * TableProperties, TcPrCellProperties and TrPrRowProperties. Paragraph and run handling goes to
 * the ParagraphStyle superclass together with basedOn. Because basedOn is itself an
 * AllTableProperties, lookups recurse until some link answers non-null or the chain ends, for
 * example at EmptyTableProperties.INSTANCE. Nothing is cached, so every call reads the XML again.
 */
package com.solvalio.docx.table.style;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblPrBase;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTrPr;

import com.solvalio.docx.frame.BorderSpec;
import com.solvalio.docx.frame.FrameSpec.RowHeightRule;
import com.solvalio.layout.measure.Measure;
import com.solvalio.layout.measure.WidthSpec;
import com.solvalio.docx.style.ParagraphProperties;
import com.solvalio.docx.style.ParagraphStyle;
import com.solvalio.runprops.DocxRunProperties;
import com.solvalio.word.layout.OoxmlUtils.VerticalAlignment;

public class ResolvedTableProperties extends ParagraphStyle implements AllTableProperties {

    /**
     * The parent style asked whenever this style's own XML leaves a property unset. It is never
     * null after construction.
     */
    private AllTableProperties basedOn;
    private TableProperties tableProps;
    private TcPrCellProperties cellProps;
    private TrPrRowProperties rowProps;

    /**
     * A null basedOn or tblPr throws IllegalArgumentException. tcPr and trPr must also be
     * non-null: TcPrCellProperties throws NullPointerException on a null tcPr, and
     * TrPrRowProperties reads trPr's height list at once.
     */
    public ResolvedTableProperties(String styleId, AllTableProperties basedOn, CTTblPrBase tblPr, CTTrPr trPr, CTTcPr tcPr, ParagraphProperties paragraphProps, DocxRunProperties runProps) {
        super(styleId, basedOn, paragraphProps, runProps);
        if (basedOn == null) {
            throw new IllegalArgumentException("TableParagraphRunProperties basedOn paramter can not be null.");
        } else {
            this.basedOn = basedOn;
        }

        if (tblPr == null) {
            throw new IllegalArgumentException("TableProperties param can not be null");
        } else {
            tableProps = new TableProperties(tblPr);
        }

        cellProps = new TcPrCellProperties(tcPr);
        rowProps = new TrPrRowProperties(trPr);
    }

    @Override
    public WidthSpec getWidth() {
        // Worked case: a style whose tblPr has w:tblW but no w:tblInd answers getWidth from its
        // own XML. Its getIndent falls through to basedOn, which may in turn fall through to its
        // own parent. Every getter below follows this own-then-basedOn order.
        WidthSpec ret = tableProps.getWidth();
        return ret == null ? basedOn.getWidth() : ret;
    }

    @Override
    public WidthSpec getIndent() {
        WidthSpec ret = tableProps.getIndent();
        return ret == null ? basedOn.getIndent() : ret;
    }

    @Override
    public WidthSpec getMarginTop() {
        WidthSpec ret = tableProps.getMarginTop();
        return ret == null ? basedOn.getMarginTop() : ret;
    }

    @Override
    public WidthSpec getMarginLeft() {
        WidthSpec ret = tableProps.getMarginLeft();
        return ret == null ? basedOn.getMarginLeft() : ret;
    }

    @Override
    public WidthSpec getMarginRight() {
        WidthSpec ret = tableProps.getMarginRight();
        return ret == null ? basedOn.getMarginRight() : ret;
    }

    @Override
    public WidthSpec getMarginBottom() {
        WidthSpec ret = tableProps.getMarginBottom();
        return ret == null ? basedOn.getMarginBottom() : ret;
    }

    @Override
    public BorderStyle getTableTopBorder() {
        // A border of type none in this style is a non-null BorderStyle. It overrides a parent's
        // visible border instead of falling through.
        BorderStyle ret = tableProps.getTableTopBorder();
        return ret == null ? basedOn.getTableTopBorder() : ret;
    }

    @Override
    public BorderStyle getTableLeftBorder() {
        BorderStyle ret = tableProps.getTableLeftBorder();
        return ret == null ? basedOn.getTableLeftBorder() : ret;
    }

    @Override
    public BorderStyle getTableRightBorder() {
        BorderStyle ret = tableProps.getTableRightBorder();
        return ret == null ? basedOn.getTableRightBorder() : ret;
    }

    @Override
    public BorderStyle getTableBottomBorder() {
        BorderStyle ret = tableProps.getTableBottomBorder();
        return ret == null ? basedOn.getTableBottomBorder() : ret;
    }

    @Override
    public BorderStyle getInsideHBorder() {
        BorderStyle ret = tableProps.getInsideHBorder();
        return ret == null ? basedOn.getInsideHBorder() : ret;
    }

    @Override
    public BorderStyle getInsideVBorder() {
        BorderStyle ret = tableProps.getInsideVBorder();
        return ret == null ? basedOn.getInsideVBorder() : ret;
    }

    @Override
    public Boolean isFixedLayout() {
        // A w:tblLayout in this style without the fixed type gives false and stops the lookup.
        // Only an absent w:tblLayout defers to basedOn.
        Boolean ret = tableProps.isFixedLayout();
        return ret == null ? basedOn.isFixedLayout() : ret;
    }

    @Override
    public Integer getGridSpan() {
        Integer ret = cellProps.getGridSpan();
        return ret == null ? basedOn.getGridSpan() : ret;
    }

    @Override
    public Boolean isVerticalMergeRestart() {
        // A bare w:vMerge in this style's tcPr gives false here and true in
        // isVerticalMergeContinue, and neither of those consults basedOn.
        Boolean ret = cellProps.isVerticalMergeRestart();
        return ret == null ? basedOn.isVerticalMergeRestart() : ret;
    }

    @Override
    public Boolean isVerticalMergeContinue() {
        Boolean ret = cellProps.isVerticalMergeContinue();
        return ret == null ? basedOn.isVerticalMergeContinue() : ret;
    }

    @Override
    public BorderSpec getCellLeftBorder() {
        BorderSpec ret = cellProps.getCellLeftBorder();
        return ret == null ? basedOn.getCellLeftBorder() : ret;
    }

    @Override
    public BorderSpec getCellRightBorder() {
        BorderSpec ret = cellProps.getCellRightBorder();
        return ret == null ? basedOn.getCellRightBorder() : ret;
    }

    @Override
    public BorderSpec getCellTopBorder() {
        BorderSpec ret = cellProps.getCellTopBorder();
        return ret == null ? basedOn.getCellTopBorder() : ret;
    }

    @Override
    public BorderSpec getCellBottomBorder() {
        BorderSpec ret = cellProps.getCellBottomBorder();
        return ret == null ? basedOn.getCellBottomBorder() : ret;
    }

    @Override
    public VerticalAlignment getVerticalAlign() {
        VerticalAlignment ret = cellProps.getVerticalAlign();
        return ret == null ? basedOn.getVerticalAlign() : ret;
    }

    @Override
    public RowHeightRule getRowHeightRule() {
        // A w:trHeight without w:hRule resolves to AT_LEAST from this style's own row properties,
        // so the parent's rule is not consulted.
        RowHeightRule ret = rowProps.getRowHeightRule();
        return ret == null ? basedOn.getRowHeightRule() : ret;
    }

    @Override
    public Measure getRowHeight() {
        Measure ret = rowProps.getRowHeight();
        return ret == null ? basedOn.getRowHeight() : ret;
    }

    @Override
    public Boolean isCantSplit() {
        // When no style in the chain sets w:cantSplit and the chain ends at EmptyTableProperties,
        // the result is false rather than null.
        Boolean ret = rowProps.isCantSplit();
        return ret == null ? basedOn.isCantSplit() : ret;
    }

}
