/*
 * Paints a framed glyph and then an overlaid square ring, both scaled by 25.6. The highlighted
 * flag, fixed at construction, selects the colours of both parts. The ring is first stroked in the
 * background colour and then filled. That order leaves a band of background around the ring,
 * separating it from the glyph beneath.
 */
package com.solvalio.icons;

import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.pdf.dialogs.ColorUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class CropIcon extends BaseIcon {
	private boolean highlighted = false;
	
	public CropIcon(int size, boolean highlighted) {
		this.size = size;
		this.highlighted = highlighted;
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g2d.getTransform());

		
		
		g2d.transform(new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0));

		GeneralPath shape = new GeneralPath();
		shape.moveTo(34,37);
		shape.lineTo(6,37);
		shape.curveTo(4.35,37,3,35.65,3,34.0);
		shape.lineTo(3,6);
		shape.curveTo(3,4.35,4.35,3,6,3);
		shape.lineTo(34,3);
		shape.curveTo(35.65,3,37,4.35,37,6.0);
		shape.lineTo(37,34.0);
		shape.curveTo(37,35.65,35.65,37,34,37);
		shape.closePath();
		// This contour runs opposite to the outer one, so the non-zero rule makes it a hole. That
		// leaves a frame 2 units wide between 3 and 37.
		shape.moveTo(6,5);
		shape.curveTo(5.45,5,5,5.45,5,6.0);
		shape.lineTo(5,34.0);
		shape.curveTo(5,34.55,5.45,35,6,35);
		shape.lineTo(34,35);
		shape.curveTo(34.55,35,35,34.55,35,34.0);
		shape.lineTo(35,6.0);
		shape.curveTo(35,5.45,34.55,5,34,5);
		shape.lineTo(6,5);
		shape.closePath();
		shape.moveTo(11.9,24);
		shape.lineTo(11.9,22);
		shape.lineTo(20.57,22);
		shape.lineTo(3,4.42);
		shape.lineTo(4.42,3);
		shape.lineTo(22,20.57);
		shape.lineTo(22,11.9);
		shape.lineTo(24,11.9);
		shape.lineTo(24,22.0);
		shape.curveTo(24,22.969452,22.939922,24,22,24);
		shape.closePath();
		// When enabled and not highlighted, this part uses baseIconColor. When highlighted, it
		// uses disabledIconColor even if the icon is enabled.
		g2d.setPaint(enabled && !highlighted ? baseIconColor : disabledIconColor);
		g2d.fill(shape);
		
		shape = new GeneralPath();
		// The outer square (26 to 37) and the inner square (28 to 35) wind in opposite directions,
		// so the fill produces a ring with a hole.
		shape.moveTo(26,26);
		shape.lineTo(26,37);
		shape.lineTo(37,37);
		shape.lineTo(37,26);
		shape.closePath();
		shape.moveTo(35,28);
		shape.lineTo(35,35);
		shape.lineTo(28,35);
		shape.lineTo(28,28);
		shape.closePath();
		
		// The stroke uses the Graphics2D background colour, replaced by white when that background
		// matches black.
		g2d.setPaint(ColorUtil.colorsMatch(g2d.getBackground(), Color.BLACK) ? Color.white : g2d.getBackground());
		// The 4-unit stroke is centred on each edge. Once the fill covers the ring itself, a
		// 2-unit band of the stroke stays visible outside and inside it.
		g2d.setStroke(new BasicStroke(4));
		g2d.draw(shape);
		
		g2d.setPaint(enabled ? highlighted ? highlightColor : color : disabledIconColor);
		g2d.fill(shape);

		g2d.setTransform(transforms.pop());
	}

}
