/*
 * Fills two cloud silhouettes onto a Graphics2D from fixed path coordinates on a grid of about 48
 * units. paintGlyph saves the caller's transform and scales the context. It then fills a larger
 * cloud, followed by a smaller one to its upper left, with one shared paint, and puts the saved
 * transform back before returning.
 */
package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class CloudIcon2 extends BaseIcon {

	/**
	 * The argument goes into the inherited size field, which nothing in this class reads, because
	 * the paths below use fixed coordinates.
	 */
	public CloudIcon2(int sizeA) {
		size = sizeA;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		Shape sh = null;
		// Used as a stack that holds exactly one entry: the caller's transform, pushed here and
		// popped at the end.
		LinkedList<AffineTransform> aTransforms = new LinkedList<AffineTransform>();
		aTransforms.push(g2d.getTransform());

		// The two scale steps compose into one uniform factor of 1024/48 ≈ 21.33, so a path point
		// at (48, 48) lands at (1024, 1024) in the caller's user space.
		int sz = 48;
		AffineTransform st = new AffineTransform(1f / sz, 0f, 0f, 1f / sz, 0f, 0f);
		g2d.transform(st);

		sz = 1024;
		st = new AffineTransform((float) sz, 0f, 0f, (float) sz, 0f, 0f);
		g2d.transform(st);

		sh = new GeneralPath();
		((GeneralPath) sh).moveTo(40.429d, 35.999d);
		((GeneralPath) sh).curveTo(40.429d, 35.999d, 43.319d, 35.606d, 43.899002d, 32.814d);
		((GeneralPath) sh).curveTo(43.964d, 32.502d, 44.000004d, 32.161d, 44.000004d, 31.786999d);
		((GeneralPath) sh).curveTo(44.000004d, 31.553999d, 43.985004d, 31.332998d, 43.956005d, 31.121998d);
		((GeneralPath) sh).curveTo(43.528004d, 27.963997d, 40.104004d, 27.253998d, 40.104004d, 27.253998d);
		((GeneralPath) sh).curveTo(40.104004d, 27.253998d, 40.699005d, 23.852997d, 37.561005d, 22.070997d);
		((GeneralPath) sh).curveTo(34.423004d, 20.290997d, 31.556004d, 22.070997d, 31.556004d, 22.070997d);
		((GeneralPath) sh).curveTo(31.556004d, 22.070997d, 29.878004d, 18.669998d, 25.334003d, 18.669998d);
		((GeneralPath) sh).curveTo(19.491003d, 18.669998d, 18.517004d, 25.309998d, 18.517004d, 25.309998d);
		((GeneralPath) sh).curveTo(18.517004d, 25.309998d, 13d, 25.636d, 13d, 30.493d);
		((GeneralPath) sh).curveTo(13d, 35.352d, 18.031d, 36d, 18.031d, 36d);
		((GeneralPath) sh).lineTo(40.429d, 35.999d);
		((GeneralPath) sh).closePath();
		// Paint is chosen once: the colour field in monochrome mode, otherwise a fixed RGB value.
		// The second fill below keeps it, so both clouds share one colour.
		g2d.setPaint(isMonochrome() ? this.color : new Color(0x1565C0));
		g2d.fill(sh);

		// This path's edge between (11, 30.493) and (11.825, 34) stays two units left of the first
		// cloud's leftmost point at x = 13, which leaves a gap between the shapes.
		sh = new GeneralPath();
		((GeneralPath) sh).moveTo(11d, 30.493d);
		((GeneralPath) sh).curveTo(11d, 26.098d, 14.286d, 24.174d, 16.875d, 23.548d);
		((GeneralPath) sh).curveTo(17.773d, 20.594d, 20.259d, 16.67d, 25.335d, 16.67d);
		((GeneralPath) sh).lineTo(25.352d, 16.671d);
		((GeneralPath) sh).lineTo(25.372d, 16.67d);
		((GeneralPath) sh).curveTo(28.894d, 16.67d, 31.082d, 18.316d, 32.264d, 19.623001d);
		((GeneralPath) sh).curveTo(33.02599d, 19.397408d, 33.81632d, 19.281906d, 34.611d, 19.28d);
		((GeneralPath) sh).lineTo(34.622d, 19.281d);
		((GeneralPath) sh).lineTo(34.632d, 19.281d);
		((GeneralPath) sh).curveTo(34.652d, 19.281d, 34.671d, 19.285d, 34.690998d, 19.285d);
		((GeneralPath) sh).curveTo(34.729d, 19d, 34.063d, 12d, 26.013d, 12d);
		((GeneralPath) sh).curveTo(20.51d, 12d, 18.567001d, 16.691d, 18.567001d, 16.691d);
		((GeneralPath) sh).curveTo(18.567001d, 16.691d, 14.575001d, 13.726d, 10.475001d, 17.824d);
		((GeneralPath) sh).curveTo(8.370001d, 19.928d, 8.856001d, 23.161999d, 8.856001d, 23.161999d);
		((GeneralPath) sh).curveTo(8.856001d, 23.161999d, 4d, 23.648d, 4d, 28.825d);
		((GeneralPath) sh).curveTo(4.001d, 33.515d, 9.018d, 34d, 9.018d, 34d);
		((GeneralPath) sh).lineTo(11.825d, 34d);
		((GeneralPath) sh).curveTo(11.32d, 33.041d, 11d, 31.886d, 11d, 30.493d);
		((GeneralPath) sh).closePath();
		g2d.fill(sh);

		// Restores the caller's transform so that later painting on g2d is not drawn at the
		// enlarged scale.
		g2d.setTransform(aTransforms.pop());
	}

}
