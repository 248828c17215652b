package com.solvalio.destinations;

import com.solvalio.font.FontBase;
import com.solvalio.render.font.FontLibrary;

import java.awt.geom.AffineTransform;

/**
 * Text and transform values carried as state is pushed and popped; a pushed copy comes from clone.
 */
public class GraphicsState implements Cloneable {

     /******
     * Color space
     */
    private FontBase				colorSpace;

    /******
     * Character spacing
     */
    private double				    charSpacing = 0;

    /******
     * Word spacing
     */
    private double					wordSpacing = 0;

    /******
     * Scaling, as a percentage, that is applied to the glyph widths of the text.
     */
    private double					horizontalScaling = 1;

    /******
     * Leading
     */
    private double					leading = 0;

    /******
     * Text rise
     */
    private double					rise = 0;

    private AffineTransform			transform;
	
	//These values are the current coordinates that the stream drawn at. They need to 
	//be kept track of the graphics state and carried over as we push and pop state.
	public double currentX = 0;
    public double currentY = 0;
    public double lineX = 0;
    public double lineY = 0;
	
   /**
    * Values match the text render mode operand, 0 to 7, listed below.
    */
   public static final int MODE_FILL = 0;

    public static final int MODE_STROKE = 1;

    public static final int MODE_FILL_STROKE = 2;

    public static final int MODE_INVISIBLE = 3;

    public static final int MODE_FILL_CLIP = 4;

    public static final int MODE_STROKE_CLIP = 5;

    public static final int MODE_FILL_STROKE_CLIP = 6;

    public static final int MODE_CLIP = 7;

    /******
     * User's choice of rendering mode. Parameter specifying the desired text rendering mode:
     * 
     * 0: fill text
     * 1: stroke text 
     * 2: fill, then stroke text 
     * 3: invisible text 
     * 4: fill text and add to path for clipping 
     * 5: stroke text and add to path for clipping
     * 6: fill, then stroke text and add to path for clipping
     * 7: add text to path for clipping
     */
    private int					    renderMode = MODE_FILL;

	public GraphicsState() {
		super();
        colorSpace = FontLibrary.getDefaultFont();
        transform = new AffineTransform();
	}

    @Override
	public Object clone() {
		// Builds a fresh instance rather than calling super.clone. The transform is copied so
		// changes to the copy's matrix do not reach the original, while colorSpace is shared.
		GraphicsState copy = new GraphicsState();
		copy.colorSpace = colorSpace;
		copy.charSpacing = charSpacing;
		copy.wordSpacing = wordSpacing;
		copy.horizontalScaling = horizontalScaling;
		copy.leading = leading;
		copy.transform = new AffineTransform(transform);
		copy.renderMode = renderMode;
		copy.rise = rise;
		copy.currentX = currentX;
		copy.currentY = currentY;
		copy.lineX = lineX;
		copy.lineY = lineY;
		return copy;
	}

    public FontBase getColorSpace() {
		return colorSpace;
	}

    public double getCharSpacing() {
		return charSpacing;
	}

    public void setCharSpacing(double charSpacing) {
		this.charSpacing = charSpacing;
	}

    public double getLeading() {
		return leading;
	}

    public void setLeading(double leading) {
		this.leading = leading;
	}

    public double getHorizontalScaling() {
		return horizontalScaling;
	}

    public void setHorizontalScaling(double horizontalScaling) {
		this.horizontalScaling = horizontalScaling;
	}

    public double getWordSpacing() {
		return wordSpacing;
	}

    public void setWordSpacing(double wordSpacing) {
		this.wordSpacing = wordSpacing;
	}

    public void setColorSpace(FontBase colorSpace) {
		this.colorSpace = colorSpace;
	}

    public AffineTransform getTransform() {
		return transform;
	}

    /**
     * Stores the given object itself. Later changes to it, or to the one returned by getTransform,
     * change this state directly.
     */
    public void setTransform(AffineTransform transform) {
		this.transform = transform;
	}

    public int getRenderMode() {
		return renderMode;
	}

    public void setRenderMode(int renderMode) {
		this.renderMode = renderMode;
	}

    /**
     * @return the rise
     */
    public double getRise() {
		return rise;
	}

    public void setRise(double rise) {
		this.rise = rise;
	}

    /**
     * @return true if the render mode is filled
     */
    public boolean isFilled() {
		// Modes 3 and 7 are neither filled nor stroked.
		return renderMode == GraphicsState.MODE_FILL
			|| renderMode == GraphicsState.MODE_FILL_STROKE
			|| renderMode == GraphicsState.MODE_FILL_CLIP
			|| renderMode == GraphicsState.MODE_FILL_STROKE_CLIP;
	}

    /**
     * @return true if the render mode is stroked
     */
    public boolean isStroked() {
		return renderMode == GraphicsState.MODE_STROKE
			|| renderMode == GraphicsState.MODE_FILL_STROKE
			|| renderMode == GraphicsState.MODE_STROKE_CLIP
			|| renderMode == GraphicsState.MODE_FILL_STROKE_CLIP;
	}

    /**
     * @return true if the render mode is clip
     */
    public boolean isClip() {
		return renderMode == GraphicsState.MODE_FILL_CLIP
			|| renderMode == GraphicsState.MODE_STROKE_CLIP
			|| renderMode == GraphicsState.MODE_FILL_STROKE_CLIP
			|| renderMode == GraphicsState.MODE_CLIP;
	}

	public void resetCurrentPoint() {
		currentX = 0;
		currentY = 0;
		lineX = 0;
		lineY = 0;
	}

    /**
     * Offsets are relative to the start of the line, and the current point moves to the new line start.
     */
    public void moveBy(double dx, double dy) {
		lineX += dx;
		lineY += dy;
		currentX = lineX;
		currentY = lineY;
	}

    public void nextLine() {
		// Moves down from the line start by the leading; x returns to the line start, and the new line start is recorded.
		lineY -= getLeading();

		currentX = lineX;
		currentY = lineY;
	}
    
}
