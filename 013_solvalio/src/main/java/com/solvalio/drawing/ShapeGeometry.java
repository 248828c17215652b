/*
 * Makes outline shapes for a fixed set of primitive types inside given bounds; the type is fixed
 * at construction, and subclasses only decide whether lines get an arrow head. Both braces come
 * from one template outline, stretched for the left brace and mirrored for the right.
 */
package com.solvalio.drawing;

import com.solvalio.word.shape.ShapeType;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

/**
 * creates the outline shapes for the primitive shape types
 *
 */
public abstract class ShapeGeometry {
	private ShapeType shapeType;

	
	
	public Shape createShape(Rectangle2D areaBounds) {
		// Line and StraightConnector1 produce the same path; any other type returns null, which
		// callers must handle.
		switch (shapeType) {
		case Rectangle:
			return createRectangleShape(areaBounds);
		case RoundRectangle:
			return createRoundRectShape(areaBounds);
		case Ellipse:
			return createEllipseShape(areaBounds);
		case Line:
			return createArrowShape(areaBounds);
		case StraightConnector1:
			return createStraightConnectorShape(areaBounds);

		case LeftBrace:
			return stretchShape(areaBounds);

		case RightBrace:
			return mirrorShape(areaBounds);
		default:
			break;

		}
		return null;
	}

	/**
	 * Maps the template's bounding box onto the area: shift its corner to the origin, scale each
	 * axis by the size ratio, translate to the area. With the template 204 wide and 780 tall and
	 * area (10, 20, 102, 78), scales are 0.5 and 0.1 and the tip (0, 0) lands at (10, 59).
	 */
	private Shape stretchShape(Rectangle2D areaBounds) {
		Shape shape = createLeftBraceShape();
		Rectangle2D shapeBounds = shape.getBounds2D();
		AffineTransform afin = AffineTransform.getTranslateInstance(areaBounds.getX(), areaBounds.getY());
		double scaleWidth = areaBounds.getWidth() / shapeBounds.getWidth();
		double scaleHeight = areaBounds.getHeight() / shapeBounds.getHeight();
		afin.scale(scaleWidth, scaleHeight);
		afin.translate(-shapeBounds.getX(), -shapeBounds.getY());
		return afin.createTransformedShape(shape);
	}

	/**
	 * Same mapping with a negative x scale anchored at the area's right edge, so the tip points
	 * right: for the area above, (0, 0) lands at (112, 59).
	 */
	private Shape mirrorShape(Rectangle2D areaBounds) {
		Shape shape = createLeftBraceShape();
		Rectangle2D shapeBounds = shape.getBounds2D();
		AffineTransform afin = AffineTransform.getTranslateInstance(areaBounds.getX() + areaBounds.getWidth(), areaBounds.getY());
		double scaleWidth = -areaBounds.getWidth() / shapeBounds.getWidth();
		double scaleHeight = areaBounds.getHeight() / shapeBounds.getHeight();
		afin.scale(scaleWidth, scaleHeight);
		afin.translate(-shapeBounds.getX(), -shapeBounds.getY());
		return afin.createTransformedShape(shape);
	}

	// left brace outline in its own coordinates; callers scale it to the target bounds
	private Shape createLeftBraceShape() {
		GeneralPath path = new GeneralPath();
		path.moveTo(204f, -390f);
		path.lineTo(188f, -390f);
		path.quadTo(141f, -390f, 125f, -367f);
		path.quadTo(110f, -343f, 110f, -281f);
		path.quadTo(110f, -156f, 110f, -125f);
		path.quadTo(110f, -78f, 79f, -47f);
		path.quadTo(47f, -15f, 0f, 0f);
		path.quadTo(47f, 15f, 79f, 47f);
		path.quadTo(110f, 78f, 110f, 125f);
		path.quadTo(110f, 156f, 110f, 281f);
		path.quadTo(110f, 343f, 125f, 367f);
		path.quadTo(141f, 390f, 188f, 390f);
		path.lineTo(204f, 390f);
		return path;

	}

	protected ShapeGeometry(ShapeType shapeType) {
		this.shapeType = shapeType;
	}

	private Shape createStraightConnectorShape(Rectangle2D areaBounds) {
		return createArrowShape(areaBounds);
	}

	private Shape createArrowShape(Rectangle2D areaBounds) {
		GeneralPath path = new GeneralPath();
		// getBounds rounds the area out to whole-number coordinates, so the later Math.round calls
		// leave them unchanged.
		Rectangle2D bounds = areaBounds.getBounds();

		double left = bounds.getX();
		double right = bounds.getMaxX();
		double top = bounds.getY();
		double bottom = bounds.getMaxY();

		// The head is a small V around the origin pointing along positive x, rotated by the
		// diagonal's angle and moved to the bottom-right corner; only segments already in the path
		// are transformed, so the line added afterwards stays put. For bounds 30 by 40 the angle
		// is atan2(40, 30), about 0.93 radians.
		if (hasArrowHead()) {
			path.moveTo(-6, 3);
			path.lineTo(0, 0);
			path.lineTo(-6, -3);
			double rotation = Math.atan2(bottom - top, right - left);

			AffineTransform afinRotation = AffineTransform.getTranslateInstance(right, bottom);
			afinRotation.rotate(rotation);
			path.transform(afinRotation);
		}

		path.moveTo(Math.round(left), Math.round(top));
		path.lineTo(Math.round(right), Math.round(bottom));
		return path;
	}

	protected abstract boolean hasArrowHead();

	private Shape createEllipseShape(Rectangle2D areaBounds) {
		Rectangle2D bounds = areaBounds.getBounds();
		return new Ellipse2D.Double(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
	}

	private Shape createRoundRectShape(Rectangle2D areaBounds) {
		Rectangle2D bounds = areaBounds.getBounds();
		// Corner arcs are 10 units wide and high.
		return new RoundRectangle2D.Double(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight(), 10, 10);

	}

	private Shape createRectangleShape(Rectangle2D areaBounds) {
		return areaBounds.getBounds();
	}
}
