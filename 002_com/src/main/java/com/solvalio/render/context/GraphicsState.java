package com.solvalio.render.context;

import com.solvalio.font.FontBase;
import com.solvalio.graphics.colorspace.PdfColorSpace;
import com.solvalio.render.color.DeviceGray;

import java.awt.BasicStroke;
import java.awt.geom.AffineTransform;

/**
 * The graphics state a content stream is parsed under: the current transformation matrix, the
 * line parameters, the pending clip mode of the path being built, the font, the fill and stroke
 * colour spaces, and the text state kept in a {@link com.solvalio.destinations.GraphicsState}
 * whose transform is the text matrix. q saves a clone of it and Q goes back to the saved one.
 */
public class GraphicsState implements Cloneable {

	private AffineTransform transform = new AffineTransform();
	private FontBase font;
	private float lineWidth = 1;
	private int lineCap = BasicStroke.CAP_BUTT;
	private int lineJoin = BasicStroke.JOIN_MITER;
	private float miterLimit = 10;
	private float[] dashArray;
	private float dashPhase;
	private String clipMode;
	private PdfColorSpace fillColorSpace = DeviceGray.getInstance();
	private PdfColorSpace strokeColorSpace = DeviceGray.getInstance();
	private com.solvalio.destinations.GraphicsState textState = new com.solvalio.destinations.GraphicsState();

	/**
	 * The transform, the dash array and the text state are copied, so changing them on the copy
	 * never changes this state. Font and colour spaces are shared.
	 */
	@Override
	public Object clone() {
		GraphicsState copy;
		try {
			copy = (GraphicsState) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
		copy.transform = new AffineTransform(transform);
		copy.dashArray = dashArray != null ? dashArray.clone() : null;
		copy.textState = (com.solvalio.destinations.GraphicsState) textState.clone();
		return copy;
	}

	/**
	 * Returns the live matrix; concatenating onto it changes this state.
	 */
	public AffineTransform getTransform() {
		return transform;
	}

	public FontBase getFont() {
		return font;
	}

	public void setFont(FontBase font) {
		this.font = font;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public void setLineCap(int lineCap) {
		this.lineCap = lineCap;
	}

	public void setLineJoin(int lineJoin) {
		this.lineJoin = lineJoin;
	}

	public void setMiterLimit(float miterLimit) {
		this.miterLimit = miterLimit;
	}

	public void setDashArray(float[] dashArray) {
		this.dashArray = dashArray;
	}

	public void setDashPhase(float dashPhase) {
		this.dashPhase = dashPhase;
	}

	/**
	 * The pen for the line parameters, in user space. A zero width gives the thinnest line the
	 * device can draw, and a dash array that is all zeros or has a negative length draws a
	 * solid line.
	 */
	public BasicStroke createStroke() {
		float[] dash = dashArray;
		if (dash != null) {
			boolean allZero = true;
			for (int i = 0; i < dash.length; i++) {
				allZero &= dash[i] == 0;
				if (dash[i] < 0) {
					allZero = true;
					break;
				}
			}
			if (allZero)
				dash = null;
		}
		return new BasicStroke(lineWidth, lineCap, lineJoin, Math.max(1f, miterLimit), dash, dash != null ? dashPhase : 0);
	}

	/**
	 * @return "W", "W*", or null when no clip is pending for the path being built.
	 */
	public String getClipMode() {
		return clipMode;
	}

	public void setClipMode(String clipMode) {
		this.clipMode = clipMode;
	}

	public PdfColorSpace getFillColorSpace() {
		return fillColorSpace;
	}

	public void setFillColorSpace(PdfColorSpace fillColorSpace) {
		this.fillColorSpace = fillColorSpace;
	}

	public PdfColorSpace getStrokeColorSpace() {
		return strokeColorSpace;
	}

	public void setStrokeColorSpace(PdfColorSpace strokeColorSpace) {
		this.strokeColorSpace = strokeColorSpace;
	}

	public com.solvalio.destinations.GraphicsState getTextState() {
		return textState;
	}

	/**
	 * Replaces the text matrix, keeping the given object.
	 */
	public void setTextMatrix(AffineTransform tm) {
		textState.setTransform(tm);
	}

	/**
	 * Starts the text line matrix over at the text matrix: the current point and the start of the
	 * line go back to its origin.
	 */
	public void syncTextMatrix() {
		textState.resetCurrentPoint();
	}

	/**
	 * Td: the next line starts at the given offset from the start of the current line.
	 */
	public void moveTextPosition(double x, double y) {
		textState.currentX = textState.lineX;
		textState.currentY = textState.lineY;
		textState.moveBy(x, y);
	}

	public void nextTextLine() {
		textState.currentX = textState.lineX;
		textState.currentY = textState.lineY;
		textState.nextLine();
	}

	public void setTextLeading(double leading) {
		textState.setLeading(leading);
	}

	public void setCharSpacing(double charSpacing) {
		textState.setCharSpacing(charSpacing);
	}

	public void setWordSpacing(double wordSpacing) {
		textState.setWordSpacing(wordSpacing);
	}

	public void setHorizontalScale(double scale) {
		textState.setHorizontalScaling(scale);
	}

	public void setRenderMode(int renderMode) {
		textState.setRenderMode(renderMode);
	}

	public void setRise(double rise) {
		textState.setRise(rise);
	}
}
