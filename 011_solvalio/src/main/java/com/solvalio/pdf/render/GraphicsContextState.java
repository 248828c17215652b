package com.solvalio.pdf.render;

import com.solvalio.graphics.color.ColorFactory;
import com.solvalio.graphics.color.PdfColor;
import com.solvalio.pdf.paint.PaintContext;
import com.solvalio.pdf.paint.TransparentPaintContext;

import java.awt.geom.AffineTransform;

/**
 * A PDF graphics state.
 */
public class GraphicsContextState {

	/**
	 * Transform of the graphics state.
	 */
	private AffineTransform transform = new AffineTransform();
	
	/**
	 * Graphics Context used for stroke operations.
	 */
	protected PaintContext strokeContext;

	/**
	 * Graphics Context used for fill operations.
	 */
	protected PaintContext fillContext;
	
	/**
	 * Painter used to stroke paths and text.
	 */
	protected Painter strokePainter;
	
	/**
	 * Painter used to fill in shapes.
	 */
	protected Painter fillPainter;
	
	
	/**
	 * Currently active stroke color.
	 */
	private PdfColor strokeColor;
	
	/**
	 * Currently active fill color.
	 */
	private PdfColor fillColor;
	
	/**
	 * Read in the constructor, so reassigning this affects only states created afterwards.
	 */
	public static Painter DEFAULT_PAINTER = DefaultPainter.instance;
	
	/**
	 * Read in the constructor, so reassigning this affects only states created afterwards.
	 */
	public static PdfColor DEFAULT_COLOR = ColorFactory.createDefault();
	
	/**
	 * deepCopy replaces this with a copy. shallowCopy leaves its result with the fresh TextState
	 * from this initializer.
	 */
	public TextState textState = new TextState();
	
	/**
	 * Create a graphics state.
	 * @param transparencyEnabled Enables/disables transparency support.
	 */
	public GraphicsContextState(boolean transparencyEnabled) {
		strokePainter = DEFAULT_PAINTER;
		fillPainter = DEFAULT_PAINTER;
		strokeColor = DEFAULT_COLOR;
		fillColor = DEFAULT_COLOR;

		// set up a graphics context to handle stroke operations
		if (transparencyEnabled) {
			// Stroke and fill always get the same kind of context. The copy methods test the
			// stroke context's type to repeat this choice.
			strokeContext = new TransparentPaintContext();
			fillContext = new TransparentPaintContext();
		} else {
			strokeContext = new com.solvalio.pdf.paint.SimplePaintContext();
			fillContext = new com.solvalio.pdf.paint.SimplePaintContext();
		}
	}
		
	/**
	 * Create a deep copy of this GraphicsState
	 * @param resetTransform If true, the copy starts with an identity transform; otherwise it copies this transform.
	 * @return A deep copy of this GraphicsState
	 */
	public GraphicsContextState deepCopy(boolean resetTransform) {
		// The contexts the constructor just built are replaced at once by deep copies of this
		// state's contexts. Colors and painters are shared by reference, not copied.
		GraphicsContextState gs = new GraphicsContextState(strokeContext instanceof TransparentPaintContext);

		gs.strokeContext = strokeContext.deepCopy();
		gs.fillColor = fillColor;
		gs.strokePainter = strokePainter;
		gs.fillPainter = fillPainter;
		gs.strokeColor = strokeColor;
		gs.fillContext = fillContext.deepCopy();
		gs.textState = textState.copy();
		
		if (resetTransform){
			// The transform is always a new object, so a copy never changes this state's
			// transform.
			gs.transform = new AffineTransform();
		} else {
			gs.transform = new AffineTransform(transform);
		}

		return gs;
	}
	
	/**
	 * Create a shallow copy of this GraphicsState
	 * @param resetTransform If true, the copy starts with an identity transform; otherwise it copies this transform.
	 * @return A shallow copy of this GraphicsState
	 */
	public GraphicsContextState shallowCopy(boolean resetTransform) {
		// Like deepCopy, except the contexts are shallow copies and textState is not copied.
		GraphicsContextState gs = new GraphicsContextState(strokeContext instanceof TransparentPaintContext);

		gs.strokeContext = strokeContext.shallowCopy();
		gs.fillColor = fillColor;
		gs.strokePainter = strokePainter;
		gs.fillPainter = fillPainter;
		gs.strokeColor = strokeColor;
		gs.fillContext = fillContext.shallowCopy();
		
		if (resetTransform){
			gs.transform = new AffineTransform();
		} else {
			gs.transform = new AffineTransform(transform);
		}

		return gs;
	}

	
	/**
	 * Set current stroke painter.
	 * 
	 * @param sp
	 *            Paint used to stroke paths and text.
	 */
	public void setStrokePainter(Painter sp) {
		strokePainter = sp;
	}

	/**
	 * Set the current fill painter.
	 * 
	 * @param pp
	 *            Paint used to fill shapes.
	 */
	public void setFillPainter(Painter pp) {
		fillPainter = pp;
	}

	/**
	 * Get the stroke color used to stroke paths.
	 * 
	 * @return the stroke color.
	 */
	public PdfColor getStrokeColor() {
		return strokeColor;
	}

	/**
	 * Set the stroke color.
	 * 
	 * @param strokeColor
	 */
	public void setStrokeColor(PdfColor strokeColor) {
		this.strokeColor = strokeColor;
	}

	/**
	 * Get the current fill color used to fill shapes.
	 * 
	 * @return the fill color.
	 */
	public PdfColor getFillColor() {
		return fillColor;
	}

	/**
	 * Set the fill color.
	 * 
	 * @param fillColor
	 */
	public void setFillColor(PdfColor fillColor) {
		this.fillColor = fillColor;
	}
	
	
	public void concatenateTransform( AffineTransform transform ) {
		// The given transform is applied to coordinates first, then the existing one.
		this.transform.concatenate( transform );
	}
	
	
	public AffineTransform getTransform() {
		// Returns the live transform, so changing it changes this state.
		return transform;
	}
}
