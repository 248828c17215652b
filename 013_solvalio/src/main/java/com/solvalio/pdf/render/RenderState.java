package com.solvalio.pdf.render;

import com.solvalio.graphics.colorspace.PdfColorSpace;
import com.solvalio.graphics.colorspace.ColorSpaceFactory;
import com.solvalio.pdf.path.BasicPathSink;
import com.solvalio.pdf.path.ExtendedPathSink;
import com.solvalio.pdf.path.PathSink;

import java.awt.geom.AffineTransform;

/**
 * Container for various variables related to the current and cascading graphics states. 
 */
public class RenderState {

	private AffineTransform ctm = new AffineTransform();

	protected PathSink fillSink;
	protected PathSink strokeSink;
	protected PaintTarget fillPaint;
	protected PaintTarget strokePaint;
	private PdfColorSpace fillColor;
	private PdfColorSpace strokeColor;
	
	/**
	 * Public and mutable; a change affects every state constructed afterwards.
	 */
	public static PaintTarget DEFAULT_PAINT = SolidColor.BLACK;
	public static PdfColorSpace DEFAULT_COLOR = ColorSpaceFactory.getDefault();
	public GraphicsState graphicsState = new GraphicsState();

	/**
	 * Creates a state with the default paints and colors; extended selects the extended path sinks.
	 */
	public RenderState(boolean extended){
		this.fillPaint = DEFAULT_PAINT;
		this.strokePaint = DEFAULT_PAINT;
		this.fillColor = DEFAULT_COLOR;
		this.strokeColor = DEFAULT_COLOR;
		// Copies keep the same sink kind by checking the type of fillSink.
		if(extended){
			fillSink = new ExtendedPathSink();
			strokeSink = new ExtendedPathSink();
		} else {
			fillSink = new BasicPathSink();
			strokeSink = new BasicPathSink();
		}
	}
	
	/**
	 * Returns a deep copy of this RenderState including the graphics state; the CTM is reset when form is true. 
	 */
	public RenderState deepCopy(boolean form){
		RenderState copy = new RenderState(fillSink instanceof ExtendedPathSink);
		// Sinks are deep-copied; paints and colors are shared by reference.
		copy.fillSink = fillSink.deepCopy();
		copy.strokeColor = strokeColor;
		copy.fillPaint = fillPaint;
		copy.strokePaint = strokePaint;
		copy.fillColor = fillColor;
		copy.strokeSink = strokeSink.deepCopy();
		copy.graphicsState = graphicsState.copy();
		// A form starts from the identity matrix instead of inheriting the CTM.
		if (form) copy.ctm = new AffineTransform();
		else copy.ctm = new AffineTransform(ctm);
		
		return copy;
	}
	
	/**
	 * Returns a copy of this RenderState using shallow copies of the sinks and a new graphics state; the CTM is reset when form is true.
	 */
	public RenderState shallowCopy(boolean form){
		RenderState copy = new RenderState(fillSink instanceof ExtendedPathSink);
		// The constructor's new sinks are replaced with shallow copies of these.
		copy.fillSink = fillSink.shallowCopy();
		copy.strokeColor = strokeColor;
		copy.fillPaint = fillPaint;
		copy.strokePaint = strokePaint;
		copy.fillColor = fillColor;
		copy.strokeSink = strokeSink.shallowCopy();
		
		if (form) copy.ctm = new AffineTransform();
		else copy.ctm = new AffineTransform(ctm);
		
		return copy;
	}

	public void setFillPaint (PaintTarget paint){
		fillPaint = paint;
	}
	
	public void setStrokePaint (PaintTarget paint){
		strokePaint = paint;
	}

	public PdfColorSpace getFillColor() {
		return fillColor;
	}

	public void setFillColor(PdfColorSpace fillColor) {
		this.fillColor = fillColor;
	}

	public PdfColorSpace getStrokeColor() {
		return strokeColor;
	}

	public void setStrokeColor(PdfColorSpace strokeColor) {
		this.strokeColor = strokeColor;
	}
	
	/**
	 * Modifies the live CTM; m takes effect before it. With ctm scale 2, translate(10,0) sends
	 * (0,0) to (20,0).
	 */
	public void concatenateMatrix (AffineTransform m){
		ctm.concatenate(m);
	}
	
	/**
	 * Returns the live CTM, not a copy.
	 */
	public AffineTransform getMatrix(){
		return ctm;
	}

}
