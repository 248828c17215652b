/*
 * Paints a rounded square frame in front of a broken outline of a second square, all in one color:
 * the base color when enabled, the disabled color otherwise. The broken outline is made of three
 * rounded corner pieces, held in the same path as the frame, plus four dashes filled separately
 * along its top and left edges. The caller's transform is restored after the 25.6-scaled drawing.
 */
package com.solvalio.mb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;

public class FilmIcon2 extends BaseIcon {

	public FilmIcon2(int size) {
		super();
		this.size = size;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> stack = new LinkedList<>();
		AffineTransform origxform = g2d.getTransform();
		stack.push(origxform);
		
		AffineTransform mat = new AffineTransform(2.56E01f, 0f, 0f, 
											2.56E01f, 0f, 0f); 
		g2d.transform(mat);
		
		GeneralPath gp1 = new GeneralPath();
		// This is the frame's outer edge, 11 to 37 on both axes. The next subpath, 13 to 35, runs
		// the other way round, so the default non-zero winding rule leaves a ring 2 units wide
		// instead of a solid square.
		gp1.moveTo(11.0f, 14.0f);
		gp1.lineTo(11.0f, 34.0f);
		gp1.curveTo(11.0f, 35.65f, 12.35f, 37.0f, 14.0f, 37.0f);
		gp1.lineTo(34.0f, 37.0f);
		gp1.curveTo(35.65f, 37.0f, 37.0f, 35.65f, 37.0f, 34.0f);
		gp1.lineTo(37.0f, 14.0f);
		gp1.curveTo(37.0f, 12.35f, 35.65f, 11.0f, 34.0f, 11.0f);
		gp1.lineTo(14.0f, 11.0f);
		gp1.curveTo(12.35f, 11.0f, 11.0f, 12.35f, 11.0f, 14.0f);
		gp1.closePath();
		gp1.moveTo(13.0f, 14.0f);
		gp1.curveTo(13.0f, 13.45f, 13.45f, 13.0f, 14.0f, 13.0f);
		gp1.lineTo(34.0f, 13.0f);
		gp1.curveTo(34.55f, 13.0f, 35.0f, 13.45f, 35.0f, 14.0f);
		gp1.lineTo(35.0f, 34.0f);
		gp1.curveTo(35.0f, 34.55f, 34.55f, 35.0f, 34.0f, 35.0f);
		gp1.lineTo(14.0f, 35.0f);
		gp1.curveTo(13.45f, 35.0f, 13.0f, 34.55f, 13.0f, 34.0f);
		gp1.lineTo(13.0f, 14.0f);
		gp1.closePath();
		gp1.moveTo(24.0f, 3.0f);
		gp1.lineTo(24.0f, 5.0f);
		// A curve whose control points equal its endpoints, like this one, is a straight segment.
		gp1.curveTo(24.0f, 5.0f, 26.0f, 5.0f, 26.0f, 5.0f);
		gp1.curveTo(26.55f, 5.0f, 27.0f, 5.45f, 27.0f, 6.0f);
		gp1.lineTo(27.0f, 8.0f);
		gp1.curveTo(27.0f, 8.0f, 29.0f, 8.0f, 29.0f, 8.0f);
		gp1.lineTo(29.0f, 6.0f);
		gp1.curveTo(29.0f, 4.35f, 27.65f, 3.0f, 26.0f, 3.0f);
		gp1.lineTo(24.0f, 3.0f);
		gp1.closePath();
		gp1.moveTo(3.0f, 6.0f);
		gp1.lineTo(3.0f, 8.0f);
		gp1.curveTo(3.0f, 8.0f, 5.0f, 8.0f, 5.0f, 8.0f);
		gp1.lineTo(5.0f, 6.0f);
		gp1.curveTo(5.0f, 5.45f, 5.45f, 5.0f, 6.0f, 5.0f);
		gp1.lineTo(8.0f, 5.0f);
		gp1.curveTo(8.0f, 5.0f, 8.0f, 3.0f, 8.0f, 3.0f);
		gp1.lineTo(6.0f, 3.0f);
		gp1.curveTo(4.35f, 3.0f, 3.0f, 4.35f, 3.0f, 6.0f);
		gp1.closePath();
		gp1.moveTo(3.0f, 24.0f);
		gp1.lineTo(3.0f, 26.0f);
		gp1.curveTo(3.0f, 27.65f, 4.35f, 29.0f, 6.0f, 29.0f);
		gp1.lineTo(8.0f, 29.0f);
		gp1.curveTo(8.0f, 29.0f, 8.0f, 27.0f, 8.0f, 27.0f);
		gp1.lineTo(6.0f, 27.0f);
		gp1.curveTo(5.45f, 27.0f, 5.0f, 26.55f, 5.0f, 26.0f);
		gp1.lineTo(5.0f, 24.0f);
		gp1.curveTo(5.0f, 24.0f, 3.0f, 24.0f, 3.0f, 24.0f);
		gp1.closePath();
		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2d.fill(gp1);
		
		// The dashes reuse the frame's paint. Along the top they cover x 11 to 14.5 and 17.5 to
		// 21, which leaves 3-unit gaps between the dashes and to the corner pieces that end at 8
		// and start at 24. The left edge repeats this pattern on y.
		Rectangle2D.Double rect1 = new Rectangle2D.Double(17.5f, 3.0f, 3.5f, 2.0f);
		g2d.fill(rect1);
		Rectangle2D.Double rect2 = new Rectangle2D.Double(11.0f, 3.0f, 3.5f, 2.0f);
		g2d.fill(rect2);
		Rectangle2D.Double rect3 = new Rectangle2D.Double(3.0f, 11.0f, 2.0f, 3.5f);
		g2d.fill(rect3);
		Rectangle2D.Double rect4 = new Rectangle2D.Double(3.0f, 17.5f, 2.0f, 3.5f);
		g2d.fill(rect4);
		
		g2d.setTransform(stack.pop());
	}

}
