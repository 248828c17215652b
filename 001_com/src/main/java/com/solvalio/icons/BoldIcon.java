/*
 * Fills one vector path, scaled by 25.6, in baseIconColor when enabled and disabledIconColor when
 * not. The constructor passes the requested size through CursorIcons.getIconPadding, while
 * withSize stores its argument as given and clears cachedImage on the same instance. paintGlyph
 * pushes the incoming transform first and sets it back after the fill, so the scale does not carry
 * over to later drawing on g2d.
 */
package com.solvalio.icons;

import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.mb.icons.SizedIcon;
import com.solvalio.pdf.dialogs.CursorIcons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class BoldIcon extends SizedIcon {
	public BoldIcon(int size) {
		this.size = CursorIcons.getIconPadding(size);
	}

	@Override
	public BaseIcon withSize(int size) {
		// Changes and returns this instance rather than a copy. Unlike the constructor, no padding
		// is applied, so withSize(16) stores exactly 16.
		this.size = size;
		cachedImage = null;		
		return this;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g2d.getTransform());

		g2d.transform(new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0));

		GeneralPath shape = new GeneralPath();
		shape.moveTo(20.64, 9.03);
		shape.curveTo(25.06, 9.03, 27.57, 11.2699995, 27.57, 14.94);
		shape.curveTo(27.57, 17.25, 26.51, 18.9, 24.439999, 19.66);
		shape.curveTo(26.849998, 20.42, 28.199999, 22.27, 28.23, 24.71);
		shape.curveTo(28.26, 28.5, 25.36, 30.98, 21.17, 30.98);
		shape.lineTo(11.77, 30.98);
		shape.lineTo(11.77, 9.03);
		shape.lineTo(20.64, 9.03);
		shape.closePath();
		// This and the next contour run opposite to the outer one, so under GeneralPath's default
		// non-zero winding rule both are cut out as holes.
		shape.moveTo(15.76, 18.27);
		shape.lineTo(20.11, 18.27);
		shape.curveTo(22.85, 18.27, 23.54, 16.75, 23.54, 15.070001);
		shape.curveTo(23.54, 13.26, 22.25, 12.43, 20.11, 12.43);
		shape.lineTo(15.76, 12.43);
		shape.lineTo(15.76, 18.27);
		shape.closePath();
		shape.moveTo(15.76, 27.57);
		shape.lineTo(20.77, 27.57);
		shape.curveTo(23.57, 27.57, 24.2, 26.05, 24.2, 24.4);
		shape.curveTo(24.17, 22.39, 22.91, 21.529999, 20.77, 21.529999);
		shape.lineTo(15.76, 21.529999);
		shape.lineTo(15.76, 27.57);
		shape.closePath();
		
		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2d.fill(shape);
        
		g2d.setTransform(transforms.pop());
	}

}
