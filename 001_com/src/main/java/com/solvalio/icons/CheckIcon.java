/*
 * Fills one vector path, scaled by 25.6, in the instance colour when enabled and in
 * disabledIconColor otherwise. The colour is fixed at construction, and getCacheKey extends the
 * base key with a name for two recognised colours.
 */
package com.solvalio.icons;

import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.pdf.dialogs.ColorUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class CheckIcon extends BaseIcon {	
	public CheckIcon(int size){
		color = baseIconColor;
		this.size = size;
	}
	
	public CheckIcon(int size, Color color){
		this.size = size;
		// In monochrome mode the colour argument is ignored, and the field keeps whatever value it
		// already held.
		this.color = this.isMonochrome () ? this.color : color;
		initialized = false;
	}
	
	@Override
	public String getCacheKey() {
		// Adds "Green" when the colour matches the RGB value passed to Color and "White" for
		// white. Any other colour adds nothing and so yields the base key unchanged.
		return super.getCacheKey() + (ColorUtil.colorsMatch(color, new Color(7776151)) ? "Green" : (ColorUtil.colorsMatch(color, Color.white) ? "White" : "")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected void paintGlyph(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> transforms = new LinkedList<AffineTransform>();
		transforms.push(g2d.getTransform());

		g2d.transform(new AffineTransform(25.6f, 0, 0, 25.6f, 0, 0));

		GeneralPath shape = new GeneralPath();
		shape.moveTo(13.85, 32.08);
		shape.curveTo(13.58, 32.08, 13.33, 31.97, 13.14, 31.79);
		shape.lineTo(3.29, 21.94);
		shape.curveTo(2.9, 21.55, 2.9, 20.92, 3.29, 20.53);
		shape.curveTo(3.68, 20.14, 4.31, 20.14, 4.7, 20.53);
		shape.lineTo(13.84, 29.67);
		shape.lineTo(35.29, 8.22);
		shape.curveTo(35.68, 7.83, 36.31, 7.83, 36.7, 8.22);
		shape.curveTo(37.09, 8.61, 37.09, 9.24, 36.7, 9.63);
		shape.lineTo(14.55, 31.78);
		shape.curveTo(14.36, 31.97, 14.11, 32.07, 13.84, 32.07);
		shape.closePath();
		
		g2d.setPaint(enabled ? color : disabledIconColor);
		g2d.fill(shape);
        
		g2d.setTransform(transforms.pop());
	}
}
