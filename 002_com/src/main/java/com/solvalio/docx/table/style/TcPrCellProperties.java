/*
 * Reads cell properties from one tcPr element, answering null for anything it does not set so
 * ResolvedTableProperties can fall back to a parent style. Width and margins go through
 * WidthSpec.reader and vertical alignment through OoxmlUtils. Every border getter builds a new
 * BorderStyle on each call. The vertical-merge pair decodes w:vMerge into two flags that are never
 * both true.
 */
package com.solvalio.docx.table.style;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBorder;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcBorders;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcMar;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTVMerge;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STMerge;

import com.solvalio.docx.frame.BorderSpec;
import com.solvalio.layout.measure.WidthSpec;
import com.solvalio.word.layout.OoxmlUtils;
import com.solvalio.word.layout.OoxmlUtils.VerticalAlignment;

/**
 * Note that no methods are guaranteed to be non-null.
 * 
 * 
 */
public class TcPrCellProperties implements CellProperties {

    /**
     * The wrapped element. Every getter reads it again, so nothing is cached.
     */
    private CTTcPr tcPr;
    private CTTcMar tcMar;
    private CTTcBorders tcBorders;

    /**
     * A null tcPr throws NullPointerException.
     */
    public TcPrCellProperties(CTTcPr tcPr) {
        if (tcPr == null) {
            throw new NullPointerException("cpr");
        }
        this.tcPr = tcPr;
        // An absent w:tcMar is replaced by a detached empty element. The margin getters then need
        // no null check and answer null for every side.
        if (this.tcPr.isSetTcMar()) {
            tcMar = this.tcPr.getTcMar();
        } else {
            tcMar = CTTcMar.Factory.newInstance();
        }
        // Unlike tcMar, an absent w:tcBorders is left null, and each border getter checks for
        // that.
        tcBorders = this.tcPr.getTcBorders();// might be null
    }

    /**
     * Create empty properties.
     * 
     */
    public TcPrCellProperties() {
        // Starts from a blank element and leaves tcBorders null, so every getter answers null.
        this.tcPr = CTTcPr.Factory.newInstance();
        tcMar = CTTcMar.Factory.newInstance();
    }

    @Override
    public WidthSpec getWidth() {
        if (tcPr.isSetTcW()) {
            return WidthSpec.reader.read(tcPr.getTcW());
        } else {
            return null;
        }
    }

    @Override
    public WidthSpec getMarginTop() {
        if (tcMar.isSetTop()) {
            return WidthSpec.reader.read(tcMar.getTop());
        } else {
            return null;
        }
    }

    @Override
    public WidthSpec getMarginLeft() {
        if (tcMar.isSetLeft()) {
            return WidthSpec.reader.read(tcMar.getLeft());
        } else {
            return null;
        }
    }

    @Override
    public WidthSpec getMarginRight() {
        if (tcMar.isSetRight()) {
            return WidthSpec.reader.read(tcMar.getRight());
        } else {
            return null;
        }
    }

    @Override
    public WidthSpec getMarginBottom() {
        if (tcMar.isSetBottom()) {
            return WidthSpec.reader.read(tcMar.getBottom());
        } else {
            return null;
        }
    }

    @Override
    public Integer getGridSpan() {
        if (tcPr.isSetGridSpan()) {
            return tcPr.getGridSpan().getVal().intValue();
        } else {
            return null;
        }
    }

    @Override
    public Boolean isVerticalMergeRestart() {
        // Worked cases: no w:vMerge gives null; w:vMerge with val restart gives true; val continue
        // or a bare w:vMerge gives false.
        if (tcPr.isSetVMerge()) {
            CTVMerge vMerge = tcPr.getVMerge();
            if (vMerge.isSetVal()) {
                switch (vMerge.getVal().intValue()) {
                case STMerge.INT_RESTART:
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

    @Override
    public Boolean isVerticalMergeContinue() {
        // A bare w:vMerge with no val counts as continue. It gives true here, while
        // isVerticalMergeRestart gives false. Val restart gives false here, and no w:vMerge gives
        // null.
        if (tcPr.isSetVMerge()) {
            CTVMerge vMerge = tcPr.getVMerge();
            if (vMerge.isSetVal()) {
                switch (vMerge.getVal().intValue()) {
                case STMerge.INT_CONTINUE:
                    return true;
                default:
                    return false;
                }
            } else {
                return true;
            }
        } else {
            return null;
        }
    }

    @Override
    public BorderSpec getCellLeftBorder() {
        if (tcBorders != null) {
            // The XMLBeans getter returns null for an absent side. A tcBorders that sets only the
            // top border therefore answers null for the left one.
            CTBorder left = tcBorders.getLeft();
            if (left != null) {
                return new BorderStyle(left);
            }
        }
        return null;
    }

    @Override
    public BorderSpec getCellRightBorder() {
        if (tcBorders != null) {
            CTBorder right = tcBorders.getRight();
            if (right != null) {
                return new BorderStyle(right);
            }
        }
        return null;
    }

    @Override
    public BorderSpec getCellTopBorder() {
        if (tcBorders != null) {
            CTBorder top = tcBorders.getTop();
            if (top != null) {
                return new BorderStyle(top);
            }
        }
        return null;
    }

    @Override
    public BorderSpec getCellBottomBorder() {
        if (tcBorders != null) {
            CTBorder bottom = tcBorders.getBottom();
            if (bottom != null) {
                return new BorderStyle(bottom);
            }
        }
        return null;
    }

    @Override
    public VerticalAlignment getVerticalAlign() {
        // Converting the w:vAlign value is left to OoxmlUtils.toVerticalAlignment.
        if (tcPr.isSetVAlign()) {
            return OoxmlUtils.toVerticalAlignment(tcPr.getVAlign());
        } else {
            return null;
        }
    }

}
