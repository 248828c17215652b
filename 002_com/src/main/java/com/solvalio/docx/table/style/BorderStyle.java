/*
 * Turns one w:border element into a color and a none flag for border drawing. TableProperties and
 * TcPrCellProperties build a new instance on every border getter call.
 */
package com.solvalio.docx.table.style;

import java.awt.Color;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBorder;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STBorder;

import com.solvalio.docx.frame.BorderSpec;
import com.solvalio.word.layout.OoxmlUtils;

/**
 * Border color and visibility read from one w:border element. The no-argument form gives black and
 * leaves none false.
 */
public class BorderStyle implements BorderSpec {

    private Color color;
    private boolean none;

    public BorderStyle(CTBorder border) {
        if (border == null) {
            throw new IllegalArgumentException("CTBorder can not be null");
        }
        // When the color attribute is absent the border is black; when it is set,
        // OoxmlUtils.parseColor reads it.
        if (border.isSetColor()) {
            color = OoxmlUtils.parseColor(border.xgetColor());
        } else {
            color = Color.black;
        }
        // Only the nil and none border types count as no border. Every other type, such as single
        // or double, leaves none false.
        switch (border.getVal().intValue()) {
        case STBorder.INT_NIL:
        case STBorder.INT_NONE:
            none = true;
            break;
        default:
            none = false;
        }
    }

    public BorderStyle() {
        color = Color.black;
    }

    public Color getColor() {
        return color;
    }

    public boolean isNone() {
        return none;
    }

}
