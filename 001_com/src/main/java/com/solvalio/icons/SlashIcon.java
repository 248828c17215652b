/*
 * Fills a single slanted four-sided path, scaled by 25.6, in baseIconColor or disabledIconColor.
 * The constructor pads the requested size through CursorIcons.getIconPadding, while withSize does
 * not.
 */
package com.solvalio.icons;

import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.mb.icons.SizedIcon;
import com.solvalio.pdf.dialogs.CursorIcons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class SlashIcon extends SizedIcon {

	public SlashIcon(int size) {
		this.size = CursorIcons.getIconPadding(size);
	}

	@Override
	public BaseIcon withSize(int size) {
		// Changes this instance in place and stores the size without padding.
		this.size = size;
		cachedImage = null;		
		return this;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> transforms = new LinkedList<>();
		transforms.push(g2d.getTransform());

		g2d.transform(new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0));

		GeneralPath shape = new GeneralPath();
		// The top edge runs from x 21.04 to 23.25 at y 9.03 and the bottom edge from x 16.76 to
		// 19.0 at y 30.97, giving a band about 2.2 units wide.
		shape.moveTo(21.04, 9.03);
		shape.lineTo(23.25, 9.03);
		shape.lineTo(19.0, 30.970001);
		shape.lineTo(16.76, 30.970001);
		shape.lineTo(21.05, 9.030001);
		shape.closePath();
		
		g2d.setPaint(enabled ? baseIconColor : disabledIconColor);
		g2d.fill(shape);
        
		g2d.setTransform(transforms.pop());
	}

}
