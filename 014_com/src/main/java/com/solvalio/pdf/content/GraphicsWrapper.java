/*
 * Wraps a Java 2D Graphics2D for rendering PDF content and pairs it with a GraphicsParams that
 * holds the fill and stroke states and their painters. Each drawing call first sets a composite
 * taken from the fill or stroke state. It then hands the shape, glyphs or image to a painter or to
 * Graphics2D, and most of these calls retry with the default composite if the first attempt
 * throws. Saving and restoring state swaps in a child Graphics2D created from the current one and
 * stacks the previous graphics with a copy of the params. A separate stack lets callers push and
 * pop transforms, and clip shapes are collected in device space and applied later in one step.
 */
package com.solvalio.pdf.content;

import com.solvalio.render.function.PdfFunction;
import com.solvalio.render.paint.Shading;
import com.solvalio.pdf.transparency.SoftMask;
import com.solvalio.pdf.transparency.BlendState;
import com.solvalio.pdf.transparency.BlendComposite;
import com.solvalio.logging.Logger;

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
import java.lang.reflect.Method;
import java.util.Stack;

/**
 * Wraps a Graphics2D object together with the current fill and stroke
 * parameters, and keeps the saved states and transforms.
 *
 */
public class GraphicsWrapper {
	/**
	 * Holds the fill and stroke states and painters used by every draw call; it is replaced as a
	 * whole by restoreState.
	 */
	private GraphicsParams params;
	/**
	 * Pairs of previous graphics and params pushed by saveState; it is empty for a new or derived
	 * wrapper.
	 */
	private Stack<SavedState> stateStack;
	public Graphics2D graphics;
	/**
	 * Width 1, butt caps, miter joins with limit 10 and no dash; the setLine* methods rebuild from
	 * whatever stroke is current.
	 */
	private static final Stroke DEFAULT_STROKE = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, null, 0);
	/**
	 * Accumulated clip in device coordinates; it stays null until addClip is called and is reset
	 * by clearClipPath.
	 */
	private GeneralPath clipPath;
	/**
	 * Target image when the wrapper was built from a BufferedImage; derived wrappers share the
	 * same reference.
	 */
	private BufferedImage image;
	private AffineTransform baseTransform = new AffineTransform();
	/**
	 * Holds transforms saved by pushTransform and pushScale, which popTransform restores in
	 * reverse order.
	 */
	private Stack<AffineTransform> transformStack = new Stack<AffineTransform>();

	/**
	 * Draws into an image: the temporary graphics from createGraphics is disposed once the wrapper
	 * has made its own copy, and the clip is set to the full image bounds.
	 */
	public GraphicsWrapper(BufferedImage img) {
		this(img.createGraphics(), true);
		graphics.setClip(0, 0, img.getWidth(), img.getHeight());
		image = img;	  
	}
	
	/**
	 * The caller keeps ownership of g2d; the wrapper draws on a copy and never disposes the
	 * original.
	 */
	public GraphicsWrapper(Graphics2D g2d) {
		this(g2d, false);
	}

	private GraphicsWrapper(Graphics2D g2d, boolean disposeSource) {
		super();
		// Any device that is not a raster screen, such as a printer or an image buffer, counts as
		// true graphics for the params.
		boolean trueGraphics = g2d.getDeviceConfiguration().getDevice().getType() != GraphicsDevice.TYPE_RASTER_SCREEN;
		params = new GraphicsParams(trueGraphics);
		stateStack = new Stack<SavedState>();
		// Works on a copy so that stroke, composite and clip changes do not leak back into the
		// caller's Graphics2D.
		graphics = (Graphics2D) g2d.create(); 
		
		// Detected by class name; drawImage uses this flag to run the metrics pass once for blend
		// composites.
		peekGraphics = "sun.print.PeekGraphics".equals(graphics.getClass().getName());  //$NON-NLS-1$
		
		graphics.setStroke(DEFAULT_STROKE);
		if (disposeSource) {
			g2d.dispose();
		}
	}
	
	/**
	 * Field initializers run before the rest of any constructor body, so the value set in the
	 * constructor wins even though this line comes later.
	 */
	private boolean peekGraphics = false;

	/**
	 * Builds a child wrapper with its own params: it shares the parent's image and takes the
	 * parent's current transform as its base. It draws on a new Graphics2D copy, and its state
	 * stack, transform stack and clip path start empty.
	 */
	GraphicsWrapper(GraphicsWrapper clone_g,
			GraphicsParams p) {
		params = p;
		stateStack = new Stack<SavedState>();	    
		image = clone_g.image;
		baseTransform = clone_g.graphics.getTransform();
		graphics = (Graphics2D) clone_g.graphics.create();
		peekGraphics = clone_g.peekGraphics;
	}
	
	/**
	 * Returns a child wrapper whose params are copied by copyForFill; changes made through the
	 * child leave this wrapper untouched.
	 */
	public GraphicsWrapper withFill(boolean fill) {
		GraphicsParams nparm = params.copyForFill(fill);
		return new GraphicsWrapper(this, nparm);
	}
	
	public GraphicsWrapper withStroke(boolean stroke) {
		GraphicsParams nparm = params.copyForStroke(stroke);
		return new GraphicsWrapper(this, nparm);
	}
	
	public Painter getFontRenderer() {
		return params.painter;
	}
	
	/**
	 * The old graphics is kept on the stack and drawing continues on a child created from it, so
	 * restoreState can drop every later change by disposing the child.
	 */
	public void saveState() {
		SavedState s = new SavedState();
		s.params = params.copyForFill(false);
		s.graphics = graphics;
		graphics = (Graphics2D) graphics.create();
		stateStack.push(s);
	}

	/**
	 * On an empty stack the graphics stays as it is, and only the params are recreated, using
	 * whether the fill state is a BlendState as the flag.
	 */
	public void restoreState() {
		if (stateStack.size() > 0) {
			graphics.dispose();
			SavedState s = stateStack.pop();
			params = s.params;
			graphics = s.graphics;
		} else {
			params = new GraphicsParams(params.fillState instanceof BlendState);
		}
	}
	
	public Composite getComposite() {
		return params.fillState.getComposite(this);
	}
	
	/**
	 * The composite comes from the fill state; the shading itself decides how to paint through
	 * this wrapper.
	 */
	public void paintWith(Shading s, AffineTransform at) {
		graphics.setComposite(params.fillState.getComposite(this));
		s.paint(this, at);
	}
	
	/**
	 * If anything fails, the error is logged and the shape is painted once more with the default
	 * composite; a second failure propagates to the caller.
	 */
	public void drawShape(Shape shape, AffineTransform at) {
		try {
			graphics.setComposite(params.fillState.getComposite(this));
    	    params.painter.paintShape(this, shape, at);
        } catch (Throwable e) {
            Logger.error(e);
            graphics.setComposite(params.fillState.getDefaultComposite());
            params.painter.paintShape(this, shape, at);
        }
	}
	
	public void drawImage(Image img, int x, int y) {
	    try {
	        Composite comp = params.fillState.getComposite(this);
	        
	        graphics.setComposite(comp);
	        // The flag is cleared before the reflective call, so the metrics pass runs at most
	        // once per wrapper, even if it fails.
	        if (peekGraphics  && (comp instanceof BlendComposite)) {
	        	peekGraphics = false;
	        	invokeMetricsDraw(comp);
	        }
	        graphics.drawImage(img, x, y, null);
	    } catch (Throwable e) {
	        Logger.error(e);
	        graphics.setComposite(params.fillState.getDefaultComposite());
	        graphics.drawImage(img, x, y, null);
	    }
	}

	public void drawImage(Image img) {
		drawImage(img, 0, 0);
	}
	
	/**
	 * Leaves the composite currently set on the graphics as it is; the default composite is set
	 * only on the retry after a failure.
	 */
	public void drawImageDirect(Image img, int x, int y) {
		try {
			graphics.drawImage(img, x, y, null);
		} catch (Throwable e) {
			Logger.error(e);
			graphics.setComposite(params.fillState.getDefaultComposite());
			graphics.drawImage(img, x, y, null);
		}
	}

	public void drawGlyphs(GlyphVector gs, float x, float y) {
	    graphics.setComposite(params.fillState.getComposite(this));
	    params.painter.paintGlyphs(this, gs, x, y);
	}

    /**
     * Draws the shape with the stroke composite and an identity transform.
     */
    public void fillShape(Shape shape) {
        graphics.setComposite(params.strokeState.getComposite(this));
        params.shapePainter.fillShape(this, shape, IDENTITY_TRANSFORM);
    }

    public void clearClipPath() {
        this.clipPath = null;
    }
    /**
     * Each shape is mapped to device space with the transform current at the time of the call, so
     * later transforms do not shift clips added earlier.
     */
    public void addClip(Shape shape) {
        if (clipPath == null)
            clipPath = new GeneralPath(graphics.getTransform().createTransformedShape(shape));
        else
            clipPath.append(graphics.getTransform().createTransformedShape(shape), false);
    }
    
    public static final AffineTransform IDENTITY_TRANSFORM = new AffineTransform();
    /**
     * The transform is set to identity while clipping, because clipPath is already in device
     * coordinates and would otherwise be transformed twice. The new clip intersects the existing
     * one, and failures are swallowed.
     */
    public void applyClip() {
        if (clipPath != null) {
            try {
                AffineTransform at = graphics.getTransform();
                graphics.setTransform(IDENTITY_TRANSFORM);
                graphics.clip(clipPath);
                graphics.setTransform(at);
            } catch (Throwable e) {
                // clipping failures are ignored
            }
        }
    }

	  /**
	   * Passes the same name to both the fill state and the stroke state.
	   */
	  public void applyNamedState(String stateName) {
		  params.fillState.applyNamedState(stateName);
		  params.strokeState.applyNamedState(stateName);
	  }
	  
	  public void applyValues(PdfFunction[] values) {
		  params.fillState.setTransferFunctions(values);
		  params.strokeState.setTransferFunctions(values);
	  }

	  public BufferedImage getImage() {
	  	return image;
	  }
		  
	  public boolean hasImage() {
	  	return image != null;
	  }
	  
	  public Shape getClip() {
		  return graphics.getClip();
	  }
	  
	  /**
	   * Keeps the params and the graphics transform in step; updating only one of them would
	   * misplace later drawing.
	   */
	  public void concatenate(AffineTransform matrix) {
	      params.concatenate(matrix);
	      graphics.transform(matrix);
	  }	  	  

	  /**
	   * Requires the current stroke to be a BasicStroke, otherwise the cast throws; BasicStroke is
	   * immutable, so a new one is built that copies every other attribute.
	   */
	  public void setLineWidth(float w) {
	      BasicStroke oldStroke = (BasicStroke) graphics.getStroke();
	      BasicStroke stroke = new BasicStroke(w, oldStroke.getEndCap(), oldStroke.getLineJoin(), oldStroke.getMiterLimit(), oldStroke.getDashArray(), oldStroke.getDashPhase());
	      graphics.setStroke(stroke);
	  }

	  public void setLineCap(int lineCap) {
	      BasicStroke oldStroke = (BasicStroke) graphics.getStroke();
	      BasicStroke stroke = new BasicStroke(oldStroke.getLineWidth(), lineCap, oldStroke.getLineJoin(), oldStroke.getMiterLimit(), oldStroke.getDashArray(), oldStroke.getDashPhase());
	      graphics.setStroke(stroke);
	  }

	  public void setLineJoin(int lineJoin) {
	      BasicStroke oldStroke = (BasicStroke) graphics.getStroke();
	      BasicStroke stroke = new BasicStroke(oldStroke.getLineWidth(), oldStroke.getEndCap(), lineJoin, oldStroke.getMiterLimit(), oldStroke.getDashArray(), oldStroke.getDashPhase());
	      graphics.setStroke(stroke);
	  }

	  public void setMiterLimit(float milterLimit) {
	      BasicStroke oldStroke = (BasicStroke) graphics.getStroke();
	      BasicStroke stroke = new BasicStroke(oldStroke.getLineWidth(), oldStroke.getEndCap(), oldStroke.getLineJoin(), milterLimit, oldStroke.getDashArray(), oldStroke.getDashPhase());
	      graphics.setStroke(stroke);
	  }

	  public void setLineDash(float[] dashArray, float phaseShift) {
	      BasicStroke oldStroke = (BasicStroke) graphics.getStroke();
	      BasicStroke stroke = new BasicStroke(oldStroke.getLineWidth(), oldStroke.getEndCap(), oldStroke.getLineJoin(), oldStroke.getMiterLimit(), dashArray, phaseShift);
	      graphics.setStroke(stroke);
	  }

	  public void clip(Shape clip) {
	      graphics.clip(clip);
	  }

	  public GraphicsParams getParams() {
	      return params;
	  }
	  /**
	   * The current device transform is passed along with the mask; only the fill state receives
	   * it.
	   */
	  public void applyState(SoftMask softMask) {
	      params.fillState.setSoftMask(softMask, graphics.getTransform());
	      
	  }

	  public void setFillAlpha(float alpha) {
	      params.fillState.setAlpha(alpha);
	  }

	  public void setStrokeAlpha(float alpha) {
	      params.strokeState.setAlpha(alpha);
	  }
	  
	  public void setFillOverprint(boolean fill) {
	      params.fillState.setOverprint(fill);
	  }

	  public void setStrokeOverprint(boolean stroke) {
	      params.strokeState.setOverprint(stroke);
	  }
	  
	  public boolean isFillOverprint() {
	      return params.fillState.isOverprint();
	  }

	  public boolean isStrokeOverprint() {
	      return params.strokeState.isOverprint();
	  }
	  
	  /**
	   * Records the current transform; derived wrappers take the parent's current transform as
	   * their base automatically.
	   */
	  public void captureBaseTransform() {
		  baseTransform = graphics.getTransform();
	  }
	  
	  public AffineTransform getBaseTransform() {
		  return baseTransform;
	  }
	  
	  /**
	   * Every push needs a matching popTransform; popping an empty stack throws
	   * EmptyStackException.
	   */
	  public void pushTransform(AffineTransform at) {
		  transformStack.push(graphics.getTransform());
		  graphics.transform(at);
	  }
	  
	  public void popTransform() {
		  AffineTransform at = transformStack.pop();
		  if (at != null) { graphics.setTransform(at); }
	  }
	  
	  /**
	   * Saves the current transform like pushTransform does, so it is undone by the same
	   * popTransform.
	   */
	  public void pushScale(double scaleX, double scaleY) {
		  transformStack.push(graphics.getTransform());
		  graphics.scale(scaleX, scaleY);
	  }
	  
	  public ColorSpace getColorSpace() {
		  return graphics.getDeviceConfiguration().getColorModel().getColorSpace();		  
	  }
	  
	  /**
	   * True only when the device color space is CMYK and the output-mode rendering hint asks for
	   * CMYK output.
	   */
	  public boolean isCmykHinted() {
		  return getColorSpace().getType() == ColorSpace.TYPE_CMYK && graphics.getRenderingHint(RenderHints.KEY_OUTPUT_MODE) == RenderHints.VALUE_CMYK_OUTPUT;
	  }

	/**
	 * Looks up getMetrics on the graphics by reflection and calls draw(Graphics2D) on the object
	 * it returns; any failure is printed and drawing goes on.
	 */
	private void invokeMetricsDraw(Composite comp) {
		try {
			Method g = graphics.getClass().getMethod("getMetrics"); //$NON-NLS-1$
			Object o = g.invoke(graphics);
			Method m = o.getClass().getMethod("draw", Graphics2D.class); //$NON-NLS-1$
			m.invoke(o, graphics);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	
	}

	/**
	 * One saveState entry: the params copy and the graphics that was current before the child was
	 * created.
	 */
	private static class SavedState {
		GraphicsParams params;
		Graphics2D graphics;
	}

}
