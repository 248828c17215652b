/*
 * Paints a glyph of two rounded columns hanging below a full-width top rule. paintGlyph saves g's
 * transform, scales design units by 25.6, fills the rule with color and both columns with
 * baseIconColor in one path, then restores the transform. Disabled painting uses disabledIconColor
 * for both fills.
 */
package com.solvalio.icons;

import com.solvalio.mb.icons.BaseIcon;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.LinkedList;

public class ColumnsIcon2 extends BaseIcon {

	public ColumnsIcon2(int sz) {
		super();
		size = sz;
	}

	@Override
	protected void paintGlyph(Graphics2D g, boolean bEnabled) {
		LinkedList<AffineTransform> _transformStack = new LinkedList<AffineTransform>();
		// The pushed transform is the only saved copy of the caller's state; the final pop puts it
		// back after the scaling.
		_transformStack.push(g.getTransform());

		g.transform(new java.awt.geom.AffineTransform(25.6f, 0.0f, 0.0f, 25.6f, 0.0f, 0.0f));
		java.awt.geom.GeneralPath path = new java.awt.geom.GeneralPath();
		// Top rule spans x 2 to 38 at y 3 to 5, with half-round ends of radius 1.
		path.moveTo(37.0, 5.0);
		path.lineTo(3.0, 5.0);
		path.curveTo(2.45, 5.0, 2.0, 4.55, 2.0, 4.0);
		path.curveTo(2.0, 3.4499998, 2.45, 3.0, 3.0, 3.0);
		path.lineTo(37.0, 3.0);
		path.curveTo(37.55, 3.0, 38.0, 3.45, 38.0, 4.0);
		path.curveTo(38.0, 4.55, 37.55, 5.0, 37.0, 5.0);
		path.closePath();
		
		g.setPaint(bEnabled ? color : disabledIconColor);
		g.fill(path);

		java.awt.geom.GeneralPath generalPath = new java.awt.geom.GeneralPath();
		// Right column x 24 to 29 runs y 9 to 36; left column x 11 to 16 runs y 9 to 25. Both
		// start four units below the rule, so the columns differ only in length.
		generalPath.moveTo(24.0, 35.0);
		generalPath.lineTo(24.0, 10.0);
		generalPath.curveTo(24.0, 9.45, 24.45, 9.0, 25.0, 9.0);
		generalPath.lineTo(28.0, 9.0);
		generalPath.curveTo(28.55, 9.0, 29.0, 9.45, 29.0, 10.0);
		generalPath.lineTo(29.0, 35.0);
		generalPath.curveTo(29.0, 35.55, 28.55, 36.0, 28.0, 36.0);
		generalPath.lineTo(25.0, 36.0);
		generalPath.curveTo(24.45, 36.0, 24.0, 35.55, 24.0, 35.0);
		generalPath.closePath();
		generalPath.moveTo(12.0, 25.0);
		generalPath.lineTo(15.0, 25.0);
		generalPath.curveTo(15.55, 25.0, 16.0, 24.55, 16.0, 24.0);
		generalPath.lineTo(16.0, 10.0);
		generalPath.curveTo(16.0, 9.45, 15.55, 9.0, 15.0, 9.0);
		generalPath.lineTo(12.0, 9.0);
		generalPath.curveTo(11.45, 9.0, 11.0, 9.45, 11.0, 10.0);
		generalPath.lineTo(11.0, 24.0);
		generalPath.curveTo(11.0, 24.55, 11.45, 25.0, 12.0, 25.0);
		generalPath.closePath();
		
		g.setPaint(bEnabled ? baseIconColor : disabledIconColor);
		g.fill(generalPath);

		g.setTransform(_transformStack.pop());

	}

}
