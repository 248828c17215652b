/*
 * Declares the cell-level lookups. TcPrCellProperties answers them from one tcPr, and
 * ResolvedTableProperties adds parent-style fallback on top. A null answer means the property is
 * unset.
 */
package com.solvalio.docx.table.style;

import com.solvalio.docx.frame.BorderSpec;
import com.solvalio.layout.measure.WidthSpec;
import com.solvalio.word.layout.OoxmlUtils.VerticalAlignment;

/**
 * Note that no methods are guaranteed to be non-null.
 * 
 * 
 */
public interface CellProperties {

    public WidthSpec getWidth();

    public WidthSpec getMarginTop();

    public WidthSpec getMarginLeft();

    public WidthSpec getMarginRight();

    public WidthSpec getMarginBottom();

    public Integer getGridSpan();

    /**
     * TcPrCellProperties never returns true from this flag and isVerticalMergeContinue at the same
     * time.
     */
    public Boolean isVerticalMergeRestart();

    public Boolean isVerticalMergeContinue();

    public BorderSpec getCellLeftBorder();

    public BorderSpec getCellRightBorder();

    public BorderSpec getCellTopBorder();

    public BorderSpec getCellBottomBorder();

    public VerticalAlignment getVerticalAlign();

}
