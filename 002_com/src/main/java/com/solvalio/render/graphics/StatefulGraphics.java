/*
 * Base GraphicsSink that tracks a current GraphicsState and a save/restore stack, leaving actual
 * output to subclasses. Setters write either straight into the state or into its attributes
 * object, and clip changes and transforms update the state's clip shape. The text, path-end and
 * group operations are empty here, for subclasses to override.
 */
package com.solvalio.render.graphics;

import com.solvalio.draw.area.Region;
import com.solvalio.font.FontBase;
import com.solvalio.draw.path.Path;
import com.solvalio.pdf.image.PdfImage;

import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.util.Stack;

public abstract class StatefulGraphics implements GraphicsSink {
	protected GraphicsState state;
	/**
	 * Holds the entries pushed by save; they are cast back to GraphicsState on restore.
	 */
	private Stack stateStack = new Stack();

	public StatefulGraphics() {
		state = new GraphicsState();
	}

	@Override
	public void drawText(String text) {
	}

	@Override
	public void endPath() {
	}

	public Region getClip() {
		return state.getClip();
	}

	public AffineTransform getTransform() {
		return state.getTransform();
	}

	public Region getPaint() {
		return state.getPaint();
	}

	@Override
	public void clipToPath(GeneralPath path) {
		// With no clip yet, the path's area becomes the clip; otherwise the Area that getClipShape
		// returns is intersected with the path in place, without a set call.
		Area clipArea = state.getClipShape();

		if (clipArea == null) {
			state.setClipShape(new Area(path));
		} else {
			clipArea.intersect(new Area(path));
		}
	}

	@Override
	public void clipToEmpty(Path clip) {
		// Hands drawPath the current clip shape, or an empty path when none is set, with null as
		// the second argument.
		if (state.getClipShape() != null) {
			drawPath(new GeneralPath(state.getClipShape()), null);
		} else {
			drawPath(new GeneralPath(), null);
		}
	}

	@Override
	public void beginGroup() {
	}

	@Override
	public void endGroup() {
	}

	@Override
	public void setIdentity() {
		state.attributes.setIdentity();
	}

	@Override
	public AffineTransform getMatrix() {
		return state.attributes.getMatrix();
	}

	@Override
	public void setMatrix(AffineTransform transform) {
		state.attributes.setMatrix(transform);
	}

	@Override
	public void translate(double dx, double dy) {
		state.attributes.translate(dx, dy);
	}

	@Override
	public void rotate(double theta) {
		state.attributes.rotate(theta);
	}

	@Override
	public void setLineWidth(double lineWidth) {
		state.attributes.setLineWidth(lineWidth);
	}

	@Override
	public void setMiterLimit(double miterLimit) {
		state.attributes.setMiterLimit(miterLimit);
	}

	@Override
	public void setLineJoin(double lineJoin) {
		state.attributes.setLineJoin(lineJoin);
	}

	@Override
	public void setLineCap(int lineCap) {
		state.attributes.setLineCap(lineCap);
	}

	@Override
	public void setDashPhase(double phase) {
		state.attributes.setDashPhase(phase);
	}

	@Override
	public void normalize() {
		state.attributes.normalize();		
	}
	
	/**
	 * Because the transform is concatenated, xform applies before the existing mapping; an
	 * existing clip shape is replaced by its image under xform.
	 */
	public void transform(AffineTransform xform) {
		state.getTransform().concatenate(xform);
		
		Area area = state.getClipShape();
		
		if (area != null) {
			state.setClipShape(area.createTransformedArea(xform));
		}
	}

	public void save() {
		// Pushes state.copy(); restore pops the most recent push, so save/restore pairs nest.
		stateStack.push(state.copy());
	}
	
	public void restore() {
		// An unmatched restore does not throw; it resets to a fresh default GraphicsState.
		if (stateStack.size() > 0) {
			state = (GraphicsState)stateStack.pop();
		} else {
			state = new GraphicsState();
		}
	}

	public void setFlatness(float flatness) {
		state.setFlatness(flatness);
	}
	
	public void setDashArray(float[] dashArray) {
		state.setDashArray(dashArray);
	}

	public void setClipArea(Region clip) {
		state.setClipArea(clip);
	}

	public void setColor(FontBase fontBase) {
		state.attributes.setColor(fontBase);
	}

	public void setStrokeWidth(float lineWidth) {
		state.setStrokeWidth(lineWidth);
	}

	public void setAlpha(float opacity) {
		state.setAlpha(opacity);
	}

	public void setFillRule(int fillRule) {
		state.setFillRule(fillRule);
	}

	public void setBlendMode(int blendMode) {
		state.setBlendMode(blendMode);
	}

	public void setDashPattern(float[] dashArray, float flatness) {
		// The second argument, named flatness, is stored as the dash offset.
		state.setDashPattern(dashArray);
		state.setDashOffset(flatness);
	}

	public void setMiterAngle(float miterAngle) {
		state.setMiterAngle(miterAngle);
	}

	public void setDash(float[] lineDash) {
		state.setLineDash(lineDash);
	}

	public void setPaintArea(Region paintArea) {
		state.setPaintArea(paintArea);
	}

	public void setFontName(String fontName) {
		state.setFontName(fontName);
	}

	public void setPath(Path path) {
		state.setPath(path);
	}

	public void setOverprint(boolean overprint) {
		state.setOverprint(overprint);
	}
	
	public void setImage(PdfImage image) {
		state.setImage(image);
	}
	
	public void setShading(Shading shading) {
		state.setShading(shading);
	}
}
