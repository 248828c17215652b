/*
 * Paints a document frame open on its right side, a right-pointing arrow leaving through that
 * opening and a filled glyph inside the frame, in a path space scaled by 48 whose transform is
 * restored afterwards. The frame and arrow use getOutlineColor() and the glyph uses
 * getPptAccentColor(), both inherited.
 */
package com.solvalio.mb.icons;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class ExportIcon extends BaseIcon {
    public ExportIcon(int iSize) {
	size = iSize;
    }

    @Override
    protected void paintGlyph(Graphics2D g2d, boolean enabled) {
	LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
	transforms.push(g2d.getTransform());
	AffineTransform xform = new AffineTransform(48.0f, 0.0f, 0.0f, 48.0f, 0.0f, 0.0f);
	g2d.transform(xform);
	GeneralPath export = null;
	GeneralPath shape = new GeneralPath();
	// The frame starts at y 7.35 on the right edge, runs around the page and comes back up only to
	// 16.5, leaving the gap between them for the arrow at y 11.93.
	shape.moveTo(17.4502f, 7.35106f);
	shape.lineTo(17.4502f, 5.69993f);
	shape.curveTo(17.4502f, 5.20493f, 17.0579f, 4.79993f, 16.5783f, 4.79993f);
	shape.lineTo(4.37208f, 4.79993f);
	shape.curveTo(3.89255f, 4.79993f, 3.50021f, 5.20493f, 3.50021f, 5.69993f);
	shape.lineTo(3.50021f, 18.2999f);
	shape.curveTo(3.50021f, 18.7949f, 3.89255f, 19.1999f, 4.37208f, 19.1999f);
	shape.lineTo(16.5783f, 19.1999f);
	shape.curveTo(17.0579f, 19.1999f, 17.4504f, 18.9618f, 17.4502f, 18.2999f);
	shape.lineTo(17.4502f, 16.5f);
	g2d.setPaint(getOutlineColor());
	g2d.setStroke(new BasicStroke(1.50000f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10.00000f));
	g2d.draw(shape);
	shape = new GeneralPath();
	shape.moveTo(18.4818f, 10.125f);
	shape.lineTo(20.2256f, 11.925f);
	shape.moveTo(20.2256f, 11.925f);
	shape.lineTo(18.4818f, 13.725f);
	shape.moveTo(20.2256f, 11.925f);
	shape.lineTo(15.8662f, 11.925f);
	// Round joins here replace the frame's miter joins, while the paint is still the outline
	// color; the head meets at x 20.23 and the shaft starts at 15.87 inside the frame.
	g2d.setStroke(new BasicStroke(1.50000f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 4.00000f));
	g2d.draw(shape);
	shape = new GeneralPath();
	shape.moveTo(7.33887f, 16.0f);
	shape.lineTo(7.33887f, 8.9541f);
	shape.lineTo(10.3418f, 8.9541f);
	shape.curveTo(11.9141f, 8.9541f, 12.9297f, 9.94043f, 12.9297f, 11.4492f);
	shape.lineTo(12.9297f, 11.459f);
	shape.curveTo(12.9297f, 12.9678f, 11.9141f, 13.9346f, 10.3418f, 13.9346f);
	shape.lineTo(9.13086f, 13.9346f);
	shape.lineTo(9.13086f, 16.0f);
	shape.lineTo(7.33887f, 16.0f);
	shape.closePath();
	// Second closed subpath, an inner contour lying within the glyph's outline, which spans 7.34
	// to 12.93 across.
	shape.moveTo(9.91211f, 10.3262f);
	shape.lineTo(9.13086f, 10.3262f);
	shape.lineTo(9.13086f, 12.5869f);
	shape.lineTo(9.91211f, 12.5869f);
	shape.curveTo(10.6689f, 12.5869f, 11.1182f, 12.1914f, 11.1182f, 11.459f);
	shape.lineTo(11.1182f, 11.4492f);
	shape.curveTo(11.1182f, 10.7168f, 10.6689f, 10.3262f, 9.91211f, 10.3262f);
	shape.closePath();
	g2d.setPaint(getPptAccentColor());
	g2d.fill(shape);

	g2d.setTransform(transforms.pop());
    }
}
