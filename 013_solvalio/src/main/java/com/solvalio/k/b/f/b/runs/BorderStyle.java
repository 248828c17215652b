/*
 * Adapts a WordprocessingML border element into a LineStyle that also serves as a run type. Each
 * getter reads one optional attribute of the wrapped CTBorder and falls back to a default when it
 * is unset. createPainter hands this object to a BorderPainter, and isSameAs compares two runs
 * through their styles, so a BorderStyle acts as its own style.
 */
package com.solvalio.k.b.f.b.runs;

import com.solvalio.layout3.LineStyle;
import com.solvalio.docmodel.api.content.elements.RunType;
import com.solvalio.docmodel.docx.styles.values.ColorValue;
import com.solvalio.layout.LayoutException;
import com.solvalio.layout.RenderException;
import com.solvalio.layout.render.shapes.borders.BorderPainter;
import com.solvalio.word.layout.OoxmlUtils;

import java.awt.Color;
import java.math.BigInteger;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBorder;

public class BorderStyle extends LineStyle implements RunType {
	/**
	 * Held by reference and read on every getter call, so later edits to the element show up in
	 * the results.
	 */
	private CTBorder border;

	public BorderStyle(CTBorder border) {
		this.border = border;
	}

	@Override
	public LineStyle getStyle() {
		return this;
	}

	@Override
	public float getStrokeWidth() {
		// Both the isSet flag and a null value fall through to a width of 0. For example, sz 12
		// gives 12 / 8f = 1.5.
		if (border.isSetSz()) {
			BigInteger size = border.getSz();
			if (size != null) {
				// units are 1/8 point, divide by 8 to get PDF's units
				return size.intValue() / 8f;
			}
		}
		
		return 0f;
	}

	@Override
	public float getOpacity() {
		if (border.isSetSpace()) {
			BigInteger space = border.getSpace();
			if (space != null) {
				return space.intValue();
			}
		}
		
		return 0f;
	}

	@Override
	public Color getStrokeColor() {
		// An unset colour and an auto colour both resolve to black.
		if (border.isSetColor()) {
			ColorValue ctc = OoxmlUtils.parseColor(border.xgetColor());
			
			if (ctc.isAuto()) {
				return Color.BLACK;
			}
			
			return ctc.getColor();
		}
		
		return Color.BLACK;
	}

	@Override
	public BorderPainter createPainter() throws LayoutException, RenderException {
		return new BorderPainter(this);
	}

	@Override
	public void appendTo(StringBuilder sb) {
	}
	
	@Override
	public boolean isSameAs(RunType obj) {
		
		// Null never matches and the same instance always does; any other pair is judged by
		// isSameStyle on the two getStyle results.
		if (obj == null) {
			return false;
		}
		
		if (obj == this) {
			return true;
		}
		
		return getStyle().isSameStyle(obj.getStyle());
	}
}
