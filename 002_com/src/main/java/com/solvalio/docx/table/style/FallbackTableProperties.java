/*
 * Layers one table-level property source over a full style. Each getter asks primary first and
 * uses fallback only when primary answers null. Only table-level lookups are layered; cell, row,
 * paragraph and run values must be read through getFallback. Both sources are consulted again on
 * every call, so later changes in either one show through.
 */
package com.solvalio.docx.table.style;

import com.solvalio.layout.measure.WidthSpec;

/**
 * Note that no methods are guaranteed to be non-null.
 * 
 * 
 */
public class FallbackTableProperties implements TableLevelProperties {

    private TableLevelProperties primary;
    private AllTableProperties fallback;

    /**
     * Neither source may be null. A NullTableProperties primary is accepted, and it makes every
     * answer come from fallback.
     */
    public FallbackTableProperties(TableLevelProperties primary, AllTableProperties fallback) {
        if (primary == null || fallback == null) {
            throw new IllegalArgumentException("params can not be null");
        }
        this.primary = primary;
        this.fallback = fallback;
    }

    @Override
    public WidthSpec getWidth() {
        // Null is the only signal for unset, so any WidthSpec object from primary wins, even one
        // of zero width. The same first-non-null rule repeats in every getter below.
        WidthSpec ret = primary.getWidth();
        if (ret == null) {
            ret = fallback.getWidth();
        }
        return ret;
    }

    @Override
    public WidthSpec getIndent() {
        WidthSpec ret = primary.getIndent();
        if (ret == null) {
            ret = fallback.getIndent();
        }
        return ret;
    }

    @Override
    public WidthSpec getMarginTop() {
        WidthSpec ret = primary.getMarginTop();
        if (ret == null) {
            ret = fallback.getMarginTop();
        }
        return ret;
    }

    @Override
    public WidthSpec getMarginLeft() {
        WidthSpec ret = primary.getMarginLeft();
        if (ret == null) {
            ret = fallback.getMarginLeft();
        }
        return ret;
    }

    @Override
    public WidthSpec getMarginRight() {
        WidthSpec ret = primary.getMarginRight();
        if (ret == null) {
            ret = fallback.getMarginRight();
        }
        return ret;
    }

    @Override
    public WidthSpec getMarginBottom() {
        WidthSpec ret = primary.getMarginBottom();
        if (ret == null) {
            ret = fallback.getMarginBottom();
        }
        return ret;
    }

    @Override
    public BorderStyle getTableTopBorder() {
        // A primary border with none true is still a non-null answer. An explicit w:top of type
        // none in primary therefore hides a visible top border in fallback.
        BorderStyle ret = primary.getTableTopBorder();
        if (ret == null) {
            ret = fallback.getTableTopBorder();
        }
        return ret;
    }

    @Override
    public BorderStyle getTableLeftBorder() {
        BorderStyle ret = primary.getTableLeftBorder();
        if (ret == null) {
            ret = fallback.getTableLeftBorder();
        }
        return ret;
    }

    @Override
    public BorderStyle getTableRightBorder() {
        BorderStyle ret = primary.getTableRightBorder();
        if (ret == null) {
            ret = fallback.getTableRightBorder();
        }
        return ret;
    }

    @Override
    public BorderStyle getTableBottomBorder() {
        BorderStyle ret = primary.getTableBottomBorder();
        if (ret == null) {
            ret = fallback.getTableBottomBorder();
        }
        return ret;
    }

    @Override
    public BorderStyle getInsideHBorder() {
        BorderStyle ret = primary.getInsideHBorder();
        if (ret == null) {
            ret = fallback.getInsideHBorder();
        }
        return ret;
    }

    @Override
    public BorderStyle getInsideVBorder() {
        BorderStyle ret = primary.getInsideVBorder();
        if (ret == null) {
            ret = fallback.getInsideVBorder();
        }
        return ret;
    }

    @Override
    public Boolean isFixedLayout() {
        // A primary that has w:tblLayout but not the fixed type returns false rather than null. In
        // that case a fixed layout in fallback is not used.
        Boolean ret = primary.isFixedLayout();
        if (ret == null) {
            ret = fallback.isFixedLayout();
        }
        return ret;
    }

    /**
     * Gives callers the full style for the cell, row, paragraph and run lookups, which this class
     * does not layer.
     */
    public AllTableProperties getFallback() {
        return fallback;
    }
}
