package com.solvalio.docx.table.style;

import com.solvalio.layout.measure.WidthSpec;

/**
 * Note that no methods are guaranteed to be non-null.
 * 
 * 
 */
public interface TableLevelProperties {

    // table properties
    public WidthSpec getWidth();

    /**
     * Getters here return null for an unset value rather than zero, so wrappers can tell unset
     * from set and defer to another level.
     */
    public WidthSpec getIndent();

    public WidthSpec getMarginTop();

    public WidthSpec getMarginLeft();

    public WidthSpec getMarginRight();

    public WidthSpec getMarginBottom();

    /**
     * Table borders are typed BorderStyle, while CellProperties returns the wider BorderSpec.
     */
    public BorderStyle getTableTopBorder();

    public BorderStyle getTableLeftBorder();

    public BorderStyle getTableRightBorder();

    public BorderStyle getTableBottomBorder();

    public BorderStyle getInsideHBorder();

    public BorderStyle getInsideVBorder();

    // in tbl properties as <w:tblLayout w:type = "fixed" />
    public Boolean isFixedLayout();

}
