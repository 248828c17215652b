/*
 * Reads table-level properties directly from one tblPr element. Anything the element does not set
 * comes back as null, so ResolvedTableProperties and FallbackTableProperties can fall back
 * elsewhere. Width, indent and cell margins go through WidthSpec.reader, and every border getter
 * builds a fresh BorderStyle on each call. Nothing is copied or cached, so later edits to the XML
 * show up in later calls.
 */
package com.solvalio.docx.table.style;

import com.solvalio.layout.measure.WidthSpec;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblBorders;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblCellMar;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblPrBase;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTblLayoutType;

/**
 * Note that no methods are guaranteed to be non-null.
 * 
 * 
 */
public class TableProperties implements TableLevelProperties {

    /**
     * The wrapped element. It is required and is read again on every call.
     */
    private CTTblPrBase tblPr;
    private CTTblCellMar cellMar;
    private CTTblBorders borders;

    public TableProperties(CTTblPrBase tblPr) {
        if (tblPr == null) {
            throw new IllegalArgumentException("CTTblPr param can not be null");
        }
        this.tblPr = tblPr;
        // An absent w:tblCellMar or w:tblBorders is replaced by a new, empty, detached element.
        // The margin and border getters can then test isSet without a null check and answer null
        // for every side. The blank elements are not added to tblPr.
        if (this.tblPr.isSetTblCellMar()) {
            cellMar = this.tblPr.getTblCellMar();
        } else {
            cellMar = CTTblCellMar.Factory.newInstance();
        }
        if (this.tblPr.isSetTblBorders()) {
            borders = this.tblPr.getTblBorders();
        } else {
            borders = CTTblBorders.Factory.newInstance();
        }
    }

    @Override
    public WidthSpec getWidth() {
        if (tblPr.isSetTblW()) {
            return WidthSpec.reader.read(tblPr.getTblW());
        } else {
            return null;
        }
    }

    @Override
    public WidthSpec getIndent() {
        if (tblPr.isSetTblInd()) {
            return WidthSpec.reader.read(tblPr.getTblInd());
        } else {
            return null;
        }
    }

    @Override
    public WidthSpec getMarginTop() {
        if (cellMar.isSetTop()) {
            return WidthSpec.reader.read(cellMar.getTop());
        } else {
            return null;
        }
    }

    @Override
    public WidthSpec getMarginLeft() {
        if (cellMar.isSetLeft()) {
            return WidthSpec.reader.read(cellMar.getLeft());
        } else {
            return null;
        }
    }

    @Override
    public WidthSpec getMarginRight() {
        if (cellMar.isSetRight()) {
            return WidthSpec.reader.read(cellMar.getRight());
        } else {
            return null;
        }
    }

    @Override
    public WidthSpec getMarginBottom() {
        if (cellMar.isSetBottom()) {
            return WidthSpec.reader.read(cellMar.getBottom());
        } else {
            return null;
        }
    }

    @Override
    public BorderStyle getTableTopBorder() {
        // A top border present with type none still returns a BorderStyle with isNone true, not
        // null. The same holds for every side below.
        if (borders.isSetTop()) {
            return new BorderStyle(borders.getTop());
        } else {
            return null;
        }
    }

    @Override
    public BorderStyle getTableLeftBorder() {
        if (borders.isSetLeft()) {
            return new BorderStyle(borders.getLeft());
        } else {
            return null;
        }
    }

    @Override
    public BorderStyle getTableRightBorder() {
        if (borders.isSetRight()) {
            return new BorderStyle(borders.getRight());
        } else {
            return null;
        }
    }

    @Override
    public BorderStyle getTableBottomBorder() {
        if (borders.isSetBottom()) {
            return new BorderStyle(borders.getBottom());
        } else {
            return null;
        }
    }

    @Override
    public BorderStyle getInsideHBorder() {
        if (borders.isSetInsideH()) {
            return new BorderStyle(borders.getInsideH());
        } else {
            return null;
        }
    }

    @Override
    public BorderStyle getInsideVBorder() {
        if (borders.isSetInsideV()) {
            return new BorderStyle(borders.getInsideV());
        } else {
            return null;
        }
    }

    @Override
    public Boolean isFixedLayout() {
        // There are three outcomes. No w:tblLayout gives null, so callers fall back. A w:tblLayout
        // of type fixed gives true. A w:tblLayout of any other type, or with no type, gives false
        // and stops any fallback.
        if (tblPr.isSetTblLayout()) {
            if (tblPr.getTblLayout().isSetType()) {
                switch (tblPr.getTblLayout().getType().intValue()) {
                case STTblLayoutType.INT_FIXED:
                    return true;
                default:
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return null;
        }
    }

}
