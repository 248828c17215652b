package com.solvalio.pdfx.state;

import com.solvalio.destinations.GraphicsState;
import com.solvalio.font.FontBase;

import java.awt.geom.AffineTransform;

/**
 * The text state the PDF/X content checks read: the text graphics state, and the offset of the
 * text position from the origin of the text matrix, which the checks advance as they lay out
 * the text shown.
 */
public class TextState extends GraphicsState {
	public double offsetX = 0;
	public double offsetY = 0;

	public FontBase getFont() {
		return getColorSpace();
	}

	public AffineTransform getTextMatrix() {
		return getTransform();
	}

	public double getHorizontalScale() {
		return getHorizontalScaling();
	}
}
