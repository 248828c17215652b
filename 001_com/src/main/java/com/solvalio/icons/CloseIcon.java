/*
 * Paints a filled X glyph with rounded arm ends, laid out in a path space of about 1149 to 9091
 * and centred on 5120, into the Graphics2D that the base class passes to paintGlyph. The fill
 * colour is chosen at construction and is swapped for disabledIconColor when the glyph is painted
 * disabled.
 */
package com.solvalio.icons;

import com.solvalio.mb.icons.BaseIcon;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class CloseIcon extends BaseIcon {
	
	/**
	 * Keeps the inherited color when isMonochrome() is true; otherwise it uses a fixed colour.
	 */
	public CloseIcon(int nSize) {
		size = nSize;
		color = isMonochrome() ? color : new Color(0x00E68497);
	}

	/**
	 * Create an icon with the specified color.
	 */
	public CloseIcon(int nSize, Color color) {
		size = nSize;
		this.color = color;
		initialized = false;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g2, boolean isEnabled) {
		LinkedList<AffineTransform> xforms = new LinkedList<AffineTransform>();
		
		xforms.push(g2.getTransform());
		// Scales by 0.1 so the path fits a box of about 115 to 909 units; for example, the corner
		// coordinate 1273 lands at 127.3.
		g2.transform(new AffineTransform(0.100000f, 0f, 0f, 0.100000f,0f,0f));
		
		GeneralPath closePath = new GeneralPath();
		
		closePath.moveTo(1273.0, 7156.0);
		closePath.lineTo(3310.0, 5120.0);
		closePath.lineTo(1273.0, 3084.0);
		closePath.curveTo(1149.0, 2959.0, 1149.0, 2756.0, 1273.0, 2631.0);
		closePath.lineTo(2631.0, 1273.0);
		closePath.curveTo(2756.0, 1149.0, 2959.0, 1149.0, 3084.0, 1273.0);
		closePath.lineTo(5120.0, 3310.0);
		closePath.lineTo(7156.0, 1273.0);
		closePath.curveTo(7281.0, 1149.0, 7484.0, 1149.0, 7609.0, 1273.0);
		closePath.lineTo(8967.0, 2631.0);
		closePath.curveTo(9091.0, 2756.0, 9091.0, 2959.0, 8967.0, 3084.0);
		closePath.lineTo(6930.0, 5120.0);
		closePath.lineTo(8967.0, 7156.0);
		closePath.curveTo(9091.0, 7281.0, 9091.0, 7484.0, 8967.0, 7609.0);
		closePath.lineTo(7609.0, 8967.0);
		closePath.curveTo(7484.0, 9091.0, 7281.0, 9091.0, 7156.0, 8967.0);
		closePath.lineTo(5120.0, 6930.0);
		closePath.lineTo(3084.0, 8967.0);
		closePath.curveTo(2959.0, 9091.0, 2756.0, 9091.0, 2631.0, 8967.0);
		closePath.lineTo(1273.0, 7609.0);
		closePath.curveTo(1149.0, 7484.0, 1149.0, 7281.0, 1273.0, 7156.0);

		closePath.closePath();
		
		g2.setPaint(isEnabled ? color : disabledIconColor);
		g2.fill(closePath);

		// Restores the caller's transform so that later drawing on g2 is not shrunk by the 0.1
		// scale.
		AffineTransform xform = xforms.pop();
		g2.setTransform(xform);
	}
}
