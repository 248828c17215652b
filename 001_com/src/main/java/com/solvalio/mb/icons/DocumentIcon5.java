/*
 * Paints a page outline with a folded corner and, inside it, a pair of arrows pointing left and
 * right, all as round-capped strokes in a path space scaled by 51.2, and restores the caller's
 * transform at the end.
 */
package com.solvalio.mb.icons;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class DocumentIcon5 extends BaseIcon {
    public DocumentIcon5(int iSize) {
	size = iSize;
    }

    @Override
    protected void paintGlyph(Graphics2D g2d, boolean enabled) {
	LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
	transforms.push(g2d.getTransform());
	AffineTransform xform = new AffineTransform(51.2f, 0.0f, 0.0f, 51.2f, 0.0f, 0.0f);
	g2d.transform(xform);
	GeneralPath shape = new GeneralPath();
	// The page outline is open subpaths only: moveTo restarts at the corner 14.31,6.96 for the
	// fold diagonal and for the fold's inner edge, and nothing is closed.
	shape.moveTo(14.3062f, 6.95625f);
	shape.lineTo(14.3062f, 17.4563f);
	shape.curveTo(14.3062f, 18.0338f, 13.8338f, 18.5063f, 13.2563f, 18.5063f);
	shape.lineTo(1.70625f, 18.5063f);
	shape.curveTo(1.12875f, 18.5063f, 0.65625f, 18.0338f, 0.65625f, 17.4563f);
	shape.lineTo(0.65625f, 1.70625f);
	shape.curveTo(0.65625f, 1.12875f, 1.12875f, 0.65625f, 1.70625f, 0.65625f);
	shape.lineTo(8.00625f, 0.65625f);
	shape.moveTo(14.3062f, 6.95625f);
	shape.lineTo(8.00625f, 0.65625f);
	shape.moveTo(14.3062f, 6.95625f);
	shape.lineTo(9.05625f, 6.95625f);
	shape.curveTo(8.47875f, 6.95625f, 8.00625f, 6.48375f, 8.00625f, 5.90625f);
	shape.lineTo(8.00625f, 0.65625f);
	g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
	// This stroke stays in effect for every later draw in this method; its 1.3125 path units come
	// to 67.2 after the scale.
	g2d.setStroke(new BasicStroke(1.31250f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 4.00000f));
	g2d.draw(shape);
	shape = new GeneralPath();
	shape.moveTo(4.3312f, 9.58154f);
	shape.lineTo(2.2312f, 11.6815f);
	shape.lineTo(4.3312f, 13.7815f);
	// The arrows take the accent color while the page keeps baseIconColor; the left head's tip
	// sits at x 2.23 and the right head's at 12.73.
	g2d.setPaint(enabled ? color : disabledIconColor);
	g2d.draw(shape);
	shape = new GeneralPath();
	shape.moveTo(2.2312f, 11.6812f);
	shape.lineTo(6.4312f, 11.6812f);
	g2d.draw(shape);
	shape = new GeneralPath();
	shape.moveTo(10.6312f, 13.7815f);
	shape.lineTo(12.7312f, 11.6815f);
	shape.lineTo(10.6312f, 9.58154f);
	g2d.draw(shape);
	shape = new GeneralPath();
	shape.moveTo(12.7312f, 11.6812f);
	shape.lineTo(8.53125f, 11.6812f);
	g2d.draw(shape);

	g2d.setTransform(transforms.pop());
    }
}
