package com.solvalio.pdf.annotation;

import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.support.PdfMessages;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * A polygon with a cloudy border (intent PolygonCloud). The clouds come from its appearance
 * stream; without one it is drawn as its polygon.
 */
public class CloudPolygonAnnotation extends PolygonAnnotation {

	/**
	 * The width of a cloud's arcs, in points.
	 */
	private static final double ARC = 12;

	public CloudPolygonAnnotation(double pageHeight, ResourceContext resourceContext) {
		super(pageHeight, "PolygonCloud", resourceContext);
	}

	/**
	 * A cloud with the given intent; null gives the plain cloud.
	 */
	public CloudPolygonAnnotation(double pageHeight, String intent, ResourceContext resourceContext) {
		super(pageHeight, intent != null ? intent : "PolygonCloud", resourceContext);
	}

	@Override
	public String getTypeName() {
		return PdfMessages.bundle.getString("Cloud");
	}

	/**
	 * The polygon's edges as half circles bulging out of it, each about ARC wide, relative to the
	 * bounds origin: the clouds the appearance stream draws.
	 */
	@Override
	protected Shape getAppearanceOutline() {
		int n = vertices.size();
		if (n < 3) {
			return createPath();
		}
		// the sign of the area tells on which side of its edges the polygon lies
		double area = 0;
		for (int i = 0; i < n; i++) {
			Point2D a = vertices.get(i);
			Point2D b = vertices.get((i + 1) % n);
			area += a.getX() * b.getY() - b.getX() * a.getY();
		}
		double side = area > 0 ? 1 : -1;
		double x0 = bounds.getX();
		double y0 = bounds.getY();
		GeneralPath path = new GeneralPath();
		path.moveTo(vertices.get(0).getX() - x0, vertices.get(0).getY() - y0);
		for (int i = 0; i < n; i++) {
			Point2D a = vertices.get(i);
			Point2D b = vertices.get((i + 1) % n);
			int arcs = Math.max(1, (int) Math.round(a.distance(b) / ARC));
			double dx = (b.getX() - a.getX()) / arcs;
			double dy = (b.getY() - a.getY()) / arcs;
			// control points two thirds of the arc's width out of the polygon give a half circle
			double nx = side * dy * 2 / 3;
			double ny = -side * dx * 2 / 3;
			for (int k = 0; k < arcs; k++) {
				double sx = a.getX() - x0 + dx * k;
				double sy = a.getY() - y0 + dy * k;
				path.curveTo(sx + nx, sy + ny, sx + dx + nx, sy + dy + ny, sx + dx, sy + dy);
			}
		}
		path.closePath();
		return path;
	}

	/**
	 * The bounds leave room for the clouds around the vertices.
	 */
	@Override
	public void updateBounds() {
		super.updateBounds();
		if (!vertices.isEmpty()) {
			setBounds(bounds.getX() - ARC / 2, bounds.getY() - ARC / 2, bounds.getWidth() + ARC, bounds.getHeight() + ARC);
			updateHitShape();
		}
	}
}
