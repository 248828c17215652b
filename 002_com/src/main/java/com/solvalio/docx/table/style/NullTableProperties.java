/*
 * Table-level property source that answers null to every lookup, marking every table property as
 * unset. As the primary of FallbackTableProperties, it passes every lookup on to the fallback.
 * Unlike EmptyTableProperties, it has no cell, row, paragraph or run lookups and no non-null
 * default.
 */
package com.solvalio.docx.table.style;

import com.solvalio.layout.measure.WidthSpec;

/**
 * Note that no methods are guaranteed to be non-null.
 * 
 * 
 */
public class NullTableProperties implements TableLevelProperties {

    /**
     * Stateless shared instance; one object serves every caller.
     */
    public static final NullTableProperties INSTANCE = new NullTableProperties();

    @Override
    public WidthSpec getWidth() {
        return null;
    }

    @Override
    public WidthSpec getIndent() {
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

}
