/*
 * Base for shadings painted by rendering a raster image: subclasses supply the pattern matrix and
 * renderPattern, and this class works out device bounds and draws the returned image there. The
 * static useClipFallback switch chooses, for all instances, between mapping through the render
 * state's matrix combined with the given ctm, and mapping through the graphics' current transform
 * and the context's base transform.
 */
package com.solvalio.pdf.render;

import com.solvalio.graphics.colorspace.PdfColorSpace;
import com.solvalio.shading.AbstractShading;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.image.BufferedImage;

public abstract class RasterPattern extends AbstractShading {

	public static boolean useClipFallback = false;
	
	public abstract PdfColorSpace getShading();
	public abstract void setPatternMatrix(AffineTransform m);
	public abstract AffineTransform getPatternMatrix ();

	public abstract BufferedImage renderPattern (Rectangle bounds, AffineTransform patternToDevice, AffineTransform invPatternToDevice) throws NoninvertibleTransformException, PDFException;
	/**
	 * Fills whatever the graphics clip currently is; no shape is added to it.
	 */
	public final void fillCurrentClip (RenderContext context, AffineTransform ctm){
		if (useClipFallback)
			fillShapeDeviceSpace(context, context.graphics.getClip());
		else fillShapeWithPattern(context, context.graphics.getClip(), ctm);				
	}

	@Override
	public final void fillShape (RenderContext context, Shape shape, AffineTransform ctm) {
		// The shape is intersected into the clip so image pixels outside it are dropped; the
		// previous clip is put back afterwards because both fill paths catch every Throwable.
		Shape oldClip = context.graphics.getClip();
		context.graphics.clip(shape);
		
		if (useClipFallback)
			fillShapeDeviceSpace(context, shape);
		else fillShapeWithPattern(context, shape, ctm);			
		
		context.graphics.setClip(oldClip);
	}
	
	public void fillShapeWithPattern (RenderContext context, Shape shape, AffineTransform ctm) {
		try {
			// Device mapping is the render state's matrix followed by ctm; shape bounds and the
			// pattern transform both come from this one transform.
			AffineTransform fullCTM = new AffineTransform(context.getRenderState().getMatrix());
			fullCTM.concatenate(ctm);
			
			Shape deviceShape = fullCTM.createTransformedShape(shape);
			Rectangle bounds = deviceShape.getBounds();
			
			// A shape under one pixel wide or high draws nothing and never reaches renderPattern.
			if (bounds.width == 0 || bounds.height == 0) return;
			
			AffineTransform localPTM = new AffineTransform(fullCTM);
			// Pattern space maps to device through fullCTM and then the pattern matrix; its
			// inverse is passed as well.
			localPTM.concatenate(getPatternMatrix());
			BufferedImage img = renderPattern (bounds, localPTM, localPTM.createInverse());
	
			AffineTransform oldTransform = context.graphics.getTransform();
			// Cancels fullCTM on the graphics so the image, already laid out in the device space
			// of bounds, is drawn at bounds.x, bounds.y.
			context.graphics.transform(fullCTM.createInverse());
			context.drawImage(img, bounds.x, bounds.y);
			context.graphics.setTransform(oldTransform);
			
		} catch (PDFException e) {
			Logger.error(e);
		} catch (Throwable t) {
			Logger.error(t);
		}
	}
	
	public void fillShapeDeviceSpace (RenderContext context, Shape shape) {
		try {
			Shape deviceShape = context.graphics.getTransform().createTransformedShape(shape);
			Rectangle bounds = deviceShape.getBounds();
			// Here the bounds come from the graphics' current transform, and the image is drawn
			// under the identity transform, so its pixels are device pixels.
			if(bounds.width > 0 && bounds.height > 0){
			AffineTransform ptm = getPatternMatrix();
			AffineTransform finalPTM = ptm.createInverse();
			// finalPTM is the inverse of ptmp built next: base transform and then pattern matrix,
			// inverted as inverse pattern matrix after inverse base transform.
			finalPTM.concatenate(context.getBaseTransform().createInverse());
			AffineTransform ptmp = new AffineTransform(context.getBaseTransform());
			ptmp.concatenate(ptm);
			BufferedImage img = renderPattern(bounds, ptmp, finalPTM);
			AffineTransform oldTransform = context.graphics.getTransform();
			context.graphics.setTransform(RenderContext.IDENTITY);
			context.drawImage(img, bounds.x, bounds.y);
			context.graphics.setTransform(oldTransform);
			}
		} catch (PDFException e) {
			Logger.error(e);
		} catch (Throwable t){
			Logger.error(t);
		}
	}
}
