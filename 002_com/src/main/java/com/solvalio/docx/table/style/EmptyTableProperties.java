/*
 * Answers null to every table, cell and row lookup, so it can end a chain of
 * ResolvedTableProperties basedOn links. Paragraph and run lookups are inherited from
 * NullParagraphFormat. A null from a getter further up such a chain therefore means that no style
 * in the chain set that property.
 */
package com.solvalio.docx.table.style;

import com.solvalio.docx.frame.BorderSpec;
import com.solvalio.docx.frame.FrameSpec.RowHeightRule;
import com.solvalio.layout.measure.Measure;
import com.solvalio.layout.measure.WidthSpec;
import com.solvalio.docx.style.NullParagraphFormat;
import com.solvalio.word.layout.OoxmlUtils.VerticalAlignment;

/**
 * Note that no methods are guaranteed to be non-null.
 * 
 * 
 */
public class EmptyTableProperties extends NullParagraphFormat implements AllTableProperties {

    /**
     * Shared instance. The class has no fields of its own, so one object can serve every caller.
     */
    public static final EmptyTableProperties INSTANCE = new EmptyTableProperties();

    @Override
    public WidthSpec getWidth() {
        return null;
    }

    @Override
    public WidthSpec getMarginTop() {
        return null;
    }

    @Override
    public WidthSpec getMarginLeft() {
        return null;
    }

    @Override
    public WidthSpec getMarginRight() {
        return null;
    }

    @Override
    public WidthSpec getMarginBottom() {
        return null;
    }

    @Override
    public WidthSpec getIndent() {
        return null;
    }

    @Override
    public BorderStyle getTableTopBorder() {
        return null;
    }

    @Override
    public BorderStyle getTableLeftBorder() {
        return null;
    }

    @Override
    public BorderStyle getTableRightBorder() {
        return null;
    }

    @Override
    public BorderStyle getTableBottomBorder() {
        return null;
    }

    @Override
    public BorderStyle getInsideHBorder() {
        return null;
    }

    @Override
    public BorderStyle getInsideVBorder() {
        return null;
    }

    @Override
    public Boolean isFixedLayout() {
        return null;
    }

    @Override
    public Integer getGridSpan() {
        return null;
    }

    @Override
    public Boolean isVerticalMergeRestart() {
        return null;
    }

    @Override
    public Boolean isVerticalMergeContinue() {
        return null;
    }

    @Override
    public BorderSpec getCellLeftBorder() {
        return null;
    }

    @Override
    public BorderSpec getCellRightBorder() {
        return null;
    }

    @Override
    public BorderSpec getCellTopBorder() {
        return null;
    }

    @Override
    public BorderSpec getCellBottomBorder() {
        return null;
    }

    @Override
    public VerticalAlignment getVerticalAlign() {
        return null;
    }

    @Override
    public RowHeightRule getRowHeightRule() {
        return null;
    }

    @Override
    public Measure getRowHeight() {
        return null;
    }

    /**
     * This is the only lookup here that is not null. A style chain that never sets w:cantSplit
     * resolves to false, so the result can be unboxed. For example, a style with no w:cantSplit
     * whose basedOn is INSTANCE returns false from ResolvedTableProperties.isCantSplit.
     */
    @Override
    public Boolean isCantSplit() {
        return false;
    }
}
