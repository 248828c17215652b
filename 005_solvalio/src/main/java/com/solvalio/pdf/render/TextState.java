/*
 * Holds the text parameters for showing text, plus a text matrix and a pending position offset
 * inside it. Advance calls move that position, getGlyphTransform combines matrix, position, rise
 * and scale, and setTextMatrix or newLine reset the position. The predicates group the eight
 * render modes by fill, stroke and clip.
 */
package com.solvalio.pdf.render;

import com.solvalio.font.FontBase;

import java.awt.geom.AffineTransform;

public class TextState {
	public FontBase font;
	public double charSpacing = 0;
	public double wordSpacing = 0;
	public double horizontalScale = 1;
	public double leading = 0;
	public double rise = 0;
	//When performing showing text operations - this gets updated to be used during drawing
	private AffineTransform textMatrix = new AffineTransform();
	/**
	 * Offset from the text matrix origin, in text space, kept separate until applyPosition folds
	 * it into the matrix.
	 */
	private double textPosition[] = { 0, 0 };
	

	public static final int RENDER_FILL = 0;
	public static final int RENDER_STROKE = 1;
	public static final int RENDER_FILL_STROKE = 2;
	public static final int RENDER_INVISIBLE = 3;
	public static final int RENDER_FILL_CLIP = 4;
	public static final int RENDER_STROKE_CLIP = 5;
	public static final int RENDER_FILL_STROKE_CLIP = 6;
	public static final int RENDER_CLIP = 7;

	public static final int RENDER_MODE_DEFAULT = RENDER_FILL;

	public int renderMode = RENDER_MODE_DEFAULT;

	public TextState copy() {
		TextState s = new TextState();
		s.charSpacing = charSpacing;
		s.font = font;
		s.leading = leading;
		// The matrix and the position array are duplicated, so moving the copy does not move this
		// state; the font is shared.
		s.textMatrix = new AffineTransform(textMatrix);
		s.renderMode = renderMode;
		s.rise = rise;
		s.horizontalScale = horizontalScale;
		s.wordSpacing = wordSpacing;
		s.textPosition = textPosition.clone();
		return s;
	}
	
	/**
	 * Copy over without the position information.
	 */
	public TextState copyWithoutPosition() {
		TextState s = new TextState();
		s.charSpacing = charSpacing;
		s.font = font;
		s.leading = leading;
		s.textMatrix = new AffineTransform(textMatrix);
		s.renderMode = renderMode;
		s.rise = rise;
		s.horizontalScale = horizontalScale;
		s.wordSpacing = wordSpacing;
		return s;
	}

	public AffineTransform getGlyphTransform() {
		// Example: an identity matrix, position (10, 0), rise 2 and horizontalScale 0.5 map glyph
		// point (4, 0) to (12, 2).
		AffineTransform t = new AffineTransform(textMatrix);
		t.translate(textPosition[0], textPosition[1] + rise);
		t.scale(horizontalScale, 1);
		return t;
	}

	public AffineTransform getTextMatrix() {
		return textMatrix;
	}

	public void setTextMatrix(AffineTransform textMatrix) {
		// The passed matrix itself is stored, so later newLine or applyPosition calls modify the
		// caller's object.
		this.textMatrix = textMatrix;
		resetPosition();
	}

	public void advancePosition(double[] advance) {
		// Only the x part is scaled: advance (20, 5) with horizontalScale 0.5 adds (10, 5), while
		// offsetPosition would add (20, 5).
		textPosition[0] += advance[0] * horizontalScale;
		textPosition[1] += advance[1];
	}
	
	public void offsetPosition(double[] advance) {
		textPosition[0] += advance[0];
		textPosition[1] += advance[1];
	}

	public double[] getPosition() {
		return textPosition.clone();
	}
	
	public void newLine() {
		// Moves down by leading in text space and discards any pending position rather than
		// folding it into the matrix.
		textMatrix.translate(0, -leading);
		resetPosition();
	}

	public void resetPosition() {
		textPosition[0] = textPosition[1] = 0;
	}

	public boolean isClipMode() {
		return renderMode == RENDER_CLIP || renderMode == RENDER_FILL_CLIP || renderMode == RENDER_STROKE_CLIP
				|| renderMode == RENDER_FILL_STROKE_CLIP;
	}

	/**
	 * Returns true if fill mode should be used
	 */
	public boolean isFillMode() {
		return (renderMode == RENDER_FILL || renderMode == RENDER_FILL_STROKE || renderMode == RENDER_FILL_CLIP || renderMode == RENDER_FILL_STROKE_CLIP);
	}

	/**
	 * Returns true if stroke mode should be used
	 */
	public boolean isStrokeMode() {
		return (renderMode == RENDER_STROKE || renderMode == RENDER_FILL_STROKE || renderMode == RENDER_STROKE_CLIP || renderMode == RENDER_FILL_STROKE_CLIP);
	}

	public void applyPosition() {
		textMatrix.translate(textPosition[0], textPosition[1]);
	}
	

}
