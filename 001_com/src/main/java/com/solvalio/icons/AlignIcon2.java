/*
 * Paints a glyph of four rounded blocks in two rows, split by a full-height vertical bar.
 * paintGlyph saves the caller's transform, scales design coordinates by 25.6, fills the blocks
 * with baseIconColor and the bar with color, then restores the transform. Both fills switch to
 * disabledIconColor when bEnabled is false.
 */
package com.solvalio.icons;

import com.solvalio.mb.icons.BaseIcon;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.LinkedList;

public class AlignIcon2 extends BaseIcon {

	public AlignIcon2(int sz) {
		super();
		// Assigned after super() has run, so it replaces whatever value the base constructor left
		// in the inherited size field.
		size = sz;
	}

	@Override
	protected void paintGlyph(Graphics2D g, boolean bEnabled) {
		LinkedList<AffineTransform> _transformStack = new LinkedList<AffineTransform>();
		// The saved transform is popped back at the end; without that the 25.6 scale would stay on
		// g and enlarge whatever the caller paints next.
		_transformStack.push(g.getTransform());

		// Uniform scale with no offset: the bar's centre at design point (20, 20) lands at (512,
		// 512) in the incoming user space.
		g.transform(new java.awt.geom.AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));
		java.awt.geom.GeneralPath generalPath = new java.awt.geom.GeneralPath();
		// Upper row: left block spans x 6.5 to 19 and right block x 21 to 33.5, both at y 11 to
		// 16, each rounded only on its outer corners.
		generalPath.moveTo(7.5, 11.0);
		generalPath.lineTo(19.0, 11.0);
		generalPath.lineTo(19.0, 16.0);
		generalPath.lineTo(7.5, 16.0);
		generalPath.curveTo(6.95, 16.0, 6.5, 15.55, 6.5, 15.0);
		generalPath.lineTo(6.5, 12.0);
		generalPath.curveTo(6.5, 11.45, 6.95, 11.0, 7.5, 11.0);
		generalPath.closePath();
		generalPath.moveTo(32.5, 11.0);
		generalPath.lineTo(21.0, 11.0);
		generalPath.lineTo(21.0, 16.0);
		generalPath.lineTo(32.5, 16.0);
		generalPath.curveTo(33.05, 16.0, 33.5, 15.55, 33.5, 15.0);
		generalPath.lineTo(33.5, 12.0);
		generalPath.curveTo(33.5, 11.45, 33.05, 11.0, 32.5, 11.0);
		generalPath.closePath();
		// Lower row is narrower, x 12 to 19 and 21 to 28 at y 24 to 29; both rows stop exactly at
		// the bar's edges at x 19 and 21.
		generalPath.moveTo(12.0, 25.0);
		generalPath.lineTo(12.0, 28.0);
		generalPath.curveTo(12.0, 28.55, 12.45, 29.0, 13.0, 29.0);
		generalPath.lineTo(19.0, 29.0);
		generalPath.lineTo(19.0, 24.0);
		generalPath.lineTo(13.0, 24.0);
		generalPath.curveTo(12.45, 24.0, 12.0, 24.45, 12.0, 25.0);
		generalPath.closePath();
		generalPath.moveTo(27.0, 24.0);
		generalPath.lineTo(21.0, 24.0);
		generalPath.lineTo(21.0, 29.0);
		generalPath.lineTo(27.0, 29.0);
		generalPath.curveTo(27.55, 29.0, 28.0, 28.55, 28.0, 28.0);
		generalPath.lineTo(28.0, 25.0);
		generalPath.curveTo(28.0, 24.45, 27.55, 24.0, 27.0, 24.0);
		generalPath.closePath();
		
		g.setPaint(bEnabled ? baseIconColor : disabledIconColor);
		g.fill(generalPath);

		java.awt.geom.GeneralPath path = new java.awt.geom.GeneralPath();
		// Bar covers x 19 to 21 and y 2 to 38 with round caps; it is painted last in its own
		// colour, in the gap the blocks leave.
		path.moveTo(21.0, 3.0);
		path.lineTo(21.0, 37.0);
		path.curveTo(21.0, 37.55, 20.55, 38.0, 20.0, 38.0);
		path.curveTo(19.45, 38.0, 19.0, 37.55, 19.0, 37.0);
		path.lineTo(19.0, 3.0);
		path.curveTo(19.0, 2.45, 19.45, 2.0, 20.0, 2.0);
		path.curveTo(20.55, 2.0, 21.0, 2.45, 21.0, 3.0);
		path.closePath();
		
		g.setPaint(bEnabled ? color : disabledIconColor);
		g.fill(path);

		g.setTransform(_transformStack.pop());
	}

}
