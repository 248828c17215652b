/*
 * Paints a bar-chart glyph: a full-width rounded baseline with two upright rounded bars of
 * different heights above it. paintGlyph saves g's transform, scales design units by 25.6, fills
 * the baseline with color and the bars with baseIconColor, and restores the transform. Either fill
 * uses disabledIconColor when bEnabled is false.
 */
package com.solvalio.icons;

import com.solvalio.mb.icons.BaseIcon;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.LinkedList;

public class BarsIcon extends BaseIcon {

	public BarsIcon(int sz) {
		super();
		size = sz;
	}

	@Override
	protected void paintGlyph(Graphics2D g, boolean bEnabled) {
		
		LinkedList<AffineTransform> _transformStack = new LinkedList<AffineTransform>();
		// Restored by the pop at the end so the scale set below does not carry into the caller's
		// later drawing.
		_transformStack.push(g.getTransform());
		
		g.transform(new java.awt.geom.AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));

		java.awt.geom.GeneralPath generalPath = new java.awt.geom.GeneralPath();
		// Baseline spans x 2 to 38 at y 35 to 37; at scale 25.6 that is 51.2 to 972.8
		// horizontally.
		generalPath.moveTo(37.0, 37.0);
		generalPath.lineTo(3.0, 37.0);
		generalPath.curveTo(2.45, 37.0, 2.0, 36.55, 2.0, 36.0);
		generalPath.curveTo(2.0, 35.45, 2.45, 35.0, 3.0, 35.0);
		generalPath.lineTo(37.0, 35.0);
		generalPath.curveTo(37.55, 35.0, 38.0, 35.45, 38.0, 36.0);
		generalPath.curveTo(38.0, 36.55, 37.55, 37.0, 37.0, 37.0);
		generalPath.closePath();

		g.setPaint(bEnabled ? color : disabledIconColor);
		g.fill(generalPath);

		java.awt.geom.GeneralPath path = new java.awt.geom.GeneralPath();
		// Left bar x 11 to 16, y 4 to 31; right bar x 24 to 29, y 15 to 31. Both end at y 31,
		// leaving a four-unit gap above the baseline.
		path.moveTo(16.0, 5.0);
		path.lineTo(16.0, 30.0);
		path.curveTo(16.0, 30.55, 15.55, 31.0, 15.0, 31.0);
		path.lineTo(12.0, 31.0);
		path.curveTo(11.45, 31.0, 11.0, 30.55, 11.0, 30.0);
		path.lineTo(11.0, 5.0);
		path.curveTo(11.0, 4.45, 11.45, 4.0, 12.0, 4.0);
		path.lineTo(15.0, 4.0);
		path.curveTo(15.55, 4.0, 16.0, 4.45, 16.0, 5.0);
		path.closePath();
		path.moveTo(28.0, 15.0);
		path.lineTo(25.0, 15.0);
		path.curveTo(24.45, 15.0, 24.0, 15.45, 24.0, 16.0);
		path.lineTo(24.0, 30.0);
		path.curveTo(24.0, 30.55, 24.45, 31.0, 25.0, 31.0);
		path.lineTo(28.0, 31.0);
		path.curveTo(28.55, 31.0, 29.0, 30.55, 29.0, 30.0);
		path.lineTo(29.0, 16.0);
		path.curveTo(29.0, 15.45, 28.55, 15.0, 28.0, 15.0);
		path.closePath();

		g.setPaint(bEnabled ? baseIconColor : disabledIconColor);
		g.fill(path);
		g.setTransform(_transformStack.pop());
	}

}
