package com.solvalio.pdf.render;

import com.solvalio.graphics.draw.GraphicsObject;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.paint.StringInfo;
import com.solvalio.pdf.paint.TransparentPaintContext;

import java.awt.BasicStroke;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.Image;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.color.ColorSpace;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.Stack;

/**
 * A graphics context that can handle stroking, filling, and advanced clipping.
 */
public class GraphicsContext {
	
	/**
	 * The JAVA graphics primitive.
	 */
	public Graphics2D graphics;
	
	/**
	 * Set only by the BufferedImage constructor, then handed on to derived contexts.
	 */
	private BufferedImage image;
		
	/**
	 * Device transform that maps the PDF coordinate system into the device coordinate system.
	 */
	private AffineTransform baseTransform = new AffineTransform();
	
	/**
	 * Stack of saved transformations.
	 */
	private Stack<AffineTransform> transformStack = new Stack<AffineTransform>();
	
	/**
	 * Current graphics state.
	 */
	private GraphicsContextState graphicsState;
		
	/**
	 * Stack of saved graphics states.
	 */
	private Stack<SavedState> savedStates;
	
	/**
	 * Width 1, butt caps, miter joins, miter limit 10, no dash.
	 */
	private static final Stroke DEFAULT_STROKE = new BasicStroke(1.000F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, null, 0);
	
	/**
	 * Current clip path being constructed.
	 */
	private GeneralPath clipPath;
	
	/**
	 * Shared by all instances. clipToPath sets graphics to it, and fillShape passes it to the fill
	 * painter.
	 */
	public static final AffineTransform IDENTITY = new AffineTransform();
	
	/**
	 * Build a Graphics Context on top of an already instantiated BufferedImage. The Graphics Context will get a
	 * reference to BufferedImage's Graphics2D and retains the image.
	 * 
	 * @param bi
	 *            An instantiated BufferedImage to work with.
	 */
	public GraphicsContext(BufferedImage bi) {
		this(bi.createGraphics(), true, true);

		// A clip equal to the image bounds means getClip returns a shape from the start.
		graphics.setClip(0, 0, bi.getWidth(), bi.getHeight());
		image = bi;
	}
	
	/**
	 * Build a graphics context from an existing graphics object.
	 * 
	 * @param g2d
	 *            An already created Java 2D Graphics object
	 */
	public GraphicsContext(Graphics2D g2d) {
		this(g2d, true);
	}


	/**
	 * Build a graphics context from an existing graphics object.
	 * 
	 * @param g2d
	 *            An already created Java 2D Graphics object
	 * @param createDefaultStroke
	 *            If true, the default stroke is set on the graphics.
	 */
	GraphicsContext(Graphics2D g2d, boolean createDefaultStroke) {
		this(g2d, createDefaultStroke, false);
	}

	/**
	 * Build a graphics context from an existing graphics object, optionally disposing that object once copied.
	 * 
	 * @param g2d
	 *            An already created Java 2D Graphics object
	 * @param createDefaultStroke
	 *            If true, the default stroke is set on the graphics.
	 * @param disposeSource
	 *            If true, g2d is disposed after it has been copied.
	 */
	private GraphicsContext(Graphics2D g2d, boolean createDefaultStroke, boolean disposeSource) {
		
		// Printers and image buffers get transparency-aware paint contexts. On-screen raster
		// devices get simple ones.
		boolean transparencyEnabled = g2d.getDeviceConfiguration().getDevice().getType() != GraphicsDevice.TYPE_RASTER_SCREEN;
		this.graphicsState = new GraphicsContextState(transparencyEnabled);
		this.savedStates = new Stack<SavedState>();

		// Works on its own copy, so stroke, transform, clip or composite changes made here never
		// reach the caller's Graphics2D.
		graphics = (Graphics2D) g2d.create();
		
		if (createDefaultStroke) {
			// The derive methods pass false so they keep the stroke copied from their parent.
			graphics.setStroke( DEFAULT_STROKE );
		}

		if (disposeSource) {
			// The source was created only for this context.
			g2d.dispose();
		}
	}
	
	/**
	 * Create a copy of this graphics context with a deep copy of the graphics state, the current stroke and clip.
	 * Saved states are not copied.
	 * 
	 * @param resetTransform
	 *            If true, the copied graphics state starts with an identity transform.
	 */
	public GraphicsContext deriveDeep(boolean resetTransform) {
		Graphics2D g2d = (Graphics2D) graphics.create();
		
		// setup the stroke
		g2d.setStroke(graphics.getStroke());
		
		//setup the clipping area
		if (graphics.getClip() != null) {
			// The clip is copied into a new path so the derived context owns its own shape.
			g2d.setClip(new GeneralPath( graphics.getClip() ));
		}

		GraphicsContext context = new GraphicsContext(g2d, false, true);

		context.graphicsState = graphicsState.deepCopy(resetTransform);
		// Saved states are not inherited, so an unmatched restoreState on a derived context only
		// resets the PDF state.
		context.savedStates = new Stack<SavedState>();
		context.image = image;
		// The parent's current device transform becomes the derived context's base transform.
		context.baseTransform = graphics.getTransform();
		
		return context;
	}
	
	/**
	 * Create a copy of this graphics context with a shallow copy of the graphics state. Saved states are not copied.
	 * 
	 * @param resetTransform
	 *            If true, the copied graphics state starts with an identity transform.
	 */
	public GraphicsContext deriveShallow(boolean resetTransform) {
		Graphics2D g2d = (Graphics2D) graphics.create();
		
		GraphicsContext context = new GraphicsContext(g2d, false, true);

		context.graphicsState = graphicsState.shallowCopy(resetTransform);
		context.savedStates = new Stack<SavedState>();
		context.image = image;
		context.baseTransform = graphics.getTransform();
		
		return context;
	}

	public Painter getStrokePainter() {
		return graphicsState.strokePainter;
	}

	/**
	 * Saves the current graphics state. The clip, affine transform, stroke and a copy of the graphics state are saved.
	 */
	public void saveState() {
		SavedState memento = new SavedState();

		memento.transform = graphics.getTransform();
		memento.clip = graphics.getClip();
		memento.stroke = graphics.getStroke();
		// The saved transform and graphics state are copies, so later changes to the live state
		// leave this entry unchanged.
		memento.graphicsState = graphicsState.deepCopy(false);

		savedStates.push(memento);
	}

	/**
	 * Restores the graphics state from the last saved state. If there is no saved state, a new graphics state is
	 * created.
	 */
	public void restoreState() {
		if (savedStates.size() > 0) {
			SavedState memento = savedStates.pop();

			graphicsState = memento.graphicsState;
			graphics.setStroke(memento.stroke);
			graphics.setTransform(memento.transform);
			// The clip is set after the transform because setClip reads the shape in the current
			// user space. The clip was captured under the saved transform.
			graphics.setClip(memento.clip);
		} else {
			// With no saved state, only the PDF state is reset. The stroke, transform and clip of
			// graphics stay as they are.
			graphicsState = new GraphicsContextState(graphicsState.strokeContext instanceof TransparentPaintContext);
		}
	}

	/**
	 * Get the composite for the current paint and graphics state.
	 * 
	 * @return The composite the context uses.
	 */
	public Composite getComposite() {
		// The stroke context supplies the composite for every operation except fillShape.
		return graphicsState.strokeContext.getComposite(this);
	}
	
	/**
	 * Draw a PDF graphics object.
	 * 
	 * @param g2gobject A PDF object to draw.
	 * @param xForm The transform the object should be drawn at.
	 */
	public void drawObject (GraphicsObject g2gobject, AffineTransform xForm) {
		// There is no retry with the fallback composite here, unlike strokeShape.
		graphics.setComposite( graphicsState.strokeContext.getComposite(this) );
		g2gobject.draw(this, xForm);
	}
	
	/**
	 * Stroke a path in Pdf default stroke style and color.
	 * 
	 * @param shape
	 *            Shape to be stroked.
	 * @param xform
	 *            Transformation that maps the shape coordinates into the device space.
	 */
	public void strokeShape(Shape shape, AffineTransform xform) {
		try {
			graphics.setComposite( graphicsState.strokeContext.getComposite(this) );
			graphicsState.strokePainter.stroke(this, shape, xform);
		} catch(Throwable t) {
			//if drawing with the composite fails, fall back to the fallback composite
			Logger.log(t);
			// A second failure, with the fallback composite, is not caught and propagates to the
			// caller.
			graphics.setComposite( graphicsState.strokeContext.getFallbackComposite() );
			graphicsState.strokePainter.stroke(this, shape, xform);
		}
	}

	/**
	 * Draw an image at a provided location.
	 * 
	 * @param image
	 *            The image to display
	 * @param x
	 *            x coordinate to draw image at
	 * @param y
	 *            y coordinate to draw image at
	 */
	public void drawImageAt(Image image, int x, int y) {
		try {
			graphics.setComposite( graphicsState.strokeContext.getComposite(this) );
			graphics.drawImage(image, x, y, null);
		} catch(Throwable t) {
			//if drawing with the composite fails, fall back to the fallback composite
			Logger.log(t);
			graphics.setComposite( graphicsState.strokeContext.getFallbackComposite() );
			graphics.drawImage(image, x, y, null);
		}
	}
	
	/**
	 * Draw an image at the origin.
	 * 
	 * @param image
	 *            The image to display
	 */
	public void drawImage(Image image) {
		drawImageAt(image, 0, 0);
	}
	
	/**
	 * Draw an image at a provided location without setting the composite first.
	 * 
	 * @param image
	 *            The image to display
	 * @param x
	 *            x coordinate to draw image at
	 * @param y
	 *            y coordinate to draw image at
	 */
	public void drawImageWithoutComposite(Image image, int x, int y) {
		try {
			// Draws with whatever composite was last set on graphics.
			graphics.drawImage(image, x, y, null);
		} catch(Throwable t) {
			//if drawing fails, retry with the fallback composite
			Logger.log(t);
			graphics.setComposite( graphicsState.strokeContext.getFallbackComposite() );
			graphics.drawImage(image, x, y, null);
		}
	}
	
	/**
	 * Draw characters in a font.
	 * 
	 * @param gv
	 *            A glyph vector build from a java font to render text using.
	 * @param x
	 *            X coordinate to draw at.
	 * @param y
	 *            Y coordinate to draw at.
	 */
	public void drawGlyphs(GlyphVector gv, float x, float y) {
		// There is no fallback composite here, so a failure propagates.
		graphics.setComposite( graphicsState.strokeContext.getComposite(this) );
		graphicsState.strokePainter.drawGlyphs(this, gv, x, y);
	}
	
	/**
	 * Fill a path with a PDF fill paint and default drawing properties.
	 * 
	 * @param shape
	 *            Path to display.
	 */
	public void fillShape(Shape shape) {
		graphics.setComposite( graphicsState.fillContext.getComposite(this) );
		graphicsState.fillPainter.fill(this, shape, IDENTITY);
	}
	
	/**
	 * Clear the current clipping path.
	 */
	public void clearPath() {
		clipPath = null;
	}
	
	/**
	 * Append a new path shape to the current clip
	 * 
	 * @param s The new clip shape.
	 */
	public void appendPath( Shape s ) {
		if (clipPath == null) {
			// Shapes are mapped into device space when appended. Transform changes made afterwards
			// do not move already appended parts.
			clipPath = new GeneralPath( graphics.getTransform().createTransformedShape(s) );
		} else {
			clipPath.append( graphics.getTransform().createTransformedShape(s), false );	
		}
	}

	/**
	 * Clip the currently constructed clip path.
	 */
	public void clipToPath() {
		// The path stays set after clipping. clearPath must be called to start a new one.
		if (clipPath != null) {
			AffineTransform xform = graphics.getTransform();
			try {
				// The path is already in device space, so it is clipped under an identity
				// transform and the transform is restored afterwards.
				graphics.setTransform(IDENTITY);
				graphics.clip(clipPath);
			} catch( Throwable t ) {
				//clipping failures are ignored
			} finally {
				graphics.setTransform(xform);
			}
		}
	}
	
	/**
	 * If using a pattern for the drawing, set the name used to access the pattern.
	 * 
	 * @param name
	 *            Name to access pattern with
	 */
	public void setPatternName( String name ) {
		graphicsState.strokeContext.setPatternName(name);
		graphicsState.fillContext.setPatternName(name);
	}

	/**
	 * Return the image for this graphics context if it was created by one, NULL otherwise
	 * 
	 * @return image in this context
	 */
	public BufferedImage getImage() {
		return image;
	}

	/**
	 * Does this context have an image created by it
	 * 
	 * @return true if context contains an image
	 */
	public boolean hasImage() {
		return (image != null);
	}
	
	/**
	 * Returns the current clip area
	 * 
	 * @return Shape representing the current clip
	 */
	public Shape getClip() {
		return graphics.getClip();
	}
	
	public void applyTransform(AffineTransform transform) {
		graphicsState.concatenateTransform(transform);
		// Keeps the graphics state's transform in step with graphics. pushTransform and pushScale
		// change graphics only.
		graphics.transform(transform);
	}

	/**
	 * Set the line width for the active stroke. The stroke is a basic stroke. Everything but the linewidth is taken
	 * from the current stroke.
	 * 
	 * @param lineWidth
	 *            The width to use for strokes.
	 */
	public void setLineWidth(float lineWidth) {
		// The current stroke must be a BasicStroke, or a ClassCastException is thrown. BasicStroke
		// rejects a negative width with IllegalArgumentException.
		BasicStroke currStroke = (BasicStroke) graphics.getStroke();
		
		BasicStroke newStroke = new BasicStroke(
				lineWidth, 
				currStroke.getEndCap(), 
				currStroke.getLineJoin(), 
				currStroke.getMiterLimit(),
				currStroke.getDashArray(), 
				currStroke.getDashPhase());
		
		graphics.setStroke(newStroke);
	}
	
	/**
	 * Set the line cap for the active stroke. The stroke is a basic stroke. Everything but the linecap is taken from
	 * the current stroke.
	 * 
	 * @param lineCap
	 *            The cap to use for strokes.
	 */
	public void setLineCap(int lineCap) {
		BasicStroke currStroke = (BasicStroke) graphics.getStroke();
		
		BasicStroke newStroke = new BasicStroke(
				currStroke.getLineWidth(), 
				lineCap, 
				currStroke.getLineJoin(), 
				currStroke.getMiterLimit(),
				currStroke.getDashArray(), 
				currStroke.getDashPhase());
		
		graphics.setStroke(newStroke);
	}
	
	/**
	 * Set the line join for the active stroke. The stroke is a basic stroke. Everything but the line join is taken from
	 * the current stroke.
	 * 
	 * @param lineJoin
	 *            The join to use for strokes.
	 */
	public void setLineJoin(int lineJoin) {
		BasicStroke currStroke = (BasicStroke) graphics.getStroke();
		
		BasicStroke newStroke = new BasicStroke(
				currStroke.getLineWidth(), 
				currStroke.getEndCap(), 
				lineJoin, 
				currStroke.getMiterLimit(),
				currStroke.getDashArray(), 
				currStroke.getDashPhase());
		
		graphics.setStroke(newStroke);
	}
	
	/**
	 * Set the miter limit for the active stroke. The stroke is a basic stroke. Everything but the miter limit is taken
	 * from the current stroke.
	 * 
	 * @param miterLimit
	 *            The miter limit to use for strokes.
	 */
	public void setMiterLimit(float miterLimit) {
		BasicStroke currStroke = (BasicStroke) graphics.getStroke();
		
		// With miter joins, BasicStroke rejects a limit below 1 with IllegalArgumentException.
		BasicStroke newStroke = new BasicStroke(
				currStroke.getLineWidth(), 
				currStroke.getEndCap(), 
				currStroke.getLineJoin(), 
				miterLimit,
				currStroke.getDashArray(), 
				currStroke.getDashPhase());
		
		graphics.setStroke(newStroke);
	}
	
	/**
	 * Set the dash pattern and phase for the active stroke. The stroke is a basic stroke. Everything but the dash
	 * pattern and phase is taken from the current stroke.
	 * 
	 * @param dmap
	 *            The dash array of the pattern
	 * @param phase
	 *            The phase of the pattern.
	 */
	public void setDashPattern(float[] dmap, float phase) {
		BasicStroke currStroke = (BasicStroke) graphics.getStroke();
		
		// A null dmap gives a solid line. BasicStroke rejects a negative phase, negative entries,
		// and an empty or all-zero array.
		BasicStroke newStroke = new BasicStroke(
				currStroke.getLineWidth(), 
				currStroke.getEndCap(), 
				currStroke.getLineJoin(), 
				currStroke.getMiterLimit(),
				dmap, 
				phase);
		
		graphics.setStroke(newStroke);
	}
	
	/**
	 * Intersect the current clip with the given shape.
	 * 
	 * @param clip
	 *            Shape used to clip subsequent drawing operations.
	 */
	public void clipShape(Shape clip) {
		// Intersects in the current user space, unlike clipToPath, which works in device space.
		graphics.clip(clip);
	}

	/**
	 * Return the currently active GraphicState
	 * 
	 * @return current GraphicsState
	 */
	public GraphicsContextState getGraphicsState() {
		return graphicsState;
	}

	/**
	 * Show text using the current properties and transform.
	 * 
	 * @param info
	 *            Information about the string to be rendered
	 */
	public void showText(StringInfo info) {
		// Text is positioned with a copy of the current device transform.
		graphicsState.strokeContext.showText(info, graphics.getTransform());
	}

	public void setStrokeAlpha(float val) {
		graphicsState.strokeContext.setAlpha(val);
	}
	
	public void setFillAlpha(float val) {
		graphicsState.fillContext.setAlpha(val);
	}

	/**
	 * Set state whether or not stroke is enabled for this object
	 * 
	 * @param enable
	 *            Enable stroke for this object if true, disabled otherwise
	 */
	public void setStrokeEnabled(boolean enable) {
		graphicsState.strokeContext.setEnabled(enable);
	}

	/**
	 * Set state whether or not fill is enabled for this object
	 * 
	 * @param enable
	 *            Enable fill for this object if true, disabled otherwise
	 */
	public void setFillEnabled(boolean enable) {
		graphicsState.fillContext.setEnabled(enable);
	}

	/**
	 * Return state of whether stroke is enabled or not
	 * 
	 * @return true if stroke is enabled, false otherwise
	 */
	public boolean isStrokeEnabled() {
		return graphicsState.strokeContext.isEnabled();
	}

	/**
	 * Return state of whether fill is enabled or not
	 * 
	 * @return true if fill is enabled, false otherwise
	 */
	public boolean isFillEnabled() {
		return graphicsState.fillContext.isEnabled();
	}
	
	/**
	 * Captures the current transformation as the base transform.
	 */
	public void captureBaseTransform() {  
		// Stores a copy, so later transform changes leave the base as captured.
		baseTransform = graphics.getTransform();
	}
	
	/**
	 * Returns the base device transform.
	 * 
	 * @return Base transform.
	 */
	public AffineTransform getBaseTransform () {
		return baseTransform;
	}
	
	/**
	 * Combines the currently active transform with the given transform. The
	 * current transform before concatenation is saved and may be restored by a
	 * call to popTransform.
	 * 
	 * @param transform
	 *            The transform to concatenate.
	 */
	public void pushTransform(AffineTransform transform) {
		// Each push must be matched by one popTransform. pushTransform and pushScale share this
		// stack.
		transformStack.push(graphics.getTransform());
		graphics.transform(transform);
	}
	
	/**
	 * Pop the transformation stack to restore the previous transform.
	 */
	public void popTransform() {
		// Stack.pop throws EmptyStackException when nothing was pushed.
		AffineTransform transform = transformStack.pop();
		if (transform != null) {
			graphics.setTransform(transform);
		}
	}
	
	public void pushScale(double x, double y) {
		transformStack.push(graphics.getTransform());
		graphics.scale(x, y);
	}
	
	/**
	 * Snapshot pushed by saveState and applied by restoreState. The transform stack is not part of
	 * it.
	 */
	class SavedState{
		AffineTransform transform;
		Shape clip;
		Stroke stroke;
		GraphicsContextState graphicsState;
	}
	
	public ColorSpace getDeviceColorSpace() {
		// The color space of the target device's color model, not of any PDF content.
		return graphics.getDeviceConfiguration().getColorModel().getColorSpace();
	}
	
	public boolean isOverprintEnabled(){
		ColorSpace cs = getDeviceColorSpace();
		int colorSpaceType = cs.getType();
		// True only when the device color space is CMYK and the overprint hint is on. With any
		// other color space the hint is ignored.
		if (colorSpaceType == ColorSpace.TYPE_CMYK && graphics.getRenderingHint(RenderHints.OVERPRINT_KEY) == RenderHints.OVERPRINT_ON) {
			return true;
		}
		
		return false;
	}
}
