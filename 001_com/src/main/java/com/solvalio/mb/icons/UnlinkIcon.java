/*
 * Strokes a glyph made of a diagonal rounded band crossed by four short break marks, with a small
 * right-pointing arrow beyond the band's lower-right edge. paintGlyph saves the caller's
 * transform, scales by 48, draws the three paths with one outline paint and restores the
 * transform.
 */
package com.solvalio.mb.icons;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class UnlinkIcon extends BaseIcon {

	public UnlinkIcon(int sizeA) {
		size = sizeA;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		Shape sh = null;
		LinkedList<AffineTransform> aTransforms = new LinkedList<AffineTransform>();
		aTransforms.push(g2d.getTransform());

		// The scale of 48 makes the 1.5 and 1.2 stroke widths below come to 72 and 57.6 units in
		// the caller's space.
		AffineTransform st = new AffineTransform(48f, 0f, 0f, 48f, 0f, 0f);
		g2d.transform(st);

		GeneralPath unlinkOut = new GeneralPath();
		unlinkOut.moveTo(18.7d, 16.0d);
		unlinkOut.lineTo(20.5d, 17.8d);
		unlinkOut.moveTo(20.5d, 17.8d);
		unlinkOut.lineTo(18.7d, 19.6d);
		unlinkOut.moveTo(20.5d, 17.8d);
		unlinkOut.lineTo(16.0d, 17.8d);
		// Set once; the break marks and band outline below reuse this paint.
		g2d.setPaint(getOutlineColor());
		g2d.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 4));
		g2d.draw(unlinkOut);

		GeneralPath breaks = new GeneralPath();
		// Each mark runs roughly in direction (1, 1), across the band, which runs along (1, -1).
		// Each mark is a separate subpath, so the marks never join.
		breaks.moveTo(5.5d, 14.8522d);
		breaks.lineTo(7.05068d, 16.5d);
		breaks.moveTo(8.43022d, 11.733d);
		breaks.lineTo(10.6292d, 14.0696d);
		breaks.moveTo(14.301d, 5.5d);
		breaks.lineTo(16.5d, 7.8367d);
		breaks.moveTo(12.9163d, 10.2671d);
		breaks.lineTo(11.3656d, 8.61926d);
		g2d.setStroke(new BasicStroke(1.2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10));
		g2d.draw(breaks);

		GeneralPath buttonOut = new GeneralPath();
		// The long edge from (20.689, 7.836) to (7.840, 20.689) lies on x + y ≈ 28.53, and the
		// arrow above lies entirely past it, at x + y from 32 to 38.
		buttonOut.moveTo(20.689d, 7.83636d);
		buttonOut.lineTo(7.84022d, 20.6889d);
		buttonOut.curveTo(7.42558d, 21.1037d, 6.75044d, 21.1037d, 6.33579d, 20.6889d);
		buttonOut.lineTo(3.31099d, 17.6632d);
		buttonOut.curveTo(2.89634d, 17.2485d, 2.89634d, 16.5731d, 3.31099d, 16.1584d);
		buttonOut.lineTo(16.1598d, 3.31108d);
		buttonOut.curveTo(16.5744d, 2.89631d, 17.2496d, 2.89631d, 17.6642d, 3.31108d);
		buttonOut.lineTo(20.689d, 6.33677d);
		buttonOut.curveTo(21.1037d, 6.75157d, 21.1037d, 7.4269d, 20.689d, 7.84167d);
		buttonOut.lineTo(20.689d, 7.83636d);
		buttonOut.closePath();
		g2d.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10));
		g2d.draw(buttonOut);

		// Only the transform is restored; the 1.5 stroke and the outline paint stay on g2d.
		g2d.setTransform(aTransforms.pop());
	}

}
