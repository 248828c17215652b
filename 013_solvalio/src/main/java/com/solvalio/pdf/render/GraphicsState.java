/*
 * Holds text-state values (font, spacing, horizontal scale, leading, rise, render mode) with a
 * text matrix and a pen offset from that matrix's origin. Callers move the pen with advance or
 * moveBy, and getDeviceTransform combines matrix, offset, rise and horizontal scale into the
 * transform for the next glyph. setMatrix and applyLeading clear the offset. The mode constants
 * follow the PDF text rendering modes 0 to 7, and the three is*Mode checks group them by fill,
 * stroke and clip.
 */
package com.solvalio.pdf.render;

import com.solvalio.font.PdfFont;

import java.awt.geom.AffineTransform;

public class GraphicsState {
	
	public PdfFont font;
	public double wordSpacing = 0;
	public double charSpacing = 0;
	public double horizontalScale = 1;
	public double leading = 0;
	public double rise = 0;
	private AffineTransform matrix = new AffineTransform();
	/**
	 * Offset from the origin of matrix in text space; getDeviceTransform adds it rather than it
	 * being stored in matrix.
	 */
	private double[] textPosition = {0,0};
	public static final int MODE_FILL = 0;
	public static final int MODE_STROKE = 1;
	public static final int MODE_FILL_STROKE = 2;
	public static final int MODE_INVISIBLE = 3;
	public static final int MODE_FILL_CLIP = 4;
	public static final int MODE_STROKE_CLIP = 5;
	public static final int MODE_FILL_STROKE_CLIP = 6;
	public static final int MODE_CLIP = 7;
	public static final int MODE_DEFAULT = MODE_FILL;
	public int renderMode = MODE_DEFAULT;

	public GraphicsState copy() {
		GraphicsState result = new GraphicsState();
		result.wordSpacing = wordSpacing;
		result.font = font;
		result.leading = leading;
		result.matrix = new AffineTransform(matrix);
		result.renderMode = renderMode;
		result.rise = rise;
		result.horizontalScale = horizontalScale;
		result.charSpacing = charSpacing;
		result.textPosition = textPosition.clone();
		return result;
	}	

	/**
	 * Same as copy except textPosition, which keeps the new object's own {0,0} offset.
	 */
	public GraphicsState copyStateOnly() {
		GraphicsState result = new GraphicsState();
		result.wordSpacing = wordSpacing;
		result.font = font;
		result.leading = leading;
		result.matrix = new AffineTransform(matrix);
		result.renderMode = renderMode;
		result.rise = rise;
		result.horizontalScale = horizontalScale;
		result.charSpacing = charSpacing;
		return result;
	}	
	
	public AffineTransform getDeviceTransform() {
		AffineTransform deviceTransform = new AffineTransform(
				matrix);
		// Translate comes before scale, so the offset is not scaled horizontally. Example: offset
		// (10,0), rise 2 and scale 0.5 place the glyph origin at (10,2) in matrix space with glyph
		// widths halved.
		deviceTransform.translate(textPosition[0],
				  textPosition[1] + rise);
		deviceTransform.scale(horizontalScale, 1);
		return deviceTransform;
	}

	public AffineTransform getMatrix(){
		return matrix;
	}
	
	/**
	 * The given transform is stored, not copied, so later applyLeading or translatePosition calls
	 * also change the caller's object.
	 */
	public void setMatrix(AffineTransform tm){
		matrix = tm;
		resetPosition();
	}
	
	/**
	 * Only x is multiplied by horizontalScale; with scale 0.5 an advance of (10,0) moves the pen 5
	 * units.
	 */
	public void advance(double[] offsets){
		textPosition[0] += offsets[0] * horizontalScale;
		textPosition[1] += offsets[1];
	}
	
	public void moveBy(double[] offsets){
		textPosition[0] += offsets[0];
		textPosition[1] += offsets[1];
	}
	
	public double[] getTextPosition(){
		return textPosition.clone();
	}
	
	/**
	 * Moves the matrix down by leading in its own space and clears the offset, starting a new
	 * line.
	 */
	public void applyLeading(){
		matrix.translate(0, -leading);
		resetPosition();
	}

	public void resetPosition() {
		textPosition[1] = textPosition[0] = 0;
	}
	
	public boolean isClipMode(){
		return renderMode == MODE_FILL_CLIP || renderMode == MODE_STROKE_CLIP
				|| renderMode == MODE_FILL_STROKE_CLIP
				|| renderMode == MODE_CLIP;
	}
	
	public boolean isFillMode(){
		return renderMode == MODE_FILL || renderMode == MODE_FILL_STROKE
				|| renderMode == MODE_FILL_CLIP
				|| renderMode == MODE_FILL_STROKE_CLIP;
	}
	
	public boolean isStrokeMode (){
		return renderMode == MODE_STROKE || renderMode == MODE_FILL_STROKE
		|| renderMode == MODE_STROKE_CLIP
		|| renderMode == MODE_FILL_STROKE_CLIP;
	}

	/**
	 * textPosition is left as is, so getDeviceTransform would add the same offset again until
	 * resetPosition runs.
	 */
	public void translatePosition() {
		matrix.translate(textPosition[0], textPosition[1]);		
	}
	
}
